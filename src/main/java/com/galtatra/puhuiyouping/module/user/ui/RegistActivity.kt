/*
 * Runs the sign-up screen, which requests an SMS code and then submits a registration. A code
 * request checks the phone number, calls commModel, and on success starts a shared 60-second
 * countdown that keeps the code button disabled. A submit checks every field in a fixed order,
 * stops at the first failure, and then calls userModel. On success it returns the phone to the
 * caller and closes. The countdown field is shared between onClick and onDestroy, which cancels
 * it.
 */
package com.galtatra.puhuiyouping.module.user.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View

import androidx.core.content.ContextCompat

import cn.jx.android.base.BaseActivity
import cn.jx.android.net.APISubscriber
import cn.jx.android.util.StringUtil
import cn.jx.android.util.UiUtil

import com.galtatra.puhuiyouping.module.base.ui.CommModel
import com.galtatra.puhuiyouping.module.base.ui.PHCommWebActivity
import com.galtatra.puhuiyouping.module.user.R
import com.galtatra.puhuiyouping.module.user.vm.UserModel

import kotlinx.android.synthetic.main.activity_user_regist.*

class RegistActivity : BaseActivity() {

    // Both models are built lazily, only when a click first reaches them, and each receives this
    // activity.
    val commModel by lazy { CommModel(this) }
    val userModel by lazy { UserModel(this) }
    // Created on the first successful code request, reused by later requests, and cancelled and
    // cleared in onDestroy.
    var smsCode: CountDownTimer? = null


    override fun initLayout() = R.layout.activity_user_regist

    override fun initView(savedInstanceState: Bundle?) {
        setTitle("注册")

        // Only these four ids have branches in onClick below.
        addClickViews(R.id.btn_login_smsCode, R.id.btn_login_sure, R.id.tv_login_protocol, R.id.ll_login_protocol)
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.btn_login_smsCode -> {
                //获取验证码
                val phone = edt_login_account.text.toString()
                // The empty check runs before the format check, so a blank field gets its own
                // prompt. Each failure shakes the field, shows a toast and returns before any
                // request is sent.
                if (StringUtil.isEmpty(phone)) {
                    UiUtil.shakeViewAnim(null, edt_login_account)
                    UiUtil.showToast("请输入手机号")
                    return
                }
                if (!StringUtil.isPhoneNO(phone)) {
                    UiUtil.shakeViewAnim(null, edt_login_account)
                    UiUtil.showToast("请输入正确的手机号")
                    return
                }
                // The button changes state only in onNext, so a failed request leaves it clickable
                // for a retry.
                commModel.get_login_code(phone, 2, object : APISubscriber<String>() {
                    override fun onNext(t: String) {
                        // The timer is built only once; later successful requests call start()
                        // again on the same instance, which restarts the full countdown.
                        if (null == smsCode) {
                            smsCode = object : CountDownTimer(1000 * 60, 1000) {
                                // Undoes the greyed, unclickable state set after start(), so a new
                                // code can be requested.
                                override fun onFinish() {
                                    btn_login_smsCode.setBackgroundResource(R.drawable.bg_btn_login_sure_selector)
                                    btn_login_smsCode.text = getString(R.string.text_login_smscode)
                                    btn_login_smsCode.isClickable = true
                                    btn_login_smsCode.setTextColor(Color.WHITE)
                                }

                                override fun onTick(millisUntilFinished: Long) {
                                    // Integer division drops the remainder, so 45999 ms left shows
                                    // as 45秒.
                                    btn_login_smsCode.text = "%d秒".format(millisUntilFinished / 1000)
                                }
                            }
                        }
                        // Greying the button and making it unclickable right after start blocks
                        // repeat requests until onFinish runs.
                        smsCode?.start()
                        btn_login_smsCode.setBackgroundResource(R.drawable.bg_edt_login_gray)
                        btn_login_smsCode.setTextColor(
                            ContextCompat.getColor(
                                mContext,
                                R.color.text_dark_6
                            )
                        )
                        btn_login_smsCode.isClickable = false
                    }
                })
            }

            // The invitation code is read but never checked, so an empty value is passed on as is.
            R.id.btn_login_sure -> {
                val phone = edt_login_account.text.toString()
                val authCode = edt_login_smsCode.text.toString()
                val invitedCode = edt_login_inviteCode.text.toString()
                val pwd = edt_tradpwd_pwd.text.toString()
                val surePwd = edt_tradpwd_surePwd.text.toString()
                if (StringUtil.isEmpty(phone)) {
                    UiUtil.shakeViewAnim(null, edt_login_account)
                    UiUtil.showToast("请输入手机号")
                    return
                }
                if (!StringUtil.isPhoneNO(phone)) {
                    UiUtil.shakeViewAnim(null, edt_login_account)
                    UiUtil.showToast("请输入正确的手机号")
                    return
                }
                if (StringUtil.isEmpty(authCode)) {
                    UiUtil.shakeViewAnim(null, edt_login_smsCode)
                    UiUtil.showToast("请输入验证码")
                    return
                }

                if (StringUtil.isEmpty(pwd)) {
                    UiUtil.shakeViewAnim(null, edt_tradpwd_pwd)
                    UiUtil.showToast("请输入密码")
                    return
                }
                // The length must be 6 to 20 inclusive; for example, 5 or 21 characters are
                // rejected.
                if (pwd.length < 6 || pwd.length > 20) {
                    UiUtil.shakeViewAnim(null, edt_tradpwd_pwd)
                    UiUtil.showToast("请输入6-20位的新密码")
                    return
                }
                if (StringUtil.isEmpty(surePwd)) {
                    UiUtil.shakeViewAnim(null, edt_tradpwd_surePwd)
                    UiUtil.showToast("请确认密码")
                    return
                }
                // A mismatch shakes both password fields because either one may hold the typo.
                if (!pwd.equals(surePwd)) {
                    UiUtil.shakeViewAnim(null, edt_tradpwd_pwd)
                    UiUtil.shakeViewAnim(null, edt_tradpwd_surePwd)
                    UiUtil.showToast("两次输入密码不一致")
                    return
                }
                // Registration stays blocked until the protocol checkbox is ticked, which the row
                // below can also toggle.
                if (cb_login_protocol.isChecked == false) {
                    UiUtil.shakeViewAnim(null, ll_login_protocol)
                    UiUtil.showToast("请阅读并确认平台协议")
                    return
                }
                // Both password strings are sent, and they are equal by this point.
                userModel.user_register(
                    phone,
                    authCode,
                    invitedCode,
                    pwd,
                    surePwd,
                    object : APISubscriber<String>() {
                        override fun onNext(t: String) {
                            UiUtil.showToast("注册成功，请登录")
                            val intent = Intent()
                            // The caller gets the registered phone under "login_phone" with
                            // RESULT_OK. The screen closes only on success.
                            intent.putExtra("login_phone", phone)
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                        }

                    })
            }
            R.id.ll_login_protocol -> {
                // Tapping anywhere on the row flips the checkbox, so the whole row acts as its
                // touch target.
                cb_login_protocol.isChecked = !cb_login_protocol.isChecked
            }
            R.id.tv_login_protocol -> {
                // Opens the agreement in the shared web activity, passing its title and address as
                // the "web_title" and "web_url" extras.
                val intent = Intent(mContext, PHCommWebActivity::class.java)
                intent.putExtra("web_title", "用户协议")
                intent.putExtra("web_url", "http://www.shop-site.example/h5/#/pages/article/article?id=3")
                startActivity(intent)

            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops pending ticks that would otherwise update the button after the activity
        // is destroyed. Clearing the field releases the timer.
        if (null == smsCode) return
        smsCode?.cancel()
        smsCode = null
    }
}
