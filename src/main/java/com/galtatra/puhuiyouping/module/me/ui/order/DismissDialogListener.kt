package com.galtatra.puhuiyouping.module.me.ui.order

import android.content.DialogInterface

/**
 * 取消弹窗监听器
 */
class DismissDialogListener : DialogInterface.OnClickListener {
    /**
     * For a button that only closes the dialog; dialog must not be null.
     */
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog!!.dismiss()
    }
}
