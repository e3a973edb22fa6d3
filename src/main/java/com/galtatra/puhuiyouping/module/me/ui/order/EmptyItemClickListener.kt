/*
 * Item click listener whose handler does nothing, so item taps on an adapter view using it have no
 * effect.
 */
package com.galtatra.puhuiyouping.module.me.ui.order

import android.view.View
import android.widget.AdapterView

/**
 * 空的条目点击监听
 */
class EmptyItemClickListener : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

    }
}
