/*
 * Binds the order list rows. Each row shows the order number and status text, plus one action
 * button group picked from the payment and shipment states. Each row also holds a nested vertical
 * list of the order's goods, bound by OrderCommAdapter. When a goods adapter's type is 1, its rows
 * show a refund button that opens RefundActivity. Taps on goods rows are passed on to the order
 * row's own click. Action buttons report through setItemChildClick with the bound position.
 */
package com.galtatra.puhuiyouping.module.me.adapter

import android.content.Intent
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.jx.android.loader.ImgLoader
import cn.jx.android.util.StringUtil
import cn.jx.android.widget.recyclerview.BaseRecyclerAdapter
import cn.jx.android.widget.recyclerview.BaseViewHolder

import com.galtatra.puhuiyouping.module.me.R
import com.galtatra.puhuiyouping.module.me.bean.Order
import com.galtatra.puhuiyouping.module.me.bean.Order_Comm
import com.galtatra.puhuiyouping.module.me.ui.order.RefundActivity

class OrderAdapter : BaseRecyclerAdapter<Order>(R.layout.pm_item_order) {

    class OrderCommAdapter :
        BaseRecyclerAdapter<Order_Comm>(R.layout.pm_item_order_comm) {

        /**
         * The refund button shows only when this is 1. The outer adapter here creates each
         * OrderCommAdapter without setting it, so it stays 0.
         */
        var type: Int = 0

        override fun onBindHolder(holder: BaseViewHolder, data: Order_Comm?, position: Int) {
            // Throws if the bound item is null. The 0 is passed through to ImgLoader as its third
            // argument.
            ImgLoader.loadImg(
                holder.itemView.findViewById<ImageView>(R.id.iv_item_ordercomm_img),
                data!!.imgurl,
                0
            )
            holder.setText(R.id.tv_item_ordercomm_name, data.goods_name)
                .setText(R.id.tv_item_ordercomm_attrs, String.format("规格：%s", data.sku_name))
                .setText(R.id.tv_item_ordercomm_count, String.format("数量x%s", data.num))
                .setText(
                    R.id.tv_item_ordercomm_amount
                    , if(StringUtil.isEmpty(data.goods_money)){
                        // Falls back to total_price only when StringUtil.isEmpty reports
                        // goods_money as empty. Otherwise goods_money is shown.
                        data.total_price
                    }else{
                data.goods_money})
            // INVISIBLE keeps the spec line's space in the layout when sku_name is null, so the
            // row height stays the same.
            holder.itemView.findViewById<View>(R.id.tv_item_ordercomm_attrs).visibility =
                    if (data.sku_name != null) View.VISIBLE else View.INVISIBLE
            val tv_tk=holder.itemView.findViewById<View>(R.id.tv_tk)
            tv_tk.visibility = if (type==1)View.VISIBLE else View.GONE
            // The button is visible but disabled for any state other than 0. For example, state 1
            // shows a greyed button that does not respond.
            tv_tk.isEnabled = data.state==0
            tv_tk.setOnClickListener {
                val intent= Intent(it?.context, RefundActivity::class.java)
                // Passes refund tag 1 along with this goods row's order_id and goods_id.
                intent.putExtra("KEY_REFUND_TAG",1)
                intent.putExtra("KEY_ORDER_ID",data.order_id )
                intent.putExtra("KEY_GOODS_ID",data.goods_id)
                it?.context?.startActivity(intent)
            }
        }
    }

    override fun onBindHolder(holder: BaseViewHolder, data: Order?, position: Int) {
        holder.setText(R.id.tv_item_order_number, data!!.order_num)
            .setText(R.id.tv_item_order_state, data.type_str)

        // Every group and the divider are reset to GONE first because view holders are recycled.
        // Without the reset, a previous order's buttons would stay visible.
        val ll_dzf = holder.itemView.findViewById<View>(R.id.ll_dzf)
        ll_dzf.visibility = View.GONE
        val ll_dfh = holder.itemView.findViewById<View>(R.id.ll_dfh)
        ll_dfh.visibility = View.GONE
        val ll_dqs = holder.itemView.findViewById<View>(R.id.ll_dqs)
        ll_dqs.visibility = View.GONE
        val ll_tkz = holder.itemView.findViewById<View>(R.id.ll_tkz)
        ll_tkz.visibility = View.GONE
        val view_line = holder.itemView.findViewById<View>(R.id.view_line)
        view_line.visibility = View.GONE

        // An unpaid order (payment_state 0) shows only the ll_dzf group, whatever its shipment
        // state.
        if (data.payment_state == 0) {
            view_line.visibility = View.VISIBLE
            ll_dzf.visibility = View.VISIBLE
        } else {
            // Values outside 0 to 3 match no branch, so all groups and the divider stay hidden.
            when (data.shipment_state) {
                0 -> {
                    view_line.visibility = View.VISIBLE
                    // States -1, -2 and -4 hide this group. For example, shipment_state 0 with
                    // state -2 shows only the divider.
                    ll_dfh.visibility =
                            if (data.state == -1 || data.state == -2 || data.state == -4) View.GONE else View.VISIBLE
                    // Cases 0 and 3 both reuse ll_dfh, so each one sets tv_wytk explicitly.
                    // Otherwise a recycled row would keep the other case's setting.
                    holder.itemView.findViewById<View>(R.id.tv_wytk).visibility = View.VISIBLE
                }
                1 -> {
                    view_line.visibility = View.VISIBLE
                    ll_dqs.visibility = View.VISIBLE
                    holder.itemView.findViewById<View>(R.id.tv_wytk1).visibility =
                        if (data.state == -1 || data.state == -2 || data.state == -4) View.GONE else View.VISIBLE

                }
                2 -> {
                    view_line.visibility = View.VISIBLE
                    ll_tkz.visibility = View.VISIBLE
                    holder.itemView.findViewById<View>(R.id.tv_wytk2).visibility =
                        if (data.state == -1 || data.state == -2 || data.state == -4) View.GONE else View.VISIBLE
                }
                3 -> {
                    view_line.visibility = View.VISIBLE
                    ll_dfh.visibility = View.VISIBLE
                    holder.itemView.findViewById<View>(R.id.tv_wytk).visibility = View.GONE
                }
            }
        }
        val rv_item_order_comms =
            holder.itemView.findViewById<RecyclerView>(R.id.rv_item_order_comms)
        // A new layout manager and a new goods adapter are created on every bind. Nothing is
        // carried over from the row's earlier order.
        val manager = LinearLayoutManager(rv_item_order_comms.context)
        rv_item_order_comms.layoutManager = manager
        val commAdapter = OrderCommAdapter()
        commAdapter.setNewData(data.orderGoods)
        // Tapping a goods row triggers the order row's click, so both areas behave the same.
        commAdapter.setOnItemClickListener { _, _, _, _ ->
            holder.itemView.performClick()
        }
        rv_item_order_comms.adapter = commAdapter

        //子View点击事件
        setItemChildClick(holder.itemView.findViewById<View>(R.id.tv_qxdd), position)
        // Every action button is registered with the current position, whether shown or not.
        // Hidden buttons simply cannot be tapped.
        setItemChildClick(holder.itemView.findViewById<View>(R.id.tv_ljzf), position)
        setItemChildClick(holder.itemView.findViewById<View>(R.id.tv_ljsd), position)
        setItemChildClick(holder.itemView.findViewById<View>(R.id.tv_wytk), position)
        setItemChildClick(holder.itemView.findViewById<View>(R.id.tv_ljsd1), position)
        setItemChildClick(holder.itemView.findViewById<View>(R.id.tv_wytk1), position)
        setItemChildClick(holder.itemView.findViewById<View>(R.id.tv_wytk2), position)
        setItemChildClick(holder.itemView.findViewById<View>(R.id.tv_qrsh), position)
        setItemChildClick(holder.itemView.findViewById<View>(R.id.tv_ckwl), position)
        setItemChildClick(holder.itemView.findViewById<View>(R.id.tv_ckwl1), position)
    }
}
