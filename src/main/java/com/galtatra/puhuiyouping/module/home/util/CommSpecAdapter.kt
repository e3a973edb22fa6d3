/*
 * Shows a product's spec groups, one row each with a title and a flow-wrapped list of values
 * driven by a nested adapter. Each row keeps its chosen index in its own AtomicInteger, starting
 * at 0. The chosen value is highlighted, and its image (or the product's imgs when it has none) is
 * shown in iv_img and written to dataMap key 3. Tapping an unchosen value records its id and name
 * under the row index and requests the matching SKU from shopCartModel.
 */
package com.galtatra.puhuiyouping.module.home.util

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import java.util.concurrent.atomic.AtomicInteger

import cn.jx.android.loader.ImgLoader
import cn.jx.android.util.StringUtil
import cn.jx.android.widget.recyclerview.BaseRecyclerAdapter
import cn.jx.android.widget.recyclerview.BaseViewHolder
import cn.jx.android.widget.recyclerview.FlowLayoutManager

import com.galtatra.puhuiyouping.module.home.R
import com.galtatra.puhuiyouping.module.home.bean.ComyInfo
import com.galtatra.puhuiyouping.module.home.bean.ComyInfo.Comy_Spec
import com.galtatra.puhuiyouping.module.home.vm.ShopCartModel

/**
 * dataMap, skuMap and profileMap are written in place, so the caller's own maps see every change;
 * skuMap and profileMap are keyed by spec row index.
 */
class CommSpecAdapter(
    private val mContext: Context,
    private val iv_img: ImageView,
    private val mComyInfo: ComyInfo,
    val dataMap: HashMap<Int, String>,
    val skuMap: HashMap<Int, String>,
    val profileMap: HashMap<Int, String>,
    val btnSure: TextView,
    private val shopCartModel: ShopCartModel?,
    val tvPrice: TextView,
    val contentView: View,
    private val rv_sx: RecyclerView,
    layoutId: Int, list: MutableList<Comy_Spec.Comm_Spec_Data>?
) : BaseRecyclerAdapter<Comy_Spec.Comm_Spec_Data>(layoutId, list) {
    override fun onBindHolder(
        rowHolder: BaseViewHolder,
        data: Comy_Spec.Comm_Spec_Data?,
        rowPosition: Int
    ) {
        rowHolder.itemView.findViewById<TextView>(R.id.tv_title).text = data!!.k
        val rv_gg: RecyclerView = rowHolder.itemView.findViewById(R.id.rv_gg)
        // Created anew on each bind of the row, so a rebound row starts with its first value
        // chosen; the nested adapter, the click listener and SpecItemClickBinder all share it.
        val selectPosition = AtomicInteger(0)
        val mAdapter =
            object :
                BaseRecyclerAdapter<Comy_Spec.Comm_Spec_Data.Comm_Spec_Data_List>(
                    R.layout.ph_item_comminfo_gg,
                    data.v
                ) {
                override fun onBindHolder(
                    holder: BaseViewHolder,
                    data: Comy_Spec.Comm_Spec_Data.Comm_Spec_Data_List?,
                    position: Int
                ) {
                    val tv_title = holder.itemView.findViewById<TextView>(R.id.tv_title)
                    tv_title.text = data!!.name
                    // Only the chosen value writes dataMap key 3, so the key holds the image of
                    // whichever chosen value was bound last; mComyInfo.imgs must be non-null when
                    // that value has no imgUrl.
                    if (selectPosition.get() == position) {
                        tv_title.setTextColor(Color.WHITE)
                        tv_title.setBackgroundResource(R.drawable.bg_btn_login_sure)
                        // 预览图与记下的图片都取选中的规格值
                        if (StringUtil.isEmpty(data.imgUrl)) {
                            ImgLoader.loadImg(iv_img, mComyInfo.imgs, 0)
                            dataMap.put(3, mComyInfo.imgs!!)
                        } else {
                            ImgLoader.loadImg(iv_img, data.imgUrl, 0)
                            dataMap.put(3, data.imgUrl!!)
                        }
                    } else {
                        tv_title.setTextColor(
                            ContextCompat.getColor(
                                mContext,
                                R.color.text_dark_6
                            )
                        )
                        tv_title.setBackgroundResource(R.drawable.ph_bg_item_search_history)
                    }
                }
            }
        mAdapter.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Tapping the value already chosen makes no request and changes no map.
                if (selectPosition.get() == position) {
                    return
                }
                // Keyed by row, so a new choice in the same row replaces that row's id and name.
                skuMap.put(rowPosition, mAdapter.getData().get(position).id!!)
                profileMap.put(rowPosition, mAdapter.getData().get(position).name!!)
                // comma-joined sku ids, ordered by spec row
                val sb = StringBuffer()
                // Expects rows 0 through size-1 to all be present; for example, {0:12, 1:34}
                // builds 12,34, and the trailing comma is then cut.
                for (i in 0..skuMap.size.minus(1)) {
                    sb.append(skuMap.get(i)).append(",")

                }
                sb.delete(sb.length.minus(1), sb.length)
                // Nothing in this adapter enables the button again.
                btnSure.isEnabled = false
                // shopCartModel must be non-null; the tapped position is passed on while
                // selectPosition still holds the previous choice.
                shopCartModel!!.get_goodssku(
                    mComyInfo.goods_id,
                    sb.toString(),
                    PickedSkuSubscriber(SpecItemClickBinder(this@CommSpecAdapter, mAdapter, selectPosition), position)
                )

            }
        })
        rv_gg.layoutManager = FlowLayoutManager(mContext, 5, 5);
        rv_gg.adapter = mAdapter;
        // Runs on every row bind and turns off nested scrolling for the outer list.
        rv_sx.isNestedScrollingEnabled = false

    }

}
