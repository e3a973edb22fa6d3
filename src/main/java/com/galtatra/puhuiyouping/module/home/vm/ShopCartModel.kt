/*
 * Wraps the shopping-cart and ordering requests: each method asks RetrofitManager for the
 * ShopCartApi service, builds an Observable for one endpoint, casts it to the caller's type T and
 * passes it with the caller's APISubscriber to the inherited apiExecute, so results reach the
 * caller only through that subscriber. get_shipment_price reads the order lines held statically in
 * ShopOrderActivity.orderData, so that list must be filled before it is called. share is separate
 * from the network path and builds a OnekeyShare panel for one product, using the logged-in user's
 * nickname.
 */
package com.galtatra.puhuiyouping.module.home.vm

import androidx.fragment.app.FragmentActivity
import cn.jx.android.base.mvvm.BaseRepositoryModel
import cn.jx.android.base.mvvm.BaseViewModel
import cn.jx.android.net.APISubscriber
import cn.jx.android.net.retrofit.RetrofitManager
import cn.jx.android.util.UiUtil
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.onekeyshare.OnekeyShare
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback
import com.mob.MobSDK
import io.reactivex.Observable
import com.galtatra.puhuiyouping.module.base.comm.UserHelper
import com.galtatra.puhuiyouping.module.home.ShopCartApi
import com.galtatra.puhuiyouping.module.home.ui.ShopOrderActivity

/**
 * Hands the activity to BaseViewModel and keeps no state of its own, so each call fetches the API
 * service again.
 */
class ShopCartModel(activity: FragmentActivity) : BaseViewModel<BaseRepositoryModel>(activity) {
    //产品详情
    fun <T> get_goodssku(goods_id: String?, sku_ids: String?, subscriber: APISubscriber<T>) {
        val observe = RetrofitManager.getInstance()
            .getApi(ShopCartApi::class.java)
            .get_goodssku(goods_id, sku_ids)
        // The cast is unchecked, so a mismatch between T and what the endpoint emits only fails
        // later, where the subscriber uses the value.
        apiExecute(true, observe as Observable<T>, subscriber)

    }

    //添加到购物车
    fun <T> cartadd(goods_id: String?, sku_ids: String?, goods_num: String?, subscriber: APISubscriber<T>) {
        val observe = RetrofitManager.getInstance()
            .getApi(ShopCartApi::class.java)
            .cartadd(goods_id, sku_ids, goods_num)
        apiExecute(true, observe as Observable<T>, subscriber)

    }

    //编辑购物车数量
    fun <T> cartedit(goods_id: String?, sku_id: String?, goods_num: String?, subscriber: APISubscriber<T>) {
        val observe = RetrofitManager.getInstance()
            .getApi(ShopCartApi::class.java)
            .cartedit(goods_id, sku_id, goods_num)

        // Unlike the other requests, this one uses the apiExecute overload that takes an extra
        // leading flag, here false then true.
        apiExecute(false, true, observe as Observable<T>, subscriber)

    }

    //删除购物车数量
    fun <T> cartdel(cart_ids: String?, subscriber: APISubscriber<T>) {
        val observe = RetrofitManager.getInstance()
            .getApi(ShopCartApi::class.java)
            .cartdel(cart_ids)
        apiExecute(true, observe as Observable<T>, subscriber)

    }

    //购物车数量
    fun <T> carnum(subscriber: APISubscriber<T>) {
        val observe = RetrofitManager.getInstance()
            .getApi(ShopCartApi::class.java)
            .carnum()
        // Passes false as the flag, where most of the other methods pass true.
        apiExecute(false, observe as Observable<T>, subscriber)

    }

    //获取配送费
    fun <T> get_shipment_price(address_id: String, subscriber: APISubscriber<T>) {
        // builds "goods_id-goods_num" pairs separated by commas
        val buffer = StringBuffer()
        // orderData and every goods_list are unwrapped with !!, so a null at either level throws
        // NullPointerException before any request is sent.
        for (i in 0 until ShopOrderActivity.orderData!!.size) {
            for (j in 0 until ShopOrderActivity.orderData!![i].goods_list!!.size) {
                val s = ShopOrderActivity.orderData!![i].goods_list!![j]
                buffer.append(s.goods_id)
                buffer.append("-")
                buffer.append(s.goods_num)
                buffer.append(",")
            }
        }
        // Drops the trailing comma: goods 5 with num 2 and goods 7 with num 1 give "5-2,7-1," and
        // then "5-2,7-1". With no goods the buffer is empty and delete(-1, 0) throws, so at least
        // one item is required.
        buffer.delete(buffer.length - 1, buffer.length)

        val observe = RetrofitManager.getInstance()
            .getApi(ShopCartApi::class.java)
            .get_shipment_price(address_id, buffer.toString())
        apiExecute(true, observe as Observable<T>, subscriber)

    }

    //提交订单请求接口
    fun <T> app_create(
        payment_type: String?,
        goodsstr: String?,
        shipping_money: String?,
        payment_pwd: String?,
        address_id: String?,
        subscriber: APISubscriber<T>
    ) {
        // The first three endpoint arguments are always sent as empty strings; only this method's
        // five parameters vary.
        val observe = RetrofitManager.getInstance()
            .getApi(ShopCartApi::class.java)
            .app_create("", "", "", payment_type, goodsstr, shipping_money, payment_pwd, address_id)
        apiExecute(true, observe as Observable<T>, subscriber)

    }

    //购物车创建订单，寄卖
    fun <T> consignment(id: String?, subscriber: APISubscriber<T>) {
        val observe = RetrofitManager.getInstance()
            .getApi(ShopCartApi::class.java)
            .consignment(id)
        apiExecute(true, observe as Observable<T>, subscriber)

    }

    //分享
    fun share(goods_id: String, goods_name: String, imgurl: String) {

        // The same link, with the goods id as its query value, is used for both titleUrl and url
        // below.
        val url =
            "http://www.mall.example/h5/#/pages/extend-view/productDetail/productDetail?id=$goods_id"

        var oks = OnekeyShare()
        // Overwrites shareType in the parameters for whichever platform is chosen, just before the
        // share is sent.
        oks.shareContentCustomizeCallback = object : ShareContentCustomizeCallback {
            override fun onShare(platform: Platform, paramsToShare: Platform.ShareParams) {
                paramsToShare.shareType = 4
            }
        }
        oks.callback = object : PlatformActionListener {
            override fun onComplete(platform: Platform?, i: Int, hashMap: HashMap<String?, Any?>?) {}
            // throwable is unwrapped with !!, so an error reported without a throwable throws here
            // instead of showing a toast.
            override fun onError(platform: Platform?, i: Int, throwable: Throwable?) {
                UiUtil.showToast(throwable!!.message)
            }

            override fun onCancel(platform: Platform?, i: Int) {
                UiUtil.showToast("分享已取消")
            }


        }
        oks.imageUrl = imgurl//图片链接
        oks.title = "好物推荐"
        // The text reads 【nickname】已购买"goods_name": nickname A and goods Tea give 【A】已购买"Tea".
        // user!! means a logged-in user is required.
        oks.text = String.format("【%s】已购买\"%s\"", UserHelper.getInstance().user!!.nickname, goods_name)
        oks.titleUrl = url
        oks.url = url
        // Shown with the MobSDK context, not with the activity held by this model.
        oks.show(MobSDK.getContext())
    }

}
