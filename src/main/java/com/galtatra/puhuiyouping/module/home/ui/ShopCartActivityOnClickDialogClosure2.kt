package com.galtatra.puhuiyouping.module.home.ui

import android.content.DialogInterface

class ShopCartActivityOnClickDialogClosure2 : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, which: Int) {
        di!!.dismiss()
    }
}
