package com.galtatra.puhuiyouping

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import android.widget.CheckBox
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import cn.jx.android.dilaog.AppDialog
import cn.jx.android.util.PreferenceUtil
import com.alibaba.fastjson.JSONObject
import com.galtatra.puhuiyouping.module.base.bean.User
import com.galtatra.puhuiyouping.module.base.comm.UserHelper
import com.galtatra.puhuiyouping.module.base.cons.PrefKey
import com.galtatra.puhuiyouping.module.main.ui.MainActivity
import com.galtatra.puhuiyouping.module.me.ui.MeFragment
import com.galtatra.puhuiyouping.module.push.PushManager
import com.galtatra.puhuiyouping.module.setting.ui.SettingActivity
import com.galtatra.puhuiyouping.module.user.ui.BindModileActivity
import com.galtatra.puhuiyouping.module.user.ui.ChangePwdActivity
import com.galtatra.puhuiyouping.module.user.ui.LoginActivity
import com.galtatra.puhuiyouping.module.user.ui.RegistActivity
import com.umeng.socialize.UMShareAPI
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class SignInTest : AppTest() {

    private val app get() = RuntimeEnvironment.getApplication()
    private val phone = "13800138000"
    private val newPhone = "13900139000"

    /** 点“获取验证码”，等服务器发出该类型的验证码 */
    private fun Activity.getCode(mobile: String, type: Int): String {
        text(R.id.edt_login_account, mobile)
        click(R.id.btn_login_smsCode)
        await("sms code") { server.smsCode(mobile, type) != null }
        // The tests use type 1 for login, 2 for register, 3 for a forgotten password and 5 for
        // binding.
        return server.smsCode(mobile, type)
    }

    /** 正在显示、含有该文字的 AppDialog，点它的确认键 */
    private fun confirmDialog(message: String) {
        // Only showing AppDialogs containing the text are considered, and the last one is the most
        // recently shown. Throws if there is none.
        val dialog = ShadowDialog.getShownDialogs().last { it is AppDialog && it.isShowing && message in it.window!!.decorView.texts() }
        dialog.findViewById<View>(R.id.confirm_btn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun savedUser(): User? = PreferenceUtil.getEntity(app, PrefKey.APP_USER, User::class.java)

    /** “我的”页上的文字（“红包”页也有同名 id） */
    private fun MainActivity.meText(id: Int): String =
        supportFragmentManager.fragments.first { it is MeFragment }.requireView().findViewById<TextView>(id).text.toString()

    /**
     * Also consumes the queued intent, if there is one.
     */
    private fun noActivityStarted() = assertNull(shadowOf(app).nextStartedActivity)

    @Test
    fun passwordLoginSavesUserAndTokenForLaterRequests() {
        val login = launch()
        login.text(R.id.edt_login_account, phone)
        login.text(R.id.edt_login_pwd, "123456")
        login.click(R.id.btn_login_sure)
        var intent: Intent? = null
        // Read once and kept, since nextStartedActivity hands out each intent only once and this
        // one is started again below.
        await("main") { intent = shadowOf(app).nextStartedActivity; intent != null }
        assertEquals(MainActivity::class.java.name, intent!!.component!!.className)
        assertTrue(login.isFinishing)
        val token = server.user(phone).getString("_token")
        assertEquals(token, UserHelper.getInstance().user!!.token)
        assertEquals(token, savedUser()!!.token)
        assertEquals(phone, PreferenceUtil.getString(app, PrefKey.APP_USER_ACCOUNT, ""))
        // 之后的 user/info 带着 token：“我的”页显示服务器上改过的昵称
        server.user(phone).put("nickname", "新昵称")
        // Robolectric doesn't start the activity by itself, so the intent is launched by hand.
        val main = start(intent!!) as MainActivity
        main.click(R.id.rb_main_me)
        await("user/info") { main.meText(R.id.iv_name) == "新昵称" }
    }

    @Test
    fun passwordLoginMistakesStayOnLogin() {
        val login = launch()
        login.click(R.id.btn_login_sure)
        assertEquals("请输入手机号", toast())
        // Ten digits, one short of a mobile number.
        login.text(R.id.edt_login_account, "1380013800")
        login.click(R.id.btn_login_sure)
        assertEquals("请输入正确的手机号", toast())
        login.text(R.id.edt_login_account, phone)
        login.click(R.id.btn_login_sure)
        assertEquals("请输入密码", toast())
        // Five characters is below the six the check requires.
        login.text(R.id.edt_login_pwd, "12345")
        login.click(R.id.btn_login_sure)
        assertEquals("输入的密码应大于6位数", toast())
        login.text(R.id.edt_login_pwd, "654321")
        login.click(R.id.btn_login_sure)
        awaitToast("密码错误")
        noActivityStarted()
        assertFalse(login.isFinishing)
        // The saved user is still there, only without a token.
        assertNull(savedUser()!!.token)
    }

    @Test
    fun smsCodeLogin() {
        val login = launch()
        login.findViewById<RadioButton>(R.id.rb_login_sms).performClick()
        assertEquals(View.VISIBLE, login.findViewById<View>(R.id.group_login_smscode).visibility)
        // 未注册的号码：服务器的话，按钮不倒计时
        login.text(R.id.edt_login_account, "13700137000")
        login.click(R.id.btn_login_smsCode)
        awaitToast("该手机号未注册")
        assertEquals("获取验证码", login.textOf(R.id.btn_login_smsCode))

        val code = login.getCode(phone, 1)
        await("countdown") { login.textOf(R.id.btn_login_smsCode).matches(Regex("\\d+秒")) }
        // While counting down, the button ignores clicks.
        assertFalse(login.findViewById<View>(R.id.btn_login_smsCode).isClickable)
        login.click(R.id.btn_login_sure)
        assertEquals("请输入验证码", toast())
        // Any code different from the real one.
        login.text(R.id.edt_login_smsCode, if (code == "000000") "111111" else "000000")
        login.click(R.id.btn_login_sure)
        awaitToast("验证码错误")
        noActivityStarted()
        login.text(R.id.edt_login_smsCode, code)
        login.click(R.id.btn_login_sure)
        next(MainActivity::class.java)
        assertEquals(server.user(phone).getString("_token"), savedUser()!!.token)
    }

    @Test
    fun registerThenLogInWithTheNewAccount() {
        val login = launch()
        login.click(R.id.tv_login_regist)
        val reg = next(RegistActivity::class.java)
        val code = reg.getCode(newPhone, 2)
        reg.click(R.id.btn_login_sure)
        assertEquals("请输入验证码", toast())
        reg.text(R.id.edt_login_smsCode, code)
        reg.text(R.id.edt_tradpwd_pwd, "12345")
        reg.text(R.id.edt_tradpwd_surePwd, "12345")
        reg.click(R.id.btn_login_sure)
        assertEquals("请输入6-20位的新密码", toast())
        reg.text(R.id.edt_tradpwd_pwd, "abc123")
        reg.text(R.id.edt_tradpwd_surePwd, "abc124")
        reg.click(R.id.btn_login_sure)
        assertEquals("两次输入密码不一致", toast())
        reg.text(R.id.edt_tradpwd_surePwd, "abc123")
        reg.click(R.id.btn_login_sure)
        assertEquals("请阅读并确认平台协议", toast())
        // None of the refused attempts created an account.
        assertNull(server.user(newPhone))

        reg.click(R.id.ll_login_protocol)
        assertTrue(reg.findViewById<CheckBox>(R.id.cb_login_protocol).isChecked)
        reg.click(R.id.btn_login_sure)
        awaitToast("注册成功，请登录")
        assertTrue(reg.isFinishing)
        // Without an invite code the inviter is stored empty.
        assertEquals("", server.user(newPhone).getString("_inviter"))
        // Robolectric doesn't deliver activity results, so RegistActivity's result is passed to
        // the login screen by hand; that result fills in the new number.
        shadowOf(login).receiveResult(Intent(login, RegistActivity::class.java), shadowOf(reg).resultCode, shadowOf(reg).resultIntent)
        assertEquals(newPhone, login.textOf(R.id.edt_login_account))
        login.text(R.id.edt_login_pwd, "abc123")
        login.click(R.id.btn_login_sure)
        next(MainActivity::class.java)
    }

    @Test
    fun registerRefusalsAndInviteCode() {
        launch().click(R.id.tv_login_regist)
        val reg = next(RegistActivity::class.java)
        reg.text(R.id.edt_login_account, phone)
        reg.click(R.id.btn_login_smsCode)
        // phone already has an account, so no code is sent for it.
        awaitToast("该手机号已注册")
        reg.text(R.id.edt_login_smsCode, reg.getCode(newPhone, 2))
        reg.text(R.id.edt_tradpwd_pwd, "abc123")
        reg.text(R.id.edt_tradpwd_surePwd, "abc123")
        reg.click(R.id.cb_login_protocol)
        reg.text(R.id.edt_login_inviteCode, "PH9999")
        reg.click(R.id.btn_login_sure)
        awaitToast("邀请码不存在")
        assertFalse(reg.isFinishing)
        assertNull(server.user(newPhone))
        reg.text(R.id.edt_login_inviteCode, "PH0002")
        reg.click(R.id.btn_login_sure)
        awaitToast("注册成功，请登录")
        // The account is recorded with inviter 2.
        assertEquals("2", server.user(newPhone).getString("_inviter"))
    }

    @Test
    fun forgotPasswordReplacesTheOldOne() {
        val login = launch()
        login.click(R.id.tv_login_wjmm)
        val cp = next(ChangePwdActivity::class.java)
        assertEquals("忘记密码", cp.title)
        val code = cp.getCode(phone, 3)
        cp.text(R.id.edt_login_smsCode, code)
        cp.text(R.id.edt_tradpwd_pwd, "654321")
        cp.text(R.id.edt_tradpwd_surePwd, "654322")
        cp.click(R.id.btn_login_sure)
        assertEquals("两次输入密码不一致", toast())
        cp.text(R.id.edt_tradpwd_surePwd, "654321")
        cp.text(R.id.edt_login_smsCode, if (code == "000000") "111111" else "000000")
        cp.click(R.id.btn_login_sure)
        awaitToast("验证码错误")
        // A wrong code leaves the old password in place.
        assertEquals("123456", server.user(phone).getString("_password"))
        cp.text(R.id.edt_login_smsCode, code)
        cp.click(R.id.btn_login_sure)
        awaitToast("密码已修改，请重新登录")
        assertTrue(cp.isFinishing)

        login.text(R.id.edt_login_account, phone)
        login.text(R.id.edt_login_pwd, "123456")
        login.click(R.id.btn_login_sure)
        awaitToast("密码错误")
        login.text(R.id.edt_login_pwd, "654321")
        login.click(R.id.btn_login_sure)
        next(MainActivity::class.java)
    }

    @Test
    fun wechatLoginWithoutWeixinEndsQuietly() {
        val login = launch()
        login.click(R.id.ic_login_other_wx)
        noActivityStarted()
        // With no WeChat profile set, nothing is started, toasted or saved.
        assertNull(toast())
        assertFalse(login.isFinishing)
        assertNull(savedUser()!!.token)
    }

    @Test
    fun wechatLoginThenBindMobile() {
        // The profile is global to UMShareAPI, so it is reset in finally and other tests see no
        // profile.
        UMShareAPI.setWeixinProfile("wx-union-1", "wx-open-1", "微信小明", "http://127.0.0.1:18186/img/a.png", "男")
        // 上次用密码登录的账号还预填在登录框里
        PreferenceUtil.setString(app, PrefKey.APP_USER_ACCOUNT, phone)
        try {
            launch().click(R.id.ic_login_other_wx)
            val main = next(MainActivity::class.java)
            val wx = server.db.getJSONArray("users").map { it as JSONObject }.first { it.getString("_unionId") == "wx-union-1" }
            assertEquals("微信小明", wx.getString("nickname"))
            // "男" is stored as sex 1.
            assertEquals(1, wx.getIntValue("sex"))
            assertEquals(wx.getString("_token"), UserHelper.getInstance().user!!.token)

            confirmDialog("请先绑定手机号！")
            val bind = next(BindModileActivity::class.java)
            bind.click(R.id.btn_login_sure)
            assertEquals("请输入手机号", toast())
            bind.text(R.id.edt_login_account, "13800138001")
            bind.click(R.id.btn_login_smsCode)
            // 13800138001 already belongs to another account.
            awaitToast("该手机号已被其他账号绑定")
            val code = bind.getCode(newPhone, 5)
            bind.click(R.id.btn_login_sure)
            assertEquals("请输入验证码", toast())
            bind.text(R.id.edt_login_smsCode, code)
            bind.click(R.id.btn_login_sure)
            awaitToast("绑定成功")
            assertTrue(bind.isFinishing)
            assertEquals(newPhone, wx.getString("mobile"))
            // user/info 返回绑定的手机号
            main.click(R.id.rb_main_me)
            // The me page shows the bound number.
            await("user/info") { main.meText(R.id.iv_id) == "ID：$newPhone" }
            assertEquals(newPhone, savedUser()!!.mobile)
        } finally {
            UMShareAPI.setWeixinProfile(null, null, null, null, null)
        }
    }

    @Test
    fun expiredLoginReturnsToLoginWithUserCleared() {
        // 保存的用户带着服务器已不认识的 token
        PreferenceUtil.setEntity(app, PrefKey.APP_USER, User().apply { mobile = phone; token = "stale-token" })
        PreferenceUtil.setString(app, PrefKey.APP_USER_ACCOUNT, phone)
        // With a saved user the app opens on MainActivity; the stale token is found out only once
        // the me tab makes a request.
        val main = launch()
        assertTrue(main is MainActivity)
        main.click(R.id.rb_main_me)
        val login = next(LoginActivity::class.java)
        assertTrue(ShadowToast.showedToast("登录已过期，请重新登录"))
        // The user object stays with its token removed, and the account stays prefilled.
        assertNull(UserHelper.getInstance().user!!.token)
        assertNull(savedUser()!!.token)
        assertEquals(phone, login.textOf(R.id.edt_login_account))
    }

    @Test
    fun logoutFromSettings() {
        val main = login()
        // Bound here so the logout can be seen clearing the alias.
        PushManager.getInstance().bindPushDevice(phone)
        main.click(R.id.rb_main_me)
        val menu = main.findViewById<RecyclerView>(R.id.rv_me_menu)
        // Menu rows carry their icon resource as tag, and the settings row is found by it.
        val setting = (0 until menu.childCount).map { menu.getChildAt(it) }.first { it.tag == R.mipmap.pm_ic_me_menu_setting }
        setting.performClick()
        val settings = next(SettingActivity::class.java)
        settings.click(R.id.btn_setting_loginOut)
        confirmDialog("确认退出")
        val login = next(LoginActivity::class.java)
        assertTrue(settings.isFinishing)
        assertNull(UserHelper.getInstance().user!!.token)
        assertNull(savedUser()!!.token)
        assertNull(PushManager.getInstance().alias)
        assertEquals(phone, login.textOf(R.id.edt_login_account))
        // With the token cleared, a fresh launch opens on the login screen.
        assertTrue(launch() is LoginActivity)
    }
}
