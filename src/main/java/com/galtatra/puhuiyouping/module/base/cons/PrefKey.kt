/*
 * Keys used for stored preferences and one-time dialog flags. UserHelper stores the user under
 * APP_USER.
 */
package com.galtatra.puhuiyouping.module.base.cons

object PrefKey {
    const val APP_USER: String = "cn.cw.integralsdk.touch.drag.z"
    const val APP_USER_ACCOUNT: String ="fkoeajpogijaegjawmefma"  //存储用户名

    const val DIALOG_SHOW_PROTOCOL: String ="dialog_show_protocol"
}
