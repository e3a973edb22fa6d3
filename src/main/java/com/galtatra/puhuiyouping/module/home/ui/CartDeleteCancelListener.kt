package com.galtatra.puhuiyouping.module.home.ui

import android.content.DialogInterface

import com.galtatra.puhuiyouping.module.home.bean.Order

class CartDeleteCancelListener(val activity: ShopCartActivity, val previousData: MutableList<Order>?) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog!!.dismiss()
        // Puts previousData back as a new copy; null empties the list.
        activity.mAdapter.setNewData(previousData)
    }
}
