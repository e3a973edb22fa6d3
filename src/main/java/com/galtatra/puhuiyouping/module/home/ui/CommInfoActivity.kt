/*
 * Shows a product detail screen. On start, a status controller bound to the layout group fetches
 * the product by the "KEY_COMY_ID" intent extra and passes the parsed ComyInfo to fillView.
 * fillView stores it in mComyInfo and fills the banner pager, with a video page first when one
 * exists, along with the shop header, the prices and an HTML description in a web view. The two
 * bottom buttons open a selection dialog through FuncUtil: one adds the item to the cart, and the
 * other builds a single-shop Order handed to ShopOrderActivity through its static orderData. The
 * lifecycle callbacks forward resume, pause and destroy to the video and description web views,
 * and create or drop a ShopWindow.
 */
package com.galtatra.puhuiyouping.module.home.ui

import android.app.Dialog
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.MediaController
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import cn.jx.android.base.BaseActivity
import cn.jx.android.controller.ViewStatusController
import cn.jx.android.loader.ImgLoader
import cn.jx.android.net.APISubscriber
import cn.jx.android.net.retrofit.RetrofitManager
import cn.jx.android.util.DataChangeObserver
import cn.jx.android.util.DecimalUtil
import cn.jx.android.util.DeviceUtil
import cn.jx.android.util.StringUtil
import cn.jx.android.web.webview.BridgeWebView
import cn.jx.android.web.webview.WebClient
import cn.jx.android.widget.RoundImageView
import cn.jx.android.widget.viewpager.BasePagerAdapter
import cn.jx.android.widget.viewpager.JXViewPager
import com.alibaba.fastjson.JSON
import com.galtatra.puhuiyouping.module.home.ComyApi
import com.galtatra.puhuiyouping.module.home.R
import com.galtatra.puhuiyouping.module.home.bean.Comy
import com.galtatra.puhuiyouping.module.home.bean.ComyInfo
import com.galtatra.puhuiyouping.module.home.bean.Order
import com.galtatra.puhuiyouping.module.home.bean.Shop
import com.galtatra.puhuiyouping.module.home.util.FuncUtil
import com.galtatra.puhuiyouping.module.home.vm.ComyModel
import com.galtatra.puhuiyouping.module.home.vm.ShopCartModel
import com.galtatra.puhuiyouping.module.home.window.ShopWindow
import io.reactivex.Observable
import kotlin.math.max

class CommInfoActivity : BaseActivity() {

    /**
     * Both models are built lazily with this activity on first access; only shopCartModel is used
     * here, passed into the selection dialogs.
     */
    val comyModel: ComyModel by lazy { ComyModel(this) }
    val shopCartModel: ShopCartModel by lazy { ShopCartModel(this) }

    /**
     * Holds whatever FuncUtil.showSelectDialog last returned for the buy button, and is passed
     * back into that call on the next tap.
     */
    var buySelectDialog: Dialog? = null

    /**
     * Null until fillView runs; both button handlers return early while it is null, so taps before
     * the request completes do nothing.
     */
    var mComyInfo: ComyInfo? = null

    var selectDialog: Dialog? = null
    /**
     * Set only when the banner adapter binds a page whose URL contains ".mp4"; each such bind
     * replaces it, so only the latest video view gets resumed, paused and destroyed.
     */
    var videoView: BridgeWebView? = null
    var mediaController: MediaController? = null


    override fun initLayout() = R.layout.ph_activity_comm_info

    override fun initView(savedInstanceState: Bundle?) {
        setTitle("商品详情")
        addClickViews(R.id.btn_join_sure, R.id.btn_buy_sure)
        // The observable reads the product id extra only when the controller asks for it, and
        // onNext forwards the result to fillView.
        ViewStatusController().bind(findViewById<CoordinatorLayout>(R.id.layout_group))
            .setApi(object : ViewStatusController.OnViewDataObservable {
                override fun getApiObservable(): Observable<*> = RetrofitManager.getInstance().getApi(ComyApi::class.java)
                    .get_product(intent.getStringExtra("KEY_COMY_ID"))
            }).setApiSub(object : APISubscriber<ComyInfo>() {
                override fun onNext(t: ComyInfo) {
                    fillView(t)
                }
            }).build()
    }

    /**
     * Created in onResume when null, and hidden and cleared in onPause, so at most one window
     * exists while the screen is visible.
     */
    var shopWindow: ShopWindow? = null

    fun fillView(comy: ComyInfo) {
        mComyInfo = comy

        if (!StringUtil.isEmpty(comy.video)) {
            // the video entry goes in front of the banner images
            val obj = JSON.parseObject(comy.video)
            // comy.video is parsed as a JSON object and its "url" field is inserted at index 0 of
            // banner_imgs_url itself. For example, 3 images plus a video give 4 pages, with the
            // video first. The list must be non-null or the !! throws.
            comy.banner_imgs_url!!.add(0, obj.getString("url"))
        }
        fillBanner(comy.banner_imgs_url!!)
        // shoplist, and later content, must be non-null; the !! operators throw
        // NullPointerException otherwise.
        val shop = comy.shoplist!!
        fillShop(shop)
        ImgLoader.loadImg(findViewById<RoundImageView>(R.id.iv_anim_img), comy.imgs, 0)
        findViewById<LinearLayout>(R.id.ll_menu).visibility = View.VISIBLE

        findViewById<TextView>(R.id.tv_item_comm_price).text = comy.price
        findViewById<TextView>(R.id.tv_item_comm_pre_price).text = comy.market_price
        // Assigning flags replaces any existing paint flags with exactly strike-through plus
        // anti-aliasing, so the market price is drawn crossed out.
        findViewById<TextView>(R.id.tv_item_comm_pre_price).paint.flags =
            Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
        findViewById<TextView>(R.id.rv_comminfo_des_title).text = comy.goods_name
        findViewById<BridgeWebView>(R.id.bwb_comminfo_des).setWebClient(object : WebClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // After the description loads, the view is measured with unspecified specs (0, 0).
                // Its layout params are then set to the screen width and the measured height, so
                // the web view takes its full content height within the page.
                view!!.measure(0, 0)
                val layoutParams = view.layoutParams
                layoutParams.width = resources.displayMetrics.widthPixels
                layoutParams.height = view.measuredHeight
                view.layoutParams = layoutParams
            }
        })
        val webDataBuilder = StringBuilder()
        // The description is wrapped with a style that makes images full width with proportional
        // height. "&quot;" entities are turned back into quotes before the HTML is loaded with a
        // null base URL.
        webDataBuilder.append("<html><header><style type=\"text/css\"> img {width:100%;height:auto;}</style></header>")
            .append(mComyInfo?.content!!.replace("&quot;","\""))
            .append("</body></html>")
        findViewById<BridgeWebView>(R.id.bwb_comminfo_des).loadDataWithBaseURL(null, webDataBuilder.toString(), "text/html", "UTF-8", null)
    }

    fun fillBanner(dataList: List<String>) {
        // The height is width × 298 / 375; a 1080-pixel-wide screen gives 1080 × 298 / 375 = 858
        // pixels. The same height is applied to the placeholder image and the pager.
        findViewById<RoundImageView>(R.id.iv_anim_img).layoutParams.height  = (DeviceUtil.getWight(mContext) * 298f / 375f).toInt()
        findViewById<RoundImageView>(R.id.iv_anim_img).requestLayout()

        findViewById<JXViewPager>(R.id.vp_comminfo_imgs).layoutParams.height  =
            (DeviceUtil.getWight(mContext) * 298f / 375f).toInt()
        findViewById<JXViewPager>(R.id.vp_comminfo_imgs).requestLayout()
        val adapter = object : BasePagerAdapter<String>(dataList) {
            override fun onBindView(container: ViewGroup, data: String?, position: Int): View {
                // A URL containing ".mp4" or ".MP4" is shown in a web view that loads it directly;
                // any other entry becomes an image view filled by ImgLoader. data must be non-null
                // here.
                if (data!!.contains(".mp4") || data.contains(".MP4")) {
                    videoView = BridgeWebView(mContext)
                    videoView!!.loadUrl(data)
                    return videoView!!
                }
                val img = RoundImageView(mContext)
                img.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                img.setBackgroundColor(ContextCompat.getColor(mContext, R.color.bg_img))
                ImgLoader.loadImg(img, data, 0)
                if (data != null) {
                    img.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                        }
                    })
                }
                return img
            }

            override fun getCount(): Int {
                // Reports at least one page, so the pager shows one page even when dataList is
                // empty.
                return max(super.getCount(), 1)
            }
        }
        findViewById<JXViewPager>(R.id.vp_comminfo_imgs).adapter = adapter
    }

    fun fillShop(shop: Shop) {
        findViewById<TextView>(R.id.tv_title).text = shop.shop_name
        findViewById<TextView>(R.id.tv_des).text = shop.shop_profiles
        ImgLoader.loadImg(findViewById<RoundImageView>(R.id.ic_head), shop.shop_head, 0)
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.btn_join_sure -> {//加入购物车
                if (mComyInfo == null) return
                // The previous dialog goes in and the returned one replaces it, so the add-to-cart
                // dialog is carried across taps; AddToCartObserver receives this activity.
                selectDialog = FuncUtil.showSelectDialog(
                    selectDialog,
                    mContext,
                    mComyInfo!!,
                    shopCartModel,
                    AddToCartObserver(this)
                )
            }
            R.id.btn_buy_sure -> {//提交购物车订单
                if (mComyInfo == null) return
                buySelectDialog = FuncUtil.showSelectDialog(
                    buySelectDialog,
                    mContext,
                    mComyInfo!!,
                    shopCartModel,
                    object : DataChangeObserver<HashMap<Int, String>> {
                        // The dialog result is keyed by position: 0 quantity, 1 SKU id, 2 unit
                        // price, 3 image URL, 4 labels. A null result does nothing.
                        override fun onDataChanged(t: HashMap<Int, String>?) {
                            if (t == null) {
                                return
                            }
                            val num = t[0]
                            val skuId = t[1]
                            val price = t[2]
                            val imageUrl = t[3]
                            val labels = t[4]
                            val order = Order()
                            order.shop_name = mComyInfo!!.shoplist!!.shop_name
                            order.shop_profiles = mComyInfo!!.shoplist!!.shop_profiles
                            order.shop_head = mComyInfo!!.shoplist!!.shop_head
                            val list = ArrayList<Comy>()
                            // The selection is written onto mComyInfo itself, and that same object
                            // goes into the order, so a later selection overwrites these fields on
                            // it.
                            mComyInfo!!.goods_num = num
                            mComyInfo!!.goods_image = imageUrl
                            mComyInfo!!.price = price
                            mComyInfo!!.goods_label = labels
                            mComyInfo!!.sku_id = skuId
                            mComyInfo!!.stock_num = mComyInfo!!.stock
                            list.add(mComyInfo!!)
                            order.goods_list = list

                            // The order reaches ShopOrderActivity through a static field, not the
                            // intent; it is replaced by a fresh list holding only this order
                            // before the activity starts.
                            ShopOrderActivity.orderData = ArrayList()
                            ShopOrderActivity.orderData!!.add(order)
                            val intent = Intent(mContext, ShopOrderActivity::class.java)
                            // Amount is unit price times quantity, formatted by
                            // DecimalUtil.getTwoScaleValue; price "12.5" and quantity "3" give
                            // 37.5. Both must be non-null, and text that is not numeric throws
                            // NumberFormatException.
                            intent.putExtra("amount",DecimalUtil.getTwoScaleValue(price!!.toFloat() * num!!.toInt()))
                            startActivity(intent)
                        }
                    })
            }
        }
    }

    /**
     * The web views are destroyed before super.onDestroy; the description view is looked up again
     * by its id.
     */
    override fun onDestroy() {
        if (videoView != null) {
            videoView!!.destroy()
        }
        findViewById<BridgeWebView>(R.id.bwb_comminfo_des).destroy()
        super.onDestroy()
    }

    override fun onResume() {
        // Resume and pause are forwarded to both web views so their content follows the activity's
        // state.
        if (videoView != null) {
            videoView!!.onResume()
        }
        findViewById<BridgeWebView>(R.id.bwb_comminfo_des).onResume()
        super.onResume()
        if (shopWindow == null) {
            shopWindow = ShopWindow()
            shopWindow!!.show(this)
        }
    }

    override fun onPause() {
        if (videoView != null) {
            videoView!!.onPause()
        }
        findViewById<BridgeWebView>(R.id.bwb_comminfo_des).onPause()
        super.onPause()
        // Hiding and clearing the window here is what lets onResume show a new one on the next
        // resume.
        if (shopWindow != null) {
            shopWindow!!.hide()
            shopWindow = null
        }
    }
}
