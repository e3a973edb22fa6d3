/*
 * Shows the details of one order, fetched by the id passed in the intent, and offers actions for
 * the state the order is in. initView binds a ViewStatusController that loads the order and hands
 * it to fillView. fillView picks which sections to reveal from payment_state, shipment_state and
 * state. Each section lives in a ViewStub that the fill methods inflate at most once, and they all
 * read the shared order field. onClick turns the action buttons into dialogs, screen launches or
 * OrderModel calls for that same order.
 */
package com.galtatra.puhuiyouping.module.me.ui.order

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.jx.android.base.BaseActivity
import cn.jx.android.base.manager.JXActivityManager
import cn.jx.android.controller.ViewStatusController
import cn.jx.android.dilaog.AppDialog
import cn.jx.android.loader.ImgLoader
import cn.jx.android.net.APISubscriber
import cn.jx.android.net.retrofit.RetrofitManager
import cn.jx.android.router.JXRouter
import cn.jx.android.util.DataChangeObserver
import cn.jx.android.util.StringUtil
import cn.jx.android.widget.RoundImageView
import cn.galtatra.puhuiyouping.api.home.IHomeProvider

import com.alibaba.fastjson.JSON
import com.galtatra.puhuiyouping.module.base.comm.PayDialogUtil
import com.galtatra.puhuiyouping.module.base.ui.CommModel
import com.galtatra.puhuiyouping.module.me.R
import com.galtatra.puhuiyouping.module.me.OrderApi
import com.galtatra.puhuiyouping.module.me.adapter.OrderAdapter
import com.galtatra.puhuiyouping.module.me.bean.Order
import com.galtatra.puhuiyouping.module.me.vm.OrderModel

import io.reactivex.Observable

class OrderInfoActivity : BaseActivity() {
    /**
     * Created lazily, so it is only built on the first receive or share click.
     */
    val orderModel by lazy { OrderModel(this) }
    val commModel by lazy { CommModel(this) }

    /**
     * Built by fillComm; fillView sets its type after fillComm has run.
     */
    var adapter: OrderAdapter.OrderCommAdapter? = null
    /**
     * Set in onNext before fillView runs; the fill methods and click handlers dereference it with
     * !!, so they rely on the load having succeeded.
     */
    var order: Order? = null

    override fun initLayout(): Int = R.layout.pm_activity_order_info

    override fun initView(savedInstanceState: Bundle?) {
        setTitle("订单详情")
        addClickViews(R.id.tv_qxdd, R.id.tv_ljzf, R.id.tv_ljsd, R.id.tv_wytk,
                R.id.ll_dqs, R.id.tv_ckwl, R.id.tv_wytk1, R.id.tv_qrsh, R.id.tv_ljsd1)
        // Takes the controller's visible state from the NestedScrollView and runs the order
        // request when it is built.
        ViewStatusController()
                .bind(findViewById<NestedScrollView>(R.id.layout_group))
                .setApi(object : ViewStatusController.OnViewDataObservable {
                    override fun getApiObservable(): Observable<*> {
                        // The order id comes from the KEY_ORDERINFO_DATA extra.
                        return RetrofitManager.getInstance().getApi(OrderApi::class.java).get_order_one(
                                intent.getStringExtra("KEY_ORDERINFO_DATA"))
                    }
                }).setApiSub(object : APISubscriber<Order>() {
                    override fun onNext(t: Order) {
                        // Must be assigned before fillView, because fillAddress, fillOrder and
                        // fillComm read this field rather than the parameter.
                        order = t
                        fillView(t)
                    }
                }).build()
    }

    fun fillView(order: Order) {
        // The goods section is filled in every branch, so adapter exists before any branch sets
        // adapter?.type.
        fillComm()
        // Unpaid orders (payment_state 0) show the address, order info and the ll_dzf bar. Any
        // other payment state is routed by shipment_state. For example, payment_state 1 with
        // shipment_state 1 reveals ll_dqs and sets the adapter type to 1.
        when (order.payment_state) {
            0 -> {
                fillAddress()
                fillOrder()
                findViewById<LinearLayout>(R.id.ll_dzf).setVisibility(View.VISIBLE)
            }
            else -> when (order.shipment_state) {
                0 -> {
                    fillAddress()
                    fillOrder()
                    findViewById<LinearLayout>(R.id.ll_dfh).setVisibility(View.VISIBLE)
                    // For the states -1, -2 and -4, which fillTk labels as refund states, the
                    // refund and tv_ljsd buttons are hidden and the refund record is shown
                    // instead.
                    if (order.state == -1 || order.state == -2 || order.state == -4) {
                        findViewById<TextView>(R.id.tv_wytk).setVisibility(View.GONE)
                        findViewById<TextView>(R.id.tv_ljsd).setVisibility(View.GONE)
                        fillTk()
                    } else {
                        findViewById<TextView>(R.id.tv_wytk).setVisibility(View.VISIBLE)
                    }
                }
                1 -> {
                    fillAddress()
                    fillOrder()
                    findViewById<LinearLayout>(R.id.ll_dqs).setVisibility(View.VISIBLE)
                    adapter?.type = 1
                    if (order.state == -1 || order.state == -2 || order.state == -4) {
                        findViewById<TextView>(R.id.tv_wytk1).setVisibility(View.GONE)
                        fillTk()
                    } else {
                        findViewById<TextView>(R.id.tv_wytk1).setVisibility(View.VISIBLE)
                    }
                }
                2 -> {
                    fillAddress()
                    fillOrder()
                    if (order.state == -1 || order.state == -2 || order.state == -4) {
                        fillTk()
                    }
                    adapter?.type = 1
                    findViewById<LinearLayout>(R.id.ll_yjs).setVisibility(View.VISIBLE)
                }
                // This branch skips fillAddress and retitles the time row. fillOrder fills that
                // row with update_time for this shipment state.
                3 -> {
                    fillOrder()
                    findViewById<LinearLayout>(R.id.ll_yjs).setVisibility(View.VISIBLE)
                    findViewById<TextView>(R.id.tv_fksj_title).setText("寄售时间")
                }
            }
        }
    }

    /**
     * Returns early when the stub is gone. After inflate() it is detached from its parent, so a
     * second call fills nothing.
     */
    fun fillAddress() {
        if (findViewById<ViewStub>(R.id.vs_address) == null
                || findViewById<ViewStub>(R.id.vs_address).parent == null) return
        findViewById<ViewStub>(R.id.vs_address).inflate()
        val order = order!!
        findViewById<TextView>(R.id.tv_name).setText(order.receiver_name)
        findViewById<TextView>(R.id.tv_phone).setText(order.receiver_mobile)
        // The shown address joins city and address with a dash, for example "CityA-Street 5".
        findViewById<TextView>(R.id.tv_address).setText(order.receiver_city + "-" + order.receiver_address)
    }

    fun fillTk() {
        if (findViewById<ViewStub>(R.id.vs_tk) == null
                || findViewById<ViewStub>(R.id.vs_tk).parent == null) return
        // 没有退款记录时不展开退款信息
        if (order?.tui == null
                || order?.tui!!.size < 1) return
        findViewById<ViewStub>(R.id.vs_tk).inflate()
        // Only the first refund record is displayed.
        val tk = order!!.tui!![0]

        // The label comes from the first order goods' state, not from order.state. A value other
        // than -1, -2 or -4, or a missing one, leaves tv_state untouched.
        val state = order?.orderGoods?.get(0)?.state
        when (state) {
            -1 -> findViewById<TextView>(R.id.tv_state).setText("退款中")
            -2 -> findViewById<TextView>(R.id.tv_state).setText("退款成功")
            -4 -> findViewById<TextView>(R.id.tv_state).setText("待审核")
        }
        findViewById<TextView>(R.id.tv_tkyy).setText(tk.message)
        findViewById<TextView>(R.id.tv_sqsj).setText(tk.create_time)
        findViewById<TextView>(R.id.tv_tkje).setText(tk.money)
        findViewById<TextView>(R.id.tv_bz).setText(tk.remark)
    }

    fun fillComm() {
        if (findViewById<ViewStub>(R.id.vs_comm) == null
                || findViewById<ViewStub>(R.id.vs_comm).parent == null) return
        findViewById<ViewStub>(R.id.vs_comm).inflate()
        val order = order!!
        // Shop details come from the first goods_list entry, so an empty or null list throws here.
        val shop = order.goods_list!![0]

        ImgLoader.loadImg(findViewById<RoundImageView>(R.id.ic_head), shop.shop_head, 0)
        findViewById<TextView>(R.id.tv_title).setText(shop.shop_name)
        findViewById<TextView>(R.id.tv_des).setText(shop.shop_profiles)
        findViewById<TextView>(R.id.tv_spzj).setText(order.goods_money)
        findViewById<TextView>(R.id.tv_yf).setText(order.shipping_money)

        // The layout manager is built from the RecyclerView's own context before the adapter is
        // attached.
        findViewById<RecyclerView>(R.id.rv_item_order_comms).layoutManager = LinearLayoutManager(findViewById<RecyclerView>(R.id.rv_item_order_comms).getContext())
        adapter = OrderAdapter.OrderCommAdapter()
        // The list shows orderGoods, while the header above shows goods_list[0].
        adapter?.setNewData(order.orderGoods)
        adapter?.setOnItemClickListener(EmptyItemClickListener())
        findViewById<RecyclerView>(R.id.rv_item_order_comms).adapter = adapter
        // Nested scrolling is turned off so the list scrolls with the outer NestedScrollView.
        findViewById<RecyclerView>(R.id.rv_item_order_comms).isNestedScrollingEnabled = false
    }

    fun fillOrder() {
        if (findViewById<ViewStub>(R.id.vs_order) == null
                || findViewById<ViewStub>(R.id.vs_order).parent == null) return
        findViewById<ViewStub>(R.id.vs_order).inflate()
        val order = order!!
        findViewById<TextView>(R.id.tv_ddh).setText(order.order_num)
        findViewById<TextView>(R.id.tv_xdsj).setText(order.create_time)
        // Any payment_type other than these three leaves tv_zffs unchanged.
        when (order.payment_type) {
            "wxapp" -> findViewById<TextView>(R.id.tv_zffs).setText("微信支付")
            "zhifubao" -> findViewById<TextView>(R.id.tv_zffs).setText("支付宝支付")
            "yue" -> findViewById<TextView>(R.id.tv_zffs).setText("余额支付")
        }
        findViewById<TextView>(R.id.tv_zfje).setText(order.order_money)
        // The time row stays hidden when pay_time is empty.
        if (!StringUtil.isEmpty(order.pay_time)) {
            findViewById<LinearLayout>(R.id.ll_pay_time).setVisibility(View.VISIBLE)
            // update_time is used only when the order is paid and shipment_state is 3. For
            // example, payment_state 1 with shipment_state 3 shows update_time, while
            // payment_state 0 shows pay_time.
            if (order.payment_state == 0
                    || order.shipment_state != 3) {
                findViewById<TextView>(R.id.tv_fksj).setText(order.pay_time)
            } else {
                findViewById<TextView>(R.id.tv_fksj).setText(order.update_time)
            }
        }
    }

    override fun onClick(v: View?) {
        // The base class is called first, so any handling it does runs before the button actions.
        super.onClick(v)
        when (v?.id) {
            R.id.tv_qxdd -> {
                // The confirm listener receives the activity and the clicked view. Outside touches
                // do not close the dialog.
                val dialog = AppDialog.Builder(mContext)
                        .setMessage("亲，确定要取消订单吗？")
                        .setCanceledOnTouchOutside(false)
                        .setPositiveButton("确认", CancelOrderListener(this, v))
                        .setNegativeButton("取消", DismissDialogListener())
                        .create()
                dialog.show()
            }
            // order_id is forced non-null here, so the click throws if the order has not loaded.
            R.id.tv_ljzf -> PayDialogUtil.showPayDialog(mContext,
                    order?.order_money, "", order?.order_id!!, "", commModel,
                    object : DataChangeObserver<String> {
                        override fun onDataChanged(jsonData: String?) {
                            // Only pay_state 0 in the returned JSON continues. Other values leave
                            // the screen unchanged.
                            if (JSON.parseObject(jsonData).getIntValue("pay_state") == 0) {
                                (v!!.parent as ViewGroup).setVisibility(View.GONE)
                                val bundle = Bundle()
                                // The raw payment JSON is forwarded with the first order goods'
                                // id, name and image.
                                bundle.putString("KEY_ORDER_DATA", jsonData)
                                bundle.putString("KEY_GOODS_ID", order!!.orderGoods!![0].goods_id)
                                bundle.putString("KEY_GOODS_NAME", order!!.orderGoods!![0].goods_name)
                                bundle.putString("KEY_GOODS_IMGURL", order!!.orderGoods!![0].imgurl)
                                // The pay tip is started from whichever activity is on top at
                                // callback time, which may not be this one.
                                JXRouter.getInstance().navigation(IHomeProvider::class.java)
                                        .startPayTip(JXActivityManager.getInstance().topActivity, bundle)

                            }
                        }
                    })
            R.id.tv_wytk, R.id.tv_wytk1 -> {
                val intent = Intent(mContext, RefundActivity::class.java)
                // Tag 0 marks the button from the unshipped section and 1 the one from the ll_dqs
                // section.
                intent.putExtra("KEY_REFUND_TAG",
                        if (v?.id == R.id.tv_wytk) 0 else 1)
                intent.putExtra("KEY_ORDER_ID", order!!.order_id)
                startActivity(intent)
            }
            R.id.tv_ckwl -> {
                val intent = Intent(mContext, OrderWlActivity::class.java)
                intent.putExtra("KEY_ORDER_ID", order!!.order_id)
                startActivity(intent)
            }
            // The clicked view is passed to ReceiveSubscriber along with the order id.
            R.id.tv_qrsh -> orderModel.receive(order!!.order_id, ReceiveSubscriber(v))
            // Sharing uses the first order goods only, and throws if its id, name or image URL is
            // null.
            R.id.tv_ljsd, R.id.tv_ljsd1 -> orderModel.share(
                    order!!.orderGoods!![0].goods_id!!,
                    order!!.orderGoods!![0].goods_name!!,
                    order!!.orderGoods!![0].imgurl!!)
        }
    }

}
