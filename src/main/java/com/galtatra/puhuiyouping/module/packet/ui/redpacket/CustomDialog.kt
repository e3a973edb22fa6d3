package com.galtatra.puhuiyouping.module.packet.ui.redpacket

import android.app.Dialog
import android.content.Context
import android.view.View

/**
 * 以传入的View为内容的对话框
 */
class CustomDialog(context: Context?, view: View?, themeResId: Int) : Dialog(context!!, themeResId) {
    init {
        // context and view must not be null; both are asserted with !!.
        setContentView(view!!)
    }
}
