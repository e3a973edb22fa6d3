/*
 * Holds the logged-in user as one app-wide instance. The user property is backed by a companion
 * field. It is loaded from preferences under PrefKey.APP_USER on first read and written back on
 * every set, so the user outlives restarts. userLoginOut sends the app to the login screen through
 * the router's user provider.
 */
package com.galtatra.puhuiyouping.module.base.comm

import android.content.Context

import cn.jx.android.base.BaseApplication
import cn.jx.android.router.JXRouter
import cn.jx.android.util.PreferenceUtil
import cn.galtatra.puhuiyouping.api.user.IUserProvider

import com.galtatra.puhuiyouping.module.base.bean.User
import com.galtatra.puhuiyouping.module.base.cons.PrefKey

class UserHelper  {

    private val TAG = this.javaClass.name

    /**
     * Holder object, so the shared instance is created the first time getInstance is called.
     */
    private object UserHelperInstance {
        private val instance: UserHelper = UserHelper()
        fun getInstance(): UserHelper {
            return UserHelperInstance.instance
        }
    }


    var user: User? get() {
        // While the cached user is null, each read retries the preference lookup. If nothing is
        // stored, the result stays null.
        if (UserHelper.user == null) {
            UserHelper.user = PreferenceUtil.getEntity(BaseApplication.getInstance(), PrefKey.APP_USER, User::class.java)
        }
        return UserHelper.user
    }

    set(user) {
        UserHelper.user = user
        PreferenceUtil.setEntity(BaseApplication.getInstance(), PrefKey.APP_USER, UserHelper.user)
    }

    var isUserInit:Boolean = false
    /**
     * 返回登录页面
     */
    fun userLoginOut(context: Context?) {
        JXRouter.getInstance().navigation(IUserProvider::class.java).startToLogin(context, null)
    }

    fun userLogin(context: Context?) {

    }


    companion object {
        fun getInstance():UserHelper {
            return UserHelperInstance.getInstance()
        }
        private var user : User? = null
    }
}
