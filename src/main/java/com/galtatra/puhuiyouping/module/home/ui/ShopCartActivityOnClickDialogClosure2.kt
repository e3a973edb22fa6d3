package com.galtatra.puhuiyouping.module.home.ui

import android.content.DialogInterface

import com.galtatra.puhuiyouping.module.home.bean.Order

class ShopCartActivityOnClickDialogClosure2(val activity: ShopCartActivity, val newData: MutableList<Order>?) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, which: Int) {
        di!!.dismiss()
        activity.mAdapter.setNewData(newData)
    }
}
