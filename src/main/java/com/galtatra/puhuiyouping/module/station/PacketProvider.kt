/*
 * Registered through @JXRoute, this class gives IPacketProvider callers a PacketFragment.
 */
package com.galtatra.puhuiyouping.module.station

import android.content.Context

import androidx.fragment.app.Fragment

import cn.jx.android.router.annotation.JXRoute
import cn.galtatra.puhuiyouping.api.packet.IPacketProvider

import com.galtatra.puhuiyouping.module.packet.ui.PacketFragment

/**
 * 红包
 */
@JXRoute
class PacketProvider : IPacketProvider {

    override fun toCollectStation(context: Context) {
      
    }

    override fun getPacketFragment(): Fragment {
        // Passes an empty string to PacketFragment.getInstance on every call.
        return PacketFragment.getInstance("")
    }
}
