/*
 * Serves both password reset and password change. When the "tag" extra is present, the title
 * changes and the phone field is filled from the cached user. The code button validates the number
 * and asks CommModel for an SMS code, then locks itself behind a 60-second CountDownTimer that is
 * created once and reused. The submit button runs an ordered chain of field checks before calling
 * UserModel.set_retrieve_pwd. On success, the number goes back to the caller as "login_phone" with
 * RESULT_OK, and onDestroy cancels any running timer.
 */
package com.galtatra.puhuiyouping.module.user.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import androidx.core.content.ContextCompat
import cn.jx.android.base.BaseActivity
import cn.jx.android.net.APISubscriber
import cn.jx.android.util.StringUtil.isEmpty
import cn.jx.android.util.StringUtil.isPhoneNO
import cn.jx.android.util.UiUtil
import com.galtatra.puhuiyouping.module.base.comm.UserHelper
import com.galtatra.puhuiyouping.module.base.ui.CommModel
import com.galtatra.puhuiyouping.module.user.R
import com.galtatra.puhuiyouping.module.user.vm.UserModel
import kotlinx.android.synthetic.main.activity_user_changpwd.*

class ChangePwdActivity : BaseActivity() {
    val commModel by lazy { CommModel(this) }
    val userViewModel by lazy { UserModel(this) }

    override fun initLayout(): Int {
        return R.layout.activity_user_changpwd
    }

    override fun initView(savedInstanceState: Bundle?) {
        setTitle("忘记密码")
        addClickViews( R.id.btn_login_smsCode, R.id.btn_login_sure)

        // Only the presence of the extra is tested, not its value. This branch needs a cached
        // user, because user!! throws when none is set.
        if (intent.hasExtra("tag")) {
            setTitle("修改登录密码")
            edt_login_account.setText(UserHelper.getInstance().user!!.mobile)
            UiUtil.notEdit(edt_login_account, false)
        }

    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.btn_login_smsCode -> {//获取验证码
                val account = edt_login_account.getText().toString()
                when {
                    isEmpty(account) -> {
                        UiUtil.shakeViewAnim(null, edt_login_account)
                        UiUtil.showToast("请输入手机号")
                    }
                    // A number that is non-empty but fails isPhoneNO is rejected here, before any
                    // request is sent; the submit handler repeats the same check.
                    !isPhoneNO(account) -> {
                        UiUtil.shakeViewAnim(null, edt_login_account)
                        UiUtil.showToast("请输入正确的手机号")
                    }

                    else -> {
                        // The 3 is passed to get_login_code as is, just as the bind screen passes
                        // 5.
                        commModel.get_login_code(account,3, object : APISubscriber<String>() {
                            override fun onNext(t: String) {
                                if (smsCode == null) {
                                    // The timer is built lazily on the first success and restarted
                                    // on later ones, so one instance serves every request from
                                    // this screen.
                                    smsCode = object : CountDownTimer((1000 * 60).toLong(), 1000) {
                                        override fun onFinish() {
                                            btn_login_smsCode.setBackgroundResource(R.drawable.bg_btn_login_sure_selector)
                                            btn_login_smsCode.text =
                                                    getString(R.string.text_login_smscode)
                                            btn_login_smsCode.isClickable = true
                                            btn_login_smsCode.setTextColor(Color.WHITE)
                                        }

                                        @SuppressLint("SetTextI18n")
                                        override fun onTick(millisUntilFinished: Long) {
                                            // For example, 30 000 ms remaining shows as 30秒.
                                            btn_login_smsCode.text = String.format("%d秒", millisUntilFinished / 1000)
                                        }

                                    }
                                }
                                smsCode?.start()
                                // The gray style and the disabled click stay in place until the
                                // timer's onFinish restores them.
                                btn_login_smsCode.setBackgroundResource(R.drawable.bg_edt_login_gray)
                                btn_login_smsCode.setTextColor(ContextCompat.getColor(mContext,
                                        R.color.text_dark_6))
                                btn_login_smsCode.isClickable = false
                            }
                        })
                    }
                }
            }


            R.id.btn_login_sure -> {
                val account = edt_login_account.getText().toString()
                val authCode = edt_login_smsCode.getText().toString()
                val pwdOne = edt_tradpwd_pwd.getText().toString()
                val pwdTwo = edt_tradpwd_surePwd.getText().toString()
                // The branches are tested top to bottom and stop at the first match, so each tap
                // reports a single problem. With both the code and the new password empty, only
                // the code field shakes.
                when {
                    isEmpty(account) -> {
                        UiUtil.shakeViewAnim(null, edt_login_account)
                        UiUtil.showToast("请输入手机号")
                    }
                    !isPhoneNO(account) -> {
                        UiUtil.shakeViewAnim(null, edt_login_account)
                        UiUtil.showToast("请输入正确的手机号")
                    }
                    isEmpty(authCode) -> {
                        UiUtil.shakeViewAnim(null, edt_login_smsCode)
                        UiUtil.showToast("请输入验证码")
                    }
                    isEmpty(pwdOne) -> {
                        UiUtil.shakeViewAnim(null, edt_tradpwd_pwd)
                        UiUtil.showToast("请输入新密码")
                    }
                    // The length bounds are inclusive: 6 and 20 characters pass, while 5 or 21
                    // characters are rejected.
                    !(pwdOne.length in 6..20) -> {
                        UiUtil.shakeViewAnim(null, edt_tradpwd_pwd)
                        UiUtil.showToast("请输入6-20位的新密码")
                    }
                    isEmpty(pwdTwo) -> {
                        UiUtil.shakeViewAnim(null, edt_tradpwd_surePwd)
                        UiUtil.showToast("请确认密码")
                    }

                    // The two entries are compared only after both are non-empty and the first is
                    // 6 to 20 characters long. On a mismatch, both fields shake.
                    pwdOne != pwdTwo -> {
                        UiUtil.shakeViewAnim(null, edt_tradpwd_pwd)
                        UiUtil.shakeViewAnim(null, edt_tradpwd_surePwd)
                        UiUtil.showToast("两次输入密码不一致")
                    }
                    else -> {
                        // Both passwords are sent, even though they are known to be equal at this
                        // point.
                        userViewModel.set_retrieve_pwd(account, authCode, pwdOne, pwdTwo, object :
                            APISubscriber<String>() {
                            override fun onNext(t: String) {
                                UiUtil.showToast("密码已修改，请重新登录")
                                //关闭页面
                                val intent = Intent()
                                // The phone number is returned in the result intent, so the
                                // activity that started this one for a result can read it under
                                // "login_phone".
                                intent.putExtra("login_phone", account)
                                setResult(Activity.RESULT_OK, intent)
                                finish()
                            }
                        })
                    }
                }
            }
        }
    }


    // Stays null until the first successful code request and returns to null in onDestroy.
    var  smsCode: CountDownTimer? = null

    override fun onDestroy() {
        super.onDestroy()
        if (null == smsCode) return
        // Cancelling keeps pending ticks from touching the button after destruction, and clearing
        // the field drops the timer reference.
        smsCode?.cancel()
        smsCode = null
    }
}
