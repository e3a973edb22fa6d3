/*
 * API subscriber that, when a string response arrives, shows a success toast and hides the layout
 * containing the view it was built with.
 */
package com.galtatra.puhuiyouping.module.me.ui.order

import android.view.View
import android.view.ViewGroup

import cn.jx.android.net.APISubscriber
import cn.jx.android.util.UiUtil

/**
 * 操作成功后隐藏按钮所在的布局
 */
class ReceiveSubscriber(private val v: View) : APISubscriber<String>() {
    override fun onNext(t: String) {
        UiUtil.showToast("操作成功!")
        (v.parent as ViewGroup).visibility = View.GONE
    }
}
