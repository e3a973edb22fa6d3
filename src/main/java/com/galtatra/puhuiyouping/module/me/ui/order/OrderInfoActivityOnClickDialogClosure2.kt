package com.galtatra.puhuiyouping.module.me.ui.order

import android.content.DialogInterface

/**
 * 取消弹窗监听器
 */
class OrderInfoActivityOnClickDialogClosure2 : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, which: Int) {
        di!!.dismiss()
    }
}
