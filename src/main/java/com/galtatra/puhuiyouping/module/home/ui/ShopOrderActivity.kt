/*
 * Shows an order confirmation screen for the goods in the static orderData, loads the default
 * delivery address on open and fetches freight for whichever address is chosen. Addresses arrive
 * from the default-address request or from the picker result, and each passes through fillAddress,
 * which calls getYFData. The pay button is gated twice: without an address it opens the picker,
 * and until the freight row is visible it fetches freight and then clicks itself again. After that
 * it builds the goods string, opens the pay dialog, and routes to a payment tip screen when the
 * reply's pay_state is 0.
 */
package com.galtatra.puhuiyouping.module.home.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.jx.android.base.BaseActivity
import cn.jx.android.base.manager.JXActivityManager
import cn.jx.android.controller.ViewStatusController
import cn.jx.android.net.APISubscriber
import cn.jx.android.net.retrofit.RetrofitManager
import cn.jx.android.router.JXRouter
import cn.jx.android.util.DataChangeObserver
import cn.jx.android.util.DecimalUtil
import cn.jx.android.util.StringUtil
import cn.jx.android.util.UiUtil
import cn.jx.android.widget.statestub.annotation.StatusStub
import cn.galtatra.puhuiyouping.api.home.IHomeProvider
import cn.galtatra.puhuiyouping.api.me.IMeProvider

import com.alibaba.fastjson.JSON
import com.galtatra.puhuiyouping.module.base.bean.Address
import com.galtatra.puhuiyouping.module.base.comm.PayDialogUtil
import com.galtatra.puhuiyouping.module.base.ui.CommModel
import com.galtatra.puhuiyouping.module.home.R
import com.galtatra.puhuiyouping.module.home.ShopCartApi
import com.galtatra.puhuiyouping.module.home.adapter.OrderAdapter
import com.galtatra.puhuiyouping.module.home.bean.Order
import com.galtatra.puhuiyouping.module.home.vm.ShopCartModel

import io.reactivex.Observable

import java.lang.StringBuffer

class ShopOrderActivity : BaseActivity() {
    /**
     * Selected delivery address, set from the default-address reply or the picker result; its id
     * is force-unwrapped by getYFData and the pay dialog.
     */
    var adsData: Address? = null
    var payment_type: String? = null
    val statusController = ViewStatusController()
    var mAdapter: OrderAdapter = OrderAdapter()

    override fun initLayout(): Int {
        return R.layout.ph_activity_shoporder
    }

    companion object {
        /**
         * Shared across instances: the caller must fill it before this screen opens, and onDestroy
         * clears it.
         */
        var orderData: MutableList<Order>? = null
    }

    val shopCartModel: ShopCartModel by lazy { ShopCartModel(this@ShopOrderActivity) }
    val commModel: CommModel by lazy { CommModel(this@ShopOrderActivity) }


    override fun initView(savedInstanceState: Bundle?) {
        setTitle("确认订单")
        addClickViews(R.id.btn_js_sure, R.id.cl_address)

        statusController.bind(findViewById<LinearLayout>(R.id.ll_group))
                .setApi(
                        object : ViewStatusController.OnViewDataObservable {
                            override fun getApiObservable(): Observable<out Any> {
                                return RetrofitManager.getInstance().getApi(ShopCartApi::class.java)
                                        .get_default_address()
                            }
                        }
                ).setApiSub(object : APISubscriber<String>() {
                    // fillView runs even when the reply is empty, so the goods list shows without
                    // an address.
                    override fun onNext(t: String) {
                        if (!StringUtil.isEmpty(t)) {
                            adsData = JSON.parseObject(t, Address::class.java)
                            fillAddress(adsData)
                        }
                        fillView()
                    }

                }).build()
    }

    /**
     * Precondition: adsData and its id are non-null, and the intent carries a numeric "amount"
     * extra, otherwise toFloat or the !! throws. Example: amount "12.50" plus freight "3" gives
     * 15.5, which is passed to getTwoScaleValue.
     */
    fun getYFData(isNext: Boolean) {
        shopCartModel.get_shipment_price(adsData!!.id!!, object : APISubscriber<String>() {
            override fun onNext(t: String) {
                // Making this row visible is what onClick later reads as "freight loaded".
                findViewById<LinearLayout>(R.id.ll_yf).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_amount_yf).text = t
                val stringExtra = intent.getStringExtra("amount")
                val total = stringExtra.toFloat() + t.toFloat()
                findViewById<TextView>(R.id.tv_amount).text = DecimalUtil.getTwoScaleValue(total)
                findViewById<LinearLayout>(R.id.ll_menu).visibility = View.VISIBLE
                // With isNext true the pay button is clicked again, now taking the pay-dialog
                // branch because ll_yf is visible.
                if (isNext) {
                    findViewById<TextView>(R.id.btn_js_sure).performClick()
                }
            }
        })
    }

    fun fillView() {
        statusController.changeStubStatus(StatusStub.CONTENT)
        findViewById<RecyclerView>(R.id.rv_list)
            .layoutManager = LinearLayoutManager(mContext)
        findViewById<RecyclerView>(R.id.rv_list).adapter = mAdapter
        findViewById<RecyclerView>(R.id.rv_list).isNestedScrollingEnabled = false
        mAdapter.type = 1
        mAdapter.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            }
        }
        mAdapter.setNewData(orderData)
    }

    fun fillAddress(data: Address?) {
        // A null address stops here with a toast, so freight is not fetched and ll_yf keeps its
        // current visibility.
        if (data == null) {
            UiUtil.showToast("请先选择收货地址！")
            return
        }
        // Fetches freight on every address change but does not start payment.
        getYFData(false)
        findViewById<TextView>(R.id.tv_name).text = data?.name
        findViewById<TextView>(R.id.tv_phone).text = data?.mobile
        findViewById<TextView>(R.id.tv_address).text = String.format("%s-%s-%s-%s", data?.province, data?.city, data?.county, data?.detail)
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.btn_js_sure -> {
                if (adsData == null) {
                    UiUtil.showToast("请设置收货地址！")
                    // Opens the address picker by clicking its row, reusing the cl_address branch
                    // below.
                    findViewById<ConstraintLayout>(R.id.cl_address).performClick()
                    return
                }
                // Freight not yet loaded: fetch it first and let getYFData click the button again.
                if (findViewById<LinearLayout>(R.id.ll_yf).visibility == View.GONE) {
                    getYFData(true)
                } else {
                    // Builds entries of the form goods_id-sku_id-goods_num joined by commas across
                    // all groups; two items give e.g. "g1-s1-2,g2-s2-1".
                    val sb = StringBuffer()
                    for (i in 0..mAdapter!!.data.size - 1) {
                        for (y in 0..mAdapter.data[i].goods_list!!.size - 1) {
                            val comy = mAdapter.data[i].goods_list!![y]
                            sb.append(comy.goods_id).append("-")
                            sb.append(comy.sku_id).append("-")
                            sb.append(comy.goods_num).append(",")
                        }
                    }
                    // Drops the trailing comma left by the last entry.
                    sb.delete(sb.length - 1, sb.length)
                    // The total and freight are read back from the text views, so they reflect the
                    // last getYFData result.
                    PayDialogUtil.showPayDialog(mContext, findViewById<TextView>(R.id.tv_amount).text.toString(), findViewById<TextView>(R.id.tv_amount_yf).text.toString(), sb.toString(), adsData!!.id!!,commModel, object : DataChangeObserver<String> {
                        override fun onDataChanged(jsonData: String?) {
                            if (JSON.parseObject(jsonData).getIntValue("pay_state")==0) {
                                var bundle = Bundle()
                                bundle.putString("KEY_ORDER_DATA", jsonData)
                                // The tip screen gets the first goods item of the first group
                                // only.
                                bundle.putString("KEY_GOODS_ID", mAdapter.data[0].goods_list!![0].goods_id)
                                bundle.putString("KEY_GOODS_NAME", mAdapter.data[0].goods_list!![0].goods_name)
                                bundle.putString("KEY_GOODS_IMGURL", mAdapter.data[0].goods_list!![0].imgs)
                                // Starts from the current top activity rather than this one.
                                JXRouter.getInstance().navigation(IHomeProvider::class.java).startPayTip(JXActivityManager.getInstance().topActivity,bundle)
                            }
                        }
                    })
                }
            }
            R.id.cl_address -> {
                var bundle = Bundle()
                bundle.putString("tag", "order")
                // 5204 is the request code onActivityResult matches to accept the chosen address.
                JXRouter.getInstance().navigation(IMeProvider::class.java).startAddress(this@ShopOrderActivity, bundle, 5204)
            }
            else -> {
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result carrying data is used; other results keep the previous address.
        if (requestCode == 5204 && resultCode == Activity.RESULT_OK && data != null) {
            adsData = data.getSerializableExtra("KEY_ADDRESS_DATA") as Address
            fillAddress(adsData)
        }
    }

    override fun onDestroy() {
        // Clears the shared list so a later screen does not show stale goods.
        orderData = null
        super.onDestroy()
    }
}
