/*
 * Lets the user attach a phone number to their account in two steps: one button asks CommModel to
 * send an SMS code, and the other submits the number and code through UserModel. A successful code
 * request locks the code button behind a 60-second CountDownTimer. That timer lives in the smsCode
 * field, which is built on the first success, reused afterwards and cancelled in onDestroy. After
 * a successful bind, the cached UserHelper user gets the new mobile before the screen closes.
 */
package com.galtatra.puhuiyouping.module.user.ui

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import androidx.core.content.ContextCompat
import cn.jx.android.base.BaseActivity
import cn.jx.android.net.APISubscriber
import cn.jx.android.util.StringUtil.isEmpty
import cn.jx.android.util.UiUtil
import com.galtatra.puhuiyouping.module.base.comm.UserHelper
import com.galtatra.puhuiyouping.module.base.ui.CommModel
import com.galtatra.puhuiyouping.module.user.R
import com.galtatra.puhuiyouping.module.user.vm.UserModel
import kotlinx.android.synthetic.main.al_activity_bdsj.*

class BindModileActivity : BaseActivity() {
    // Both models are created lazily and take this activity as their constructor argument, so
    // nothing is built until a button is tapped.
    val commModel by lazy { CommModel(this) }
    val userModel by lazy { UserModel(this) }


    override fun initLayout(): Int {
       return R.layout.al_activity_bdsj
    }

    override fun initView(savedInstanceState: Bundle?) {
        setTitle("绑定手机")
        addClickViews(R.id.btn_login_smsCode, R.id.btn_login_sure)
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v!!.id) {
            R.id.btn_login_smsCode -> {
                val account = edt_login_account.text.toString()
                when {
                    // Only emptiness is checked before requesting a code; this screen does not
                    // call isPhoneNO.
                    isEmpty(account) -> {
                        UiUtil.shakeViewAnim(null, edt_login_account)
                        UiUtil.showToast("请输入手机号")
                    }

                    else -> {
                        // The 5 is passed to get_login_code as is. The button is disabled only
                        // inside onNext, so it stays tappable if the request does not succeed.
                        commModel.get_login_code(account,5, object : APISubscriber<String>() {
                            override fun onNext(t: String) {
                                // The timer is created only on the first success. Later successes
                                // call start() on the same instance, which restarts the 60-second
                                // count.
                                if (smsCode == null) {
                                    smsCode =
                                            object : CountDownTimer((1000 * 60).toLong(), 1000){
                                                // Undoes the gray, non-clickable state that onNext
                                                // applies after start().
                                                override fun onFinish() {
                                                    btn_login_smsCode.setBackgroundResource(R.drawable.bg_btn_login_sure_selector)
                                                    btn_login_smsCode.text = getString(R.string.text_login_smscode)
                                                    btn_login_smsCode.isClickable = true
                                                    btn_login_smsCode.setTextColor(Color.WHITE)
                                                }

                                                @SuppressLint("SetTextI18n")
                                                override fun onTick(millisUntilFinished: Long) {
                                                    // Integer division floors the value: 59 400 ms left
                                                    // shows as 59秒.
                                                    btn_login_smsCode.text = String.format("%d秒", millisUntilFinished / 1000)
                                                }

                                            }
                                }
                                smsCode?.start()
                                // The gray background, dark text and isClickable = false together
                                // mark the button as locked until onFinish.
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
                val account = edt_login_account.text.toString()
                val authCode = edt_login_smsCode.text.toString()
                when {
                    isEmpty(account) -> {
                        UiUtil.shakeViewAnim(null, edt_login_account)
                        UiUtil.showToast("请输入手机号")
                    }
                    isEmpty(authCode) -> {
                        UiUtil.shakeViewAnim(null, edt_login_smsCode)
                        UiUtil.showToast("请输入验证码")
                    }
                    else -> {
                        // Only non-emptiness of both fields is checked here; the code itself is
                        // judged by the server.
                        userModel.bind_mobile(account,authCode,object : APISubscriber<String>(){
                            override fun onNext(t: String) {
                                UiUtil.showToast("绑定成功")
                                // When no user is cached, userBean is null, the mobile assignment
                                // is skipped, and null is passed back to the setter.
                                val userBean = UserHelper.getInstance().user
                                userBean?.mobile = account
                                UserHelper.getInstance().user = userBean
                                finish()
                            }
                        })
                    }
                }

            }
        }
    }

    var smsCode: CountDownTimer? = null

    override fun onDestroy() {
        super.onDestroy()
        if (null == smsCode) return
        // Cancelling stops ticks from updating btn_login_smsCode after the activity is destroyed.
        smsCode?.cancel()
        smsCode = null
    }
}
