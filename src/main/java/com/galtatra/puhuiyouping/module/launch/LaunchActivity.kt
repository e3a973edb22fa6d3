package com.galtatra.puhuiyouping.module.launch

import android.app.Activity
import android.os.Bundle

import cn.jx.android.router.JXRouter
import cn.galtatra.puhuiyouping.api.user.IUserProvider

import com.galtatra.puhuiyouping.module.base.comm.UserHelper

/**
 * 启动页：已登录进入主页，否则进入登录页
 */
class LaunchActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val userProvider = JXRouter.getInstance().navigation(IUserProvider::class.java)
        // A null user, a null token and an empty token all count as logged out.
        if (UserHelper.getInstance().user?.token.isNullOrEmpty()) {
            userProvider.startToLogin(this, null)
        } else {
            userProvider.startToMain(this, null)
        }
        // Finished at once, so going back from the next page does not return here.
        finish()
    }
}
