/*
 * Loads data for the intent's KEY_ORDER_ID through a ViewStatusController bound to layout_group,
 * and passes each Wl emitted to fillView. fillView shows the expName and number fields and builds
 * a vertical timeline from wl.list. The first entry with an empty time marks the current step:
 * earlier rows are highlighted, later rows are gray.
 */
package com.galtatra.puhuiyouping.module.me.ui.order

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager

import cn.jx.android.base.BaseActivity
import cn.jx.android.controller.ViewStatusController
import cn.jx.android.net.APISubscriber
import cn.jx.android.net.retrofit.RetrofitManager
import cn.jx.android.util.StringUtil
import cn.jx.android.widget.recyclerview.BaseRecyclerAdapter
import cn.jx.android.widget.recyclerview.BaseViewHolder

import com.galtatra.puhuiyouping.module.me.OrderApi
import com.galtatra.puhuiyouping.module.me.R
import com.galtatra.puhuiyouping.module.me.bean.Wl

import io.reactivex.Observable

import kotlinx.android.synthetic.main.pm_activity_order_wl.*

class OrderWlActivity : BaseActivity() {
    override fun initLayout(): Int = R.layout.pm_activity_order_wl

    override fun initView(savedInstanceState: Bundle?) {
        title = "订单物流"
        ViewStatusController().bind(layout_group)
            .setApi(object : ViewStatusController.OnViewDataObservable {
                override fun getApiObservable(): Observable<*> = RetrofitManager.getInstance().getApi(OrderApi::class.java)
                    .get_kd(intent.getStringExtra("KEY_ORDER_ID"))
            }).setApiSub(object : APISubscriber<Wl>() {
                override fun onNext(t: Wl) {
                    fillView(t)
                }
            }).build()
    }

    //物流内容
    fun fillView(wl: Wl) = with(wl) {
        tv_refundinfo_courierCompany.text = expName
        tv_refundinfo_courierNumber.text = number
        rv_refundinfo_delivery.isNestedScrollingEnabled = false
        rv_refundinfo_delivery.layoutManager = LinearLayoutManager(mContext)
        // Starts at the last index, so when every entry has a time the last row is the current
        // step; list must be non-null. Example: of 4 entries with an empty time at index 2,
        // currentIndex becomes 2. An empty list gives -1, the loop does nothing and no rows are
        // bound.
        var currentIndex = wl.list!!.lastIndex
        // The range end is taken from the value before the loop, so reassigning currentIndex
        // inside the loop does not change it.
        currentIndex.also {
            for (index in 0..it) {
                if (StringUtil.isEmpty(wl.list!![index].time)) {//待揽件
                    currentIndex = index
                    break
                }
            }
        }
        // currentIndex is captured by this adapter and read on each bind.
        rv_refundinfo_delivery.adapter = object : BaseRecyclerAdapter<Wl.Refund_Tree_Data>(
            R.layout.pm_item_view_delivery,
            wl.list
        ) {
            override fun onBindHolder(holder: BaseViewHolder, data: Wl.Refund_Tree_Data?, position: Int) {
                holder.setText(R.id.iv_item_delivery_title, data!!.time).setText(R.id.iv_item_delivery_info, data.status)
                val line_up = holder.itemView.findViewById<View>(R.id.iv_item_delivery_line_up)
                val line_down = holder.itemView.findViewById<View>(R.id.iv_item_delivery_line_down)
                val status = holder.itemView.findViewById<ImageView>(R.id.iv_item_delivery_state)
                // The first row hides the upward connector and the last row hides the downward
                // one, so the timeline has no loose ends.
                line_up.visibility = if (position == 0) View.GONE else View.VISIBLE
                line_down.visibility = if (position == itemCount - 1) View.GONE else View.VISIBLE
                val lineColor = Color.parseColor("#FFFCBD13")
                val lineGray = Color.parseColor("#FFE6E6E6")
                // With currentIndex 2: rows 0 and 1 get both connectors highlighted and the
                // pressed icon, row 2 gets a highlighted upper and a gray lower connector, and row
                // 3 is all gray.
                if (position < currentIndex) {
                    line_up.setBackgroundColor(lineColor)
                    line_down.setBackgroundColor(lineColor)
                    status.setImageResource(R.mipmap.ic_delivery_state_pressed)
                } else if (position == currentIndex) {
                    line_up.setBackgroundColor(lineColor)
                    line_down.setBackgroundColor(lineGray)
                    status.setImageResource(R.mipmap.ic_delivery_state_normal)
                } else {
                    line_up.setBackgroundColor(lineGray)
                    line_down.setBackgroundColor(lineGray)
                    status.setImageResource(R.mipmap.ic_delivery_state_normal)
                }
            }
        }
    }


}
