/*
 * A routed IUserProvider that opens the user screens. Each method builds an explicit intent,
 * copies the optional Bundle into it and starts it with the given context. startToLogin first
 * resets the stored user and the push binding, then clears the task. startToMain first has
 * JXActivityManager clean up other activities.
 */
package com.galtatra.puhuiyouping.module.user

import android.content.Context
import android.content.Intent
import android.os.Bundle

import cn.jx.android.base.manager.JXActivityManager
import cn.jx.android.router.annotation.JXRoute
import cn.jx.android.util.PreferenceUtil
import cn.galtatra.puhuiyouping.api.user.IUserProvider

import com.galtatra.puhuiyouping.module.base.bean.User
import com.galtatra.puhuiyouping.module.base.comm.UserHelper
import com.galtatra.puhuiyouping.module.base.cons.PrefKey
import com.galtatra.puhuiyouping.module.main.ui.MainActivity
import com.galtatra.puhuiyouping.module.push.PushManager
import com.galtatra.puhuiyouping.module.user.ui.BindModileActivity
import com.galtatra.puhuiyouping.module.user.ui.ChangePwdActivity
import com.galtatra.puhuiyouping.module.user.ui.LoginActivity

@JXRoute
class UserProvider : IUserProvider {
    override fun changePwd(context: Context?, value: Bundle?) {
        val intent = Intent( context,
                ChangePwdActivity::class.java)
        if(value!=null){
            intent.putExtras(value)
        }
        // A null context fails here with a NullPointerException, after the intent has been built.
        context!!.startActivity(intent)
    }

    override fun bindModile(context: Context?, value: Bundle?) {
        val intent = Intent( context,
                BindModileActivity::class.java)
        if(value!=null){
            intent.putExtras(value)
        }
        context!!.startActivity(intent)

    }
    /**
     * 跳转到登录页面
     */
    override fun startToLogin(context: Context?, value: Bundle?) {
        // Replaces the stored user with a fresh User before the login screen opens.
        UserHelper.getInstance().user = User().apply {  }
        //清除推送信息
        PushManager.getInstance().bindPushDevice(null)
        // NEW_TASK together with CLEAR_TASK drops the whole back stack, so login becomes the only
        // activity, and lets a non-activity context start it.
        val intent = Intent( context,
                LoginActivity::class.java)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        if(value!=null){
            intent.putExtras(value)
        }

        // This is put after the Bundle extras, so the saved account, or an empty string when none
        // is stored, overrides any caller value under the same key.
        intent.putExtra("fkoeajpogijaegjawmefma", PreferenceUtil.getString(context, PrefKey.APP_USER_ACCOUNT,""))
        context!!.startActivity(intent)
    }

    /**
     * 跳转到主页面
     */
    override fun startToMain(context: Context?, value: Bundle?) {
        JXActivityManager.getInstance().finishNotSpecifiedActivity(MainActivity::class.java)
        val intent = Intent( context,
                MainActivity::class.java)
        if(value!=null){
            intent.putExtras(value)
        }
        context!!.startActivity(intent)
    }
}
