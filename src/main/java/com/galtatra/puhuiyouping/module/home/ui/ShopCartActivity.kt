/*
 * Shows the shopping cart as a paged list of shops (Order), each holding goods (Comy), and keeps a
 * running total of the selected goods. The list controller loads pages from cartlist into
 * OrderAdapter. The adapter reports count edits and select-state changes back through two
 * callbacks, and any adapter change triggers notifySelectData to recompute the total. The toolbar
 * button switches between a checkout bar and a delete bar. The checkout bar fills the companion
 * orderData of ShopOrderActivity before starting it, and the delete bar edits the list in place
 * before asking for confirmation.
 */
package com.galtatra.puhuiyouping.module.home.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import cn.jx.android.base.BaseActivity
import cn.jx.android.controller.ViewStatusController
import cn.jx.android.dilaog.AppDialog
import cn.jx.android.net.APISubscriber
import cn.jx.android.net.retrofit.RetrofitManager
import cn.jx.android.util.DataChangeObserver
import cn.jx.android.util.DataUitl
import cn.jx.android.util.DecimalUtil
import cn.jx.android.util.UiUtil

import com.galtatra.puhuiyouping.module.base.controller.ACListStatusController
import com.galtatra.puhuiyouping.module.home.R
import com.galtatra.puhuiyouping.module.home.ShopCartApi
import com.galtatra.puhuiyouping.module.home.adapter.OrderAdapter
import com.galtatra.puhuiyouping.module.home.bean.Comy
import com.galtatra.puhuiyouping.module.home.bean.Order
import com.galtatra.puhuiyouping.module.home.ui.ShopOrderActivity.Companion.orderData
import com.galtatra.puhuiyouping.module.home.vm.ShopCartModel

import io.reactivex.Observable

import kotlinx.android.synthetic.main.ph_activity_shopcart.*

class ShopCartActivity : BaseActivity() {
    // The onClick branches change the adapter's data list directly, so after editing it they must
    // notify the adapter themselves.
    var mAdapter = OrderAdapter()
    val shopCartModel by lazy {
        ShopCartModel(this)
    }
    override fun initLayout(): Int {
        return R.layout.ph_activity_shopcart
    }

    override fun initView(savedInstanceState: Bundle?) {
        setTitle("购物车")
        tv_toolbar_right.text = "管理"
        tv_toolbar_right.visibility = View.VISIBLE
        addClickViews(R.id.tv_toolbar_right, R.id.btn_sc_sure, R.id.btn_js_sure, R.id.cb_all)
        // The Comy is updated and redrawn before the server call. On error, goods_num is restored
        // from the tag of edt_count, which holds the previous count. For example, if an edit from
        // 2 to 3 fails, the tag "2" is restored. The item view's tag must be a Comy.
        mAdapter.sumDataChange = (object : DataChangeObserver<View> {
            override fun onDataChanged(t: View?) {
                var edtCount: TextView = t!!.findViewById(R.id.edt_count)
                var car = t.tag as Comy
                car.goods_num = edtCount.text.toString()
                mAdapter.notifyDataSetChanged()
                shopCartModel.cartedit(car.goods_id, car.sku_id, edtCount.text.toString(), object :
                    APISubscriber<String>() {
                    override fun onError(code: Int, msg: String?, e: Throwable?) {
                        super.onError(code, msg, e)
                        car.goods_num = edtCount.tag.toString()
                        mAdapter.notifyDataSetChanged()
                    }

                    override fun onNext(t: String) {
                    }

                })
            }
        })
        // A null value would throw because of the !! on boolean.
        mAdapter.selectDataChange = (object : DataChangeObserver<Boolean> {
            override fun onDataChanged(boolean: Boolean?) {
                val cb: CheckBox = findViewById(R.id.cb_all)
                cb.isChecked = boolean!!
            }
        })
        // Each of these notifications, including the notifyDataSetChanged calls made in this
        // class, recomputes the total, so tv_amount follows every count or selection change.
        mAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                notifySelectData()
            }

            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
                notifySelectData()
            }

            override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) {
                notifySelectData()
            }
        })
        rv_list.layoutManager = LinearLayoutManager(mContext)
        rv_list.adapter = mAdapter
        (rv_list.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        var mController = ACListStatusController()
        mController.bind(srl_refresh).bindList(mAdapter).setApi(object : ViewStatusController.OnViewDataObservable {
            override fun getApiObservable(): Observable<*> {
                // The controller's current page is read each time the observable is requested.
                return RetrofitManager.getInstance().getApi(ShopCartApi::class.java)
                    .cartlist(mController.page)
            }
        }).setApiSub(object : APISubscriber<List<Order>>() {
            override fun onNext(data: List<Order>) {
            }
        }).build()
    }

    // Sums goods_num × price over the selected goods of all orders. For example, 2 × "9.5" + 1 ×
    // "3" gives 22.0. goods_num must parse as an Int and price as a Float, and every goods_list
    // must be non-null, or this throws.
    fun notifySelectData() {
        // fl_menu is shown the first time any adapter change arrives.
        if (fl_menu.visibility == View.GONE)
            fl_menu.visibility = View.VISIBLE
        var amount = 0f
        for (i in 0 until mAdapter.data.size) {
            for (j in 0 until mAdapter.data[i].goods_list!!.size) {
                if (mAdapter.data[i].goods_list!![j].isSelect) {
                    amount += mAdapter.data[i].goods_list!![j].goods_num!!.toInt() *
                            mAdapter.data[i].goods_list!![j].price!!.toFloat()
                }

            }
        }
        tv_amount.text = DecimalUtil.getTwoScaleValue(amount)
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            // The label text is the only record of which mode is active.
            R.id.tv_toolbar_right -> {
                if (tv_toolbar_right.text == "管理") {
                    tv_toolbar_right.text = "完成"
                    ll_js.visibility = View.GONE
                    ll_sc.visibility = View.VISIBLE
                } else {
                    tv_toolbar_right.text = "管理"
                    ll_js.visibility = View.VISIBLE
                    ll_sc.visibility = View.GONE
                }
            }
            R.id.btn_sc_sure -> {
                // The copy is taken before removal so that the dialog listeners get the list as it
                // was.
                var previousData = DataUitl.deepCopy(mAdapter.data)
                var sb = StringBuffer()
                var i = 0
                var max=mAdapter.data.size
                // Collect the cart ids of selected goods and drop them (and selected orders) from the list
                while (i < max) {
                    var j = 0
                    var max1=mAdapter.data[i].goods_list!!.size
                    while (j < max1) {
                        if (mAdapter.data[i].goods_list!![j].isSelect) {
                            sb.append(mAdapter.data[i].goods_list!![j].cart_id)
                            sb.append(",")
                            // Removing at j shifts the next good into j, so j and max1 are stepped
                            // back. For example, with [A selected, B selected, C], A and then B
                            // are removed at index 0, and C is checked at 0.
                            mAdapter.data[i].goods_list!!.removeAt(j)
                            j--
                            max1--
                        }
                        j++
                    }
                    // The order is dropped once it has no goods left, and i and max are stepped
                    // back in the same way as j and max1.
                    if (mAdapter.data[i].goods_list!!.isEmpty()){
                        mAdapter.data.removeAt(i)
                        i--
                        max--
                    }
                    i++
                }
                // With no selected goods, the method returns without showing a dialog.
                if (sb.length == 0)
                    return
                // Drops the trailing comma, leaving ids such as "12,15".
                sb.deleteCharAt(sb.length - 1)
                // The list has already been edited at this point. The ids and the earlier copy go
                // to the confirm and cancel listeners.
                AppDialog.Builder(mContext)
                    .setMessage("亲，确定删除选中商品吗？")
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton(
                        "确认",
                        CartDeleteConfirmListener(this, sb, previousData)
                    )
                    .setNegativeButton(
                        "取消",
                        CartDeleteCancelListener(this, previousData)
                    )
                    .create().show()

            }
            R.id.btn_js_sure -> {
                // The copy is taken so that clearing a copied order's goods_list leaves the
                // adapter's lists intact. Its indices match mAdapter.data because both lists are
                // the same length at this point.
                var orde = DataUitl.deepCopy(mAdapter.data)
                // orderData is shared state in ShopOrderActivity's companion, so it must be filled
                // before that activity starts.
                orderData = mutableListOf()
                for (i in orde.indices) {
                    if (mAdapter.data[i].goods_list!!.any { it.isSelect }) {//店里选了商品就结算这家店
                        var order = orde[i]
                        order.goods_list!!.clear()
                        orderData!!.add(order)
                        for (j in 0 until mAdapter.data[i].goods_list!!.size) {
                            if (mAdapter.data[i].goods_list!![j].isSelect) {
                                // The adapter's own Comy objects, not copies, go into the copied
                                // order.
                                order.goods_list!!.add(mAdapter.data[i].goods_list!![j])
                            }
                        }
                    }
                }
                if (orderData!!.size == 0) {
                    UiUtil.showToast("请选择需要购买商品！")
                    return
                }
                var intent = Intent(mContext, ShopOrderActivity::class.java)
                // The amount is passed as the text already shown, which notifySelectData computed.
                intent.putExtra("amount", tv_amount.text.toString())
                startActivity(intent)


            }
            R.id.cb_all -> {
                for (i in 0 until mAdapter.data.size) {
                    // Each order and each of its goods takes the checkbox state. The
                    // notifyDataSetChanged call below then reaches onChanged, which recomputes the
                    // total.
                    mAdapter.data[i].isSelect = cb_all.isChecked
                    for (j in 0 until mAdapter.data[i].goods_list!!.size) {
                        mAdapter.data[i].goods_list!![j].isSelect = cb_all.isChecked

                    }
                }
                mAdapter.notifyDataSetChanged()

            }
        }
    }
}
