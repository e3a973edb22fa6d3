/*
 * Shows one paged, pull-to-refresh list of orders, filtered by the TAG string passed through
 * getInstance. A list status controller loads each page from OrderApi.orderManage into the shared
 * adapter, and shows an empty-order layout when there is nothing. Tapping a row opens its details.
 * Taps on a row's child buttons are routed by view id to cancel, pay, share, refund,
 * confirm-receipt or logistics actions.
 */
package com.galtatra.puhuiyouping.module.me.ui.order

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import cn.jx.android.base.lazy.BaseLazyFragment_v120
import cn.jx.android.controller.ViewStatusController
import cn.jx.android.dilaog.AppDialog
import cn.jx.android.net.APISubscriber
import cn.jx.android.net.retrofit.RetrofitManager
import cn.jx.android.router.JXRouter
import cn.jx.android.base.manager.JXActivityManager
import cn.jx.android.util.DataChangeObserver
import cn.galtatra.puhuiyouping.api.home.IHomeProvider

import com.alibaba.fastjson.JSON
import com.galtatra.puhuiyouping.module.base.comm.PayDialogUtil
import com.galtatra.puhuiyouping.module.base.controller.ACListStatusController
import com.galtatra.puhuiyouping.module.base.ui.CommModel
import com.galtatra.puhuiyouping.module.me.OrderApi
import com.galtatra.puhuiyouping.module.me.R
import com.galtatra.puhuiyouping.module.me.adapter.OrderAdapter
import com.galtatra.puhuiyouping.module.me.bean.Order
import com.galtatra.puhuiyouping.module.me.vm.OrderModel

import io.reactivex.Observable

import kotlinx.android.synthetic.main.pm_fragment_orderlist.*

/**
 * 订单列表
 */
class OrderFragment : BaseLazyFragment_v120() {
    // The click handlers and the status controller share this adapter. Handlers index its data
    // with the clicked position, so each local removal calls both data.removeAt and
    // notifyItemRemoved.
    var mAdapter = OrderAdapter()

    override fun initLayout(): Int = R.layout.pm_fragment_orderlist

    // Both models are created on first use and bound to the host activity, which must be attached
    // by then because of the force-unwrap.
    val orderModel: OrderModel by lazy {
        OrderModel(activity!!)
    }

    val commModel: CommModel by lazy {
        CommModel(activity!!)
    }

    override fun initView(savedInstanceState: Bundle?) {
        mAdapter.setOnItemClickListener { _, _, position, _ ->
            //选着订单，进入详情
            val intent = Intent(mContext, OrderInfoActivity::class.java)
            intent.putExtra("KEY_ORDERINFO_DATA", mAdapter.data[position].order_id);
            startActivity(intent)
        }

        mAdapter.setOnItemChildClickListener { _, v, position, _ ->
            val order = mAdapter.data[position]
            // Each branch matches the tapped child view's id; any other id falls through and does
            // nothing.
            if (v != null && v.id == R.id.tv_qxdd) {//删除
                val dialog = AppDialog.Builder(mContext)
                    .setMessage("亲，确定要取消订单吗？")
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", DialogInterface.OnClickListener { di, _ ->
                        di!!.dismiss()
                        // Runs only after the user confirms. The order is deleted on the server,
                        // and the row is removed locally only once onNext delivers a result.
                        orderModel.del_order(order!!.order_id, object : APISubscriber<String>() {
                            override fun onNext(t: String) {
                                mAdapter.data.removeAt(position)
                                mAdapter.notifyItemRemoved(position)
                            }
                        })
                    })
                    .setNegativeButton("取消", DialogInterface.OnClickListener { di, _ ->
                        di!!.dismiss()
                    }).create();
                dialog!!.show();
            } else if (v != null && v.id == R.id.tv_ljzf) {//支付
                // Opens the payment dialog with this order's money and id; the observer gets the
                // payment result as a JSON string.
                PayDialogUtil.showPayDialog(mContext, order?.order_money, "", order?.order_id!!, "", commModel,
                    DataChangeObserver {
                        val stat = JSON.parseObject(it).getIntValue("pay_state")
                        // Only pay_state 0 updates the order and drops its row. For example,
                        // {"pay_state":0} sets payment_state to 1 and shipment_state to 0, removes
                        // the row and opens the pay tip screen.
                        if (stat == 0) {
                            order?.payment_state = 1
                            order?.shipment_state = 0
                            mAdapter.data.removeAt(position)
                            mAdapter.notifyItemRemoved(position)

                            val bundle = Bundle()
                            bundle.putString("KEY_ORDER_DATA", it)
                            // The pay tip bundle carries the raw result plus the id, name and
                            // image of the first goods entry, so orderGoods must not be empty.
                            bundle.putString("KEY_GOODS_ID", order!!.orderGoods!![0].goods_id)
                            bundle.putString("KEY_GOODS_NAME", order.orderGoods!![0].goods_name)
                            bundle.putString("KEY_GOODS_IMGURL", order.orderGoods!![0].imgurl)
                            JXRouter.getInstance().navigation(IHomeProvider::class.java).startPayTip(JXActivityManager.getInstance().getTopActivity(), bundle)
                        }
                    })
            } else if (v != null && v.id == R.id.tv_ljsd || v != null && v.id == R.id.tv_ljsd1) {//立即闪兑
                // Shares using the first goods entry; all three of its fields are force-unwrapped.
                orderModel.share(order!!.orderGoods!![0].goods_id!!, order.orderGoods!![0].goods_name!!, order.orderGoods!![0].imgurl!!)
            } else if (v != null && v.id == R.id.tv_wytk || v != null && v.id == R.id.tv_wytk1 || v != null && v.id == R.id.tv_wytk2) {//我要退款
                val intent = Intent(context, RefundActivity::class.java)
                // KEY_REFUND_TAG is 0 for tv_wytk and 1 for tv_wytk1 or tv_wytk2.
                intent.putExtra("KEY_REFUND_TAG", if (v!!.id == R.id.tv_wytk) 0 else 1)
                intent.putExtra("KEY_ORDER_ID", order!!.order_id)
                context!!.startActivity(intent)
            } else if (v != null && v.id == R.id.tv_qrsh) {//确认收货
                // Confirms receipt on the server; the success callback leaves the list unchanged.
                orderModel.receive(order!!.order_id, object : APISubscriber<String>() {
                    override fun onNext(t: String) {

                    }
                })
            } else if (v != null && v.id == R.id.tv_ckwl || v != null && v.id == R.id.tv_ckwl1) {//查看物流
                val intent = Intent(context, OrderWlActivity::class.java)
                intent.putExtra("KEY_ORDER_ID", order!!.order_id)
                context!!.startActivity(intent)
            }

        }

        rv_list.layoutManager = LinearLayoutManager(mContext);
        rv_list.adapter = mAdapter

        // The controller is tied to the refresh layout and the adapter, and maps stub status 0 to
        // the empty-order layout. Its chained setup ends with build().
        val statusController = ACListStatusController()
        statusController.bind(srl_refresh)
            .bindList(mAdapter)
            .setStubStatus(0, R.layout.pm_layout_empty_order)
            .setApi(object : ViewStatusController.OnViewDataObservable {
                override fun getApiObservable(): Observable<out Any?> {
                    val api = RetrofitManager.getInstance().getApi(OrderApi::class.java)
                    // The filter is read each time a page is requested and sent with the
                    // controller's current page; if there is no TAG argument, it is null.
                    val type = arguments?.getString("TAG")
                    return api.orderManage(type, statusController.page)
                }

            })
            .setApiSub(object : APISubscriber<List<Order>>() {
                // onNext is empty, so this fragment does nothing extra with each loaded page.
                override fun onNext(t: List<Order>) {}
            })
            .build()
    }

    companion object {

        /**
         * Stores the tag under TAG in the arguments, where the list's API call reads it.
         */
        fun getInstance(tag: String): Fragment {
            val orderFragment = OrderFragment()
            val bundle = Bundle()
            bundle.putString("TAG", tag)
            orderFragment.arguments = bundle
            return orderFragment
        }
    }
}
