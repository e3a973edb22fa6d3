/*
 * Implements IHomeProvider, marked @JXRoute, supplying the home fragment and opening
 * PayTipsActitity with any extras the caller provides.
 */
package com.galtatra.puhuiyouping.module.home

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import cn.jx.android.router.annotation.JXRoute
import cn.galtatra.puhuiyouping.api.home.IHomeProvider

import com.galtatra.puhuiyouping.module.home.ui.HomeFragment
import com.galtatra.puhuiyouping.module.home.ui.PayTipsActitity

@JXRoute
class HomeProvider : IHomeProvider {
    override fun getHomeFragment(): Fragment {
        return HomeFragment.getInstance("")
    }

    /**
     * Copies the bundle into the intent only when it is non-null. A null context fails with a
     * NullPointerException at the !! before any activity starts.
     */
    override fun startPayTip(context: Context?, value: Bundle?) {
        val intent = Intent(context, PayTipsActitity::class.java)
        value?.let {
            intent.putExtras(value)
        }
        context!!.startActivity(intent)
    }
}
