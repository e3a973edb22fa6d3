/*
 * Dialog click handler that closes the dialog and asks the activity's order model to delete its
 * current order; on success it shows a toast and hides the clicked view's parent layout.
 */
package com.galtatra.puhuiyouping.module.me.ui.order

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup

import cn.jx.android.net.APISubscriber
import cn.jx.android.util.UiUtil

/**
 * 取消订单监听器
 */
class CancelOrderListener(private val activity: OrderInfoActivity, private val v: View) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog!!.dismiss()
        // activity.order must already be set when the button is clicked, because it is
        // force-unwrapped here.
        activity.orderModel.del_order(activity.order!!.order_id, object : APISubscriber<String>() {
            override fun onNext(t: String) {
                UiUtil.showToast("订单已取消!")
                (v.parent as ViewGroup).visibility = View.GONE
            }
        })
    }
}
