/*
 * Binds a Comy list into product rows and opens CommInfoActivity for the tapped row's goods_id.
 * The type field decides whether the secondary label is a struck-through market price or a sales
 * count.
 */
package com.galtatra.puhuiyouping.module.home.adapter

import android.content.Intent
import android.graphics.Paint
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.TextView

import cn.jx.android.loader.ImgLoader
import cn.jx.android.widget.recyclerview.BaseRecyclerAdapter
import cn.jx.android.widget.recyclerview.BaseViewHolder

import com.galtatra.puhuiyouping.module.home.R
import com.galtatra.puhuiyouping.module.home.bean.Comy
import com.galtatra.puhuiyouping.module.home.ui.CommInfoActivity

class CommAdapter : BaseRecyclerAdapter<Comy>(R.layout.ph_item_comm) {
    /**
     * Only 0 selects the market-price layout. Null or any other value puts sales into the
     * pre-price label and hides the separate count label.
     */
    var type: Int? = 0

    override fun onBindHolder(holder: BaseViewHolder, item: Comy?, position: Int) {

        holder.setText(R.id.tv_item_comm_name, item!!.goods_name)
            .setText(R.id.tv_item_comm_price, item.price)
            .setText(R.id.tv_item_comm_pre_price, if (type == null || type != 0) String.format("销量 %s", item.sales) else String.format("¥%s", item.market_price))//市场价字段
            .setText(R.id.tv_item_comm_count, String.format("销量 %s", item.sales))//销量

        val goodsImg = holder.itemView.findViewById<ImageView>(R.id.iv_item_comm_img)
        ImgLoader.loadImg(goodsImg, item.imgs, 0)
        // Flags are assigned, not OR-ed, so setting 0 clears a strike left on a recycled view by
        // an earlier type-0 bind.
        holder.itemView.findViewById<TextView>(R.id.tv_item_comm_pre_price).paint.flags = if (type == null || type != 0) 0 else Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
        holder.itemView.findViewById<TextView>(R.id.tv_item_comm_count).visibility = if (type == null || type != 0) View.GONE else View.VISIBLE

        // The listener is created on the first bind only. It reads data[position] when tapped, so
        // it follows the list's current contents rather than this bound item.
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
