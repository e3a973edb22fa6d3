package com.galtatra.puhuiyouping.module.home.ui

import android.content.DialogInterface
import android.util.Log

import cn.jx.android.net.APISubscriber

import com.galtatra.puhuiyouping.module.home.bean.Order

import java.lang.StringBuffer

class ShopCartActivityOnClickDialogClosure(val activity: ShopCartActivity, val idStr: StringBuffer, val newData: MutableList<Order>?) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, which: Int) {
        di!!.dismiss()
        activity.shopCartModel.cartdel(idStr.toString(), object : APISubscriber<String>() {
            override fun onNext(t: String) {
                activity.mAdapter.notifyDataSetChanged()
            }

            override fun onError(errorCode: Int, errorMsg: String?, th: Throwable?) {
                super.onError(errorCode, errorMsg, th)
                Log.d(activity.TAG, "onNext: 2$newData")
                activity.mAdapter.setNewData(newData)
            }
        })
    }
}
