/*
 * Shows shop orders, each row holding a checkbox and a nested OrderCommAdapter list of that shop's
 * goods, and keeps shop and goods selection flags consistent. Ticking a shop copies its flag to
 * every goods item. Ticking a goods item sets the shop flag true only when all its goods are
 * selected. Both paths call notifyDataItemChanged, which rebinds the row and reports through
 * selectDataChange whether every shop is selected. When type is 0, checkboxes and the in_zj
 * control show; otherwise goods rows show a quantity label instead.
 */
package com.galtatra.puhuiyouping.module.home.adapter

import android.content.Intent
import android.view.View
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.jx.android.loader.ImgLoader
import cn.jx.android.util.DataChangeObserver
import cn.jx.android.util.DecimalUtil
import cn.jx.android.util.StringUtil
import cn.jx.android.widget.recyclerview.BaseRecyclerAdapter
import cn.jx.android.widget.recyclerview.BaseViewHolder

import com.galtatra.puhuiyouping.module.home.R
import com.galtatra.puhuiyouping.module.home.bean.Comy
import com.galtatra.puhuiyouping.module.home.bean.Order
import com.galtatra.puhuiyouping.module.home.ui.CommInfoActivity
import com.galtatra.puhuiyouping.module.home.util.FuncUtil

class OrderAdapter : BaseRecyclerAdapter<Order>(R.layout.ph_item_shop_order) {
    /**
     * Must be set before any selection tap, because notifyDataItemChanged dereferences it with !!.
     */
    var selectDataChange: DataChangeObserver<Boolean>? = null
    var type = 0
    var sumDataChange: DataChangeObserver<View>? = null

    /**
     * Reports false at the first unselected shop, otherwise true. An empty list reports true.
     * Example: flags [true, false, true] report false after checking index 1.
     */
    fun notifyDataItemChanged(position: Int) {
        notifyItemChanged(position)
        val last = data.size - 1
        if (last >= 0) {
            for (i in 0..last) {
                if (!data[i].isSelect) {
                    selectDataChange!!.onDataChanged(false)
                    return
                }
                if (i == last) {
                    break
                }
            }
        }
        selectDataChange!!.onDataChanged(true)
    }

    override fun onBindHolder(holder: BaseViewHolder, item: Order?, position: Int) {
        val shopHead = holder.itemView.findViewById<ImageView>(R.id.ic_head)
        ImgLoader.loadImg(shopHead, item!!.shop_head, 0)

        holder.setText(R.id.tv_title, item.shop_name)
            .setText(R.id.tv_des, item.shop_profiles)

        val rb = holder.itemView.findViewById<CheckBox>(R.id.rb_select)
        rb.visibility = if (type == 0) View.VISIBLE else View.GONE
        rb.setChecked(item.isSelect)
        val rv = holder.itemView.findViewById<RecyclerView>(R.id.rv_item_order_comms)
        // A new layout manager and nested adapter are built on every bind, so a recycled row never
        // keeps the previous order's goods.
        rv.layoutManager = LinearLayoutManager(rv.context)
        val adapter = OrderCommAdapter()
        adapter.setNewData(item.goods_list)
        rv.adapter = adapter

        // This handler captures item and position from this bind. It flips the shop flag, pushes
        // it to every goods item, then rebinds the row so the nested list is rebuilt with those
        // flags.
        rb!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                item.isSelect = !item.isSelect
                val max = item.goods_list!!.size - 1
                if (max >= 0) {
                    for (i in 0..max) {
                        item.goods_list!![i].isSelect = item.isSelect
                        if (i == max) {
                            break
                        }
                    }
                }
                notifyDataItemChanged(position)
            }
        })

        // Receives the nested checkbox clicks registered through setItemChildClick. It toggles the
        // tapped goods item, then makes the shop flag true only if no goods item is unselected.
        // Example: [true, true] gives true and [true, false] gives false; an empty list gives
        // true.
        adapter.setOnItemChildClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, childPosition: Int, id: Long) {
                if (view != null && view.id == R.id.rb_select) {
                    adapter.data[childPosition].isSelect = !adapter.data[childPosition].isSelect
                    item.isSelect = true
                    val last = item.goods_list!!.size - 1
                    if (last >= 0) {
                        for (i in 0..last) {
                            if (!item.goods_list!![i].isSelect) {
                                item.isSelect = false
                                break
                            }
                            if (i == last) {
                                break
                            }
                        }
                    }
                    notifyDataItemChanged(position)

                }
            }
        })
    }


    /**
     * It is inner so it can read the outer type and sumDataChange, keeping nested rows in the same
     * mode as their shop.
     */
    inner class OrderCommAdapter : BaseRecyclerAdapter<Comy>(R.layout.ph_item_shop_order_comm) {

        override fun onBindHolder(holder: BaseViewHolder, item: Comy?, position: Int) {
            val rb = holder.itemView.findViewById<CheckBox>(R.id.rb_select)
            rb.visibility = if (type == 0) View.VISIBLE else View.GONE
            val inZJ = holder.itemView.findViewById<View>(R.id.in_zj)
            inZJ.visibility = if (type == 0) View.VISIBLE else View.GONE
            val tvCount = holder.itemView.findViewById<View>(R.id.tv_item_ordercomm_count)
            tvCount.visibility = if (type == 0) View.GONE else View.VISIBLE
            val goodsImg = holder.itemView.findViewById<ImageView>(R.id.iv_item_ordercomm_img)
            ImgLoader.loadImg(goodsImg, item!!.goods_image, 0)
            rb!!.setChecked(item.isSelect)
            holder.setText(R.id.tv_item_ordercomm_name, item.goods_name)
                .setText(R.id.tv_item_ordercomm_attrs, if (StringUtil.isEmpty(item.goods_label)) "" else String.format("规格：%s", item.goods_label))
                .setText(R.id.tv_item_ordercomm_count, String.format("X%S", item.goods_num))
                .setText(R.id.tv_item_ordercomm_price, DecimalUtil.getTwoScaleValue(item.price!!.toFloat() * item.goods_num!!.toInt()))
                .setText(R.id.edt_count, item.goods_num)
            setItemChildClick(rb, position)

            // The tag puts the bound Comy on the row view, which is passed to FuncUtil.countCZ
            // with stock_num and sumDataChange.
            holder.itemView.tag = item
            FuncUtil.countCZ(holder.itemView, item.stock_num!!, sumDataChange)

            // This listener is created once per nested adapter and opens the detail screen for
            // that adapter's goods at the tapped position.
            if (mOnItemClickListener == null) {
                mOnItemClickListener = object : AdapterView.OnItemClickListener {
                    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                        val intent = Intent(view!!.context, CommInfoActivity::class.java)
                        intent.putExtra("KEY_COMY_ID", data[position].goods_id)
                        view.context.startActivity(intent)
                    }
                }
            }
        }
    }

}
