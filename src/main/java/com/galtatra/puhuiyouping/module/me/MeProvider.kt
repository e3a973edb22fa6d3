/*
 * Lets other modules get the "me" screen fragment and open the address and order screens through
 * the IMeProvider contract, without referring to those activities directly. Each start method
 * builds an explicit Intent for one activity. When the caller passes a Bundle, its entries are
 * copied into the Intent as extras. The Intent is then launched from the given context.
 */
package com.galtatra.puhuiyouping.module.me

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import cn.jx.android.router.annotation.JXRoute
import cn.galtatra.puhuiyouping.api.me.IMeProvider

import com.galtatra.puhuiyouping.module.me.ui.MeFragment
import com.galtatra.puhuiyouping.module.me.ui.address.AddressActivity
import com.galtatra.puhuiyouping.module.me.ui.order.OrderInfoActivity
import com.galtatra.puhuiyouping.module.me.ui.order.OrderListActivity
import com.galtatra.puhuiyouping.module.me.ui.order.RefundActivity

@JXRoute
class MeProvider : IMeProvider {

    override fun getMeFragment(): Fragment {
        return MeFragment.getInstance("")
    }

    /**
     * Takes an Activity because it uses startActivityForResult, so the result comes back to that
     * activity with requestCode. A null context throws at the !! only after the Intent is built.
     */
    override fun startAddress(context: Activity?, value: Bundle?, requestCode: Int) {
        val intent = Intent(context, AddressActivity::class.java)
        if (value != null) {
            intent.putExtras(value)
        }
        context!!.startActivityForResult(intent, requestCode)
    }

    override fun startOrderList(context: Context?, value: Bundle?) {
        val intent = Intent(context, OrderListActivity::class.java)
        if (value != null) {
            intent.putExtras(value)
        }
        context!!.startActivity(intent)
    }

    override fun startOrderRefund(context: Context?, value: Bundle?) {
        val intent = Intent(context, RefundActivity::class.java)
        if (value != null) {
            intent.putExtras(value)
        }
        context!!.startActivity(intent)
    }

    override fun startOrderInfo(context: Context?, value: Bundle?) {
        val intent = Intent(context, OrderInfoActivity::class.java)
        if (value != null) {
            intent.putExtras(value)
        }
        context!!.startActivity(intent)
    }
}
