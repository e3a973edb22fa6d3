/*
 * Confirms a cart deletion: it closes the dialog and passes the joined cart ids to the activity's
 * cart model. On success it only redraws the adapter; on error it puts previousData back into the
 * adapter.
 */
package com.galtatra.puhuiyouping.module.home.ui

import android.content.DialogInterface
import android.util.Log

import cn.jx.android.net.APISubscriber

import com.galtatra.puhuiyouping.module.home.bean.Order

import java.lang.StringBuffer

class CartDeleteConfirmListener(val activity: ShopCartActivity, val cartIds: StringBuffer, val previousData: MutableList<Order>?) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // The dialog is force-unwrapped, so a null dialog throws before any delete request is
        // sent.
        dialog!!.dismiss()
        activity.shopCartModel.cartdel(cartIds.toString(), object : APISubscriber<String>() {
            override fun onNext(t: String) {
                activity.mAdapter.notifyDataSetChanged()
            }

            override fun onError(errorCode: Int, errorMsg: String?, th: Throwable?) {
                super.onError(errorCode, errorMsg, th)
                Log.d(activity.TAG, "onNext: 2$previousData")
                activity.mAdapter.setNewData(previousData)
            }
        })
    }
}
