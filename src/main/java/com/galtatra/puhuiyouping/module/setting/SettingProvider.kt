/*
 * Routing entry point that opens SettingActivity when another module asks for the settings screen.
 */
package com.galtatra.puhuiyouping.module.setting

import android.content.Context
import android.content.Intent
import android.os.Bundle

import cn.jx.android.router.annotation.JXRoute
import cn.galtatra.puhuiyouping.api.setting.ISettingProvider

import com.galtatra.puhuiyouping.module.setting.ui.SettingActivity

@JXRoute
class SettingProvider  : ISettingProvider {
    /**
     * The Bundle is not used, and a null context makes the call do nothing.
     */
    override fun startToSetting(context: Context?,value: Bundle?) {
        var intent = Intent(context, SettingActivity::class.java)
        context?.startActivity(intent)
    }

}
