/*
 * Builds and shows a dropdown list of strings just below an anchor view, one row per string. The
 * RecyclerView adapter binds each row, and its click listener forwards clicks to the caller's
 * listener before closing the window. The caller's dismiss listener is attached to the window. The
 * window is returned already showing, so the caller can keep it and dismiss it early.
 */
package com.galtatra.puhuiyouping.module.base.comm

import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.PopupWindow

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.jx.android.widget.recyclerview.BaseRecyclerAdapter
import cn.jx.android.widget.recyclerview.BaseViewHolder

import com.galtatra.puhuiyouping.module.base.R

class PopWindowHelper {
    companion object {
        fun showSelectWindow(anchorView: View, datas: List<String>,
                             onItemClickListener: AdapterView.OnItemClickListener,
                             onDismissListener: PopupWindow.OnDismissListener): PopupWindow {
            val popupWindow = PopupWindow()
            val contentView = LayoutInflater.from(anchorView.context).inflate(R.layout.window_ac_select, null)
            // Each string goes into the title view, and the divider is hidden only on the last
            // row. With three items, rows 0 and 1 show a line and row 2 does not.
            val recyclerAdapter = object : BaseRecyclerAdapter<String>(R.layout.item_ac_window_ac_select, datas) {
                override fun onBindHolder(holder: BaseViewHolder, data: String?, position: Int) {
                    holder.setText(R.id.tv_item_selectwindow_title, data)
                    val line = holder.itemView.findViewById<View>(R.id.view_item_selectwindow_line)
                    line.visibility = if (position == getItemCount() - 1) View.GONE else View.VISIBLE
                }
            }
            // Wraps the caller's listener so the window closes right after the caller handles the
            // click. Dismissing also fires the onDismissListener set below.
            recyclerAdapter.onItemClickListener = object : AdapterView.OnItemClickListener {
                override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    onItemClickListener.onItemClick(parent, view, position, id)
                    popupWindow.dismiss()
                }
            }
            val mRecyclerView = contentView.findViewById<RecyclerView>(R.id.rc_selectwindow)
            mRecyclerView.layoutManager = LinearLayoutManager(anchorView.context)
            mRecyclerView.adapter = recyclerAdapter
            popupWindow.contentView = contentView
            popupWindow.isFocusable = true
            popupWindow.isTouchable = true
            // 设置可以让popupWindow外部可点击
            popupWindow.isOutsideTouchable = true
            // A background drawable is set so that touches outside the window can close it; color
            // 0 keeps that background transparent.
            popupWindow.setBackgroundDrawable(ColorDrawable(0))
            // 设置宽度
            popupWindow.width = ViewGroup.LayoutParams.WRAP_CONTENT
            // This later assignment wins, so the popup is as wide as the anchor at call time. An
            // anchor that has not been laid out yet has width 0.
            popupWindow.width = anchorView.width
            popupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
            popupWindow.setOnDismissListener(onDismissListener)
            // Shows the window directly under the anchor, aligned to its left edge.
            popupWindow.showAsDropDown(anchorView)
            return popupWindow
        }
    }
}
