/*
 * Runs the sign-in screen, where the user gives a phone number and logs in with a password, with
 * an SMS code, or through a WEIXIN authorization from UMShareAPI. A radio group switches which
 * input group is visible, and onClick checks only the visible fields before calling UserModel. All
 * three login paths pass their result to the one loginApi subscriber. It stores the user in
 * UserHelper and preferences, remembers the phone number, opens MainActivity and closes this
 * screen. A CountDownTimer held in smsCode locks the send-code button for 60 seconds after a code
 * is sent, and onDestroy cancels it.
 */
package com.galtatra.puhuiyouping.module.user.ui

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.text.InputType
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.jx.android.aop.singleclick.SingleClick
import cn.jx.android.base.BaseActivity
import cn.jx.android.net.APISubscriber
import cn.jx.android.util.PreferenceUtil
import cn.jx.android.util.StringUtil
import cn.jx.android.util.UiUtil
import cn.jx.android.widget.ColorClickableSpan
import com.galtatra.puhuiyouping.module.base.bean.User
import com.galtatra.puhuiyouping.module.base.comm.UserHelper
import com.galtatra.puhuiyouping.module.base.cons.PrefKey
import com.galtatra.puhuiyouping.module.base.ui.CommModel
import com.galtatra.puhuiyouping.module.base.ui.PHCommWebActivity
import com.galtatra.puhuiyouping.module.main.ui.MainActivity
import com.galtatra.puhuiyouping.module.user.R
import com.galtatra.puhuiyouping.module.user.vm.UserModel
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA

class LoginActivity : BaseActivity() {
    /**
     * Built lazily on first use: commModel only sends SMS codes, while vModel runs the password,
     * SMS-token and WEIXIN login requests.
     */
    val commModel by lazy { CommModel(this) }
    val vModel by lazy { UserModel(this) }
    /**
     * Shared by every login path, so any change here affects password, SMS and WEIXIN login alike.
     */
    private val loginApi = object : APISubscriber<User>() {
        override fun onNext(t: User) {
            // The typed number is read when the response arrives; it becomes the fallback mobile
            // and the remembered account.
            val phoneNum = findViewById<EditText>(R.id.edt_login_account).text.toString()
            // Removing the listener means later taps on the login button start no second request
            // while the screen finishes.
            findViewById<Button>(R.id.btn_login_sure).setOnClickListener(null)
            UserHelper.getInstance().user = t
            // When the response carries no mobile, the typed number fills it in, so the stored
            // user always has a phone number.
            UserHelper.getInstance().user?.apply { mobile = t.mobile ?: phoneNum }
            UserHelper.getInstance().user?.apply { token = t.token }
            // Saved under APP_USER so the session survives the app being restarted.
            PreferenceUtil.setEntity(mContext, PrefKey.APP_USER, UserHelper.getInstance().user)
            // Only logs whether a token exists, never the token itself.
            Log.d(TAG, "onNext: getUser token set=${UserHelper.getInstance().user?.token != null}")
            // Reads the entity back from preferences to confirm the stored copy kept its token.
            Log.d(
                TAG, "onNext: getUser token stored=${
                    PreferenceUtil.getEntity(mContext, PrefKey.APP_USER, User::class.java).token != null
                }"
            )
            // initView reads this key to prefill the account field on the next visit.
            PreferenceUtil.setString(mContext, PrefKey.APP_USER_ACCOUNT, phoneNum)
            val intent = Intent(mContext, MainActivity::class.java)
            startActivity(intent)
            // Finishing keeps the login screen from staying under MainActivity.
            finish()
        }
    }

    /**
     * Created on the first successful code request and reused after that; onDestroy cancels it and
     * sets it back to null. Inside the login branch of onClick, a local smsCode string hides this
     * field.
     */
    var smsCode: CountDownTimer? = null

    override fun initLayout(): Int = R.layout.activity_user_login

    override fun initView(savedInstanceState: Bundle?) {
        // Registers the ids that onClick below checks.
        addClickViews(
            R.id.tv_login_wjmm,
            R.id.tv_login_regist,
            R.id.btn_login_sure,
            R.id.btn_login_smsCode,
            R.id.ic_login_other_wx
        )
        // A number passed in the intent under this key wins over the account saved at the last
        // successful login; with neither, the field starts empty.
        if (intent.hasExtra("fkoeajpogijaegjawmefma")) {
            findViewById<EditText>(R.id.edt_login_account).setText(intent.getStringExtra("fkoeajpogijaegjawmefma"))
        } else {
            findViewById<EditText>(R.id.edt_login_account).setText(PreferenceUtil.getString(mContext, PrefKey.APP_USER_ACCOUNT, ""))
        }
        // Puts the caret after the prefilled number so the user can edit from its end.
        findViewById<EditText>(R.id.edt_login_account).setSelection(findViewById<EditText>(R.id.edt_login_account).length())
        findViewById<CheckBox>(R.id.iv_login_pwd_state).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                // Checked shows the password as plain text, and unchecked masks it. Both keep
                // TYPE_CLASS_TEXT.
                findViewById<EditText>(R.id.edt_login_pwd).inputType =
                    if (isChecked) InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD else InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            }
        })
        // The login checks in onClick depend on which group is VISIBLE, so this switch also
        // decides which fields are required.
        findViewById<RadioGroup>(R.id.rg_group).setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                if (checkedId == R.id.rb_login_pwd) {
                    findViewById<FrameLayout>(R.id.group_login_pwd).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.group_login_smscode).visibility = View.GONE

                } else if (checkedId == R.id.rb_login_sms) {
                    findViewById<FrameLayout>(R.id.group_login_pwd).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.group_login_smscode).visibility = View.VISIBLE
                }
            }
        })
        var spanble = SpannableStringBuilder("“用户协议和隐私条款“")
        var span = ColorClickableSpan(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(mContext, PHCommWebActivity::class.java).apply {
                    putExtra("web_title", "隐私协议")
                    putExtra("web_tag_key", "ysxy")
                    putExtra("web_tag_type", 0)
                }
                startActivity(intent)
            }
        }, ContextCompat.getColor(mContext, R.color.colorAccent))
        var hysaSpan = ColorClickableSpan(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(mContext, PHCommWebActivity::class.java).apply {
                    putExtra("web_title", "用户协议")
                    putExtra("web_tag_key", "yhxy")
                    putExtra("web_tag_type", 1)
                }
                startActivity(intent)

            }
        }, ContextCompat.getColor(mContext, R.color.colorAccent))
        spanble.setSpan(span, spanble.length - 5, spanble.length - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        spanble.setSpan(hysaSpan, spanble.length - 10, spanble.length - 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

    }

    @SingleClick
    override fun onClick(v: View) {
        super.onClick(v)
        if (v.id == R.id.tv_login_wjmm) {
            startActivity(Intent(mContext, ChangePwdActivity::class.java))
        } else if (v.id == R.id.tv_login_regist) {
            // Request code 101 is matched in onActivityResult to take back the phone number that
            // was registered.
            startActivityForResult(Intent(mContext, RegistActivity::class.java), 101)
        } else if (v.id == R.id.btn_login_smsCode) {
            //发送验证码
            val phoneNum = findViewById<EditText>(R.id.edt_login_account).text.toString()
            // The number is checked for emptiness first and for format second, so each case gets
            // its own toast.
            if (StringUtil.isEmpty(phoneNum)) {
                UiUtil.shakeViewAnim(null, findViewById<EditText>(R.id.edt_login_account))
                UiUtil.showToast("请输入手机号")
            } else if (!StringUtil.isPhoneNO(phoneNum)) {
                UiUtil.shakeViewAnim(null, findViewById<EditText>(R.id.edt_login_account))
                UiUtil.showToast("请输入正确的手机号")
            } else {
                // A code is requested only after both checks pass. The button is locked only in
                // onNext, so a failed request leaves it usable.
                commModel.get_login_code(phoneNum, 1,
                    object : APISubscriber<String>() {
                        override fun onNext(t: String) {
                            // The timer is built once; on later successful requests, start() runs
                            // the same instance again from 60 seconds.
                            if (smsCode == null)
                                smsCode = object : CountDownTimer(60000, 1000) {
                                    override fun onTick(millisUntilFinished: Long) {
                                        // Shows whole seconds left. For example, 42500 ms
                                        // remaining gives 42500 / 1000 = 42, shown as "42秒".
                                        findViewById<TextView>(R.id.btn_login_smsCode).text =
                                            String.format("%d秒", millisUntilFinished / 1000)
                                    }

                                    // Gives the button back its normal look, label and
                                    // clickability once the 60 seconds are up.
                                    override fun onFinish() {
                                        findViewById<TextView>(R.id.btn_login_smsCode).setBackgroundResource(R.drawable.bg_btn_login_sure_selector)
                                        findViewById<TextView>(R.id.btn_login_smsCode).text = getString(R.string.text_login_smscode)
                                        findViewById<TextView>(R.id.btn_login_smsCode).isClickable = true
                                        findViewById<TextView>(R.id.btn_login_smsCode).setTextColor(Color.WHITE)
                                    }
                                }
                            smsCode?.start()
                            // Greys the button out and makes it unclickable for as long as the
                            // countdown runs.
                            findViewById<TextView>(R.id.btn_login_smsCode).setBackgroundResource(R.drawable.bg_edt_login_gray)
                            findViewById<TextView>(R.id.btn_login_smsCode).setTextColor(
                                ContextCompat.getColor(
                                    mContext,
                                    R.color.text_dark_6
                                )
                            )
                            findViewById<TextView>(R.id.btn_login_smsCode).isClickable = false
                        }
                    })
            }
        } else if (v.id == R.id.btn_login_sure) {
            val phoneNum = findViewById<EditText>(R.id.edt_login_account).text.toString()
            val password = findViewById<EditText>(R.id.edt_login_pwd).text.toString()
            // This local string hides the timer field of the same name within this branch.
            val smsCode = findViewById<EditText>(R.id.edt_login_smsCode).text.toString()
            if (StringUtil.isEmpty(phoneNum)) {
                UiUtil.shakeViewAnim(null, findViewById<EditText>(R.id.edt_login_account))
                UiUtil.showToast("请输入手机号")
            } else if (!StringUtil.isPhoneNO(phoneNum)) {
                UiUtil.shakeViewAnim(null, findViewById<EditText>(R.id.edt_login_account))
                UiUtil.showToast("请输入正确的手机号")
            } else {
                // Each check applies only while its group is visible. In password mode, "abc12" (5
                // characters) passes the empty check but fails the length check. In SMS mode, both
                // password checks are skipped.
                if (StringUtil.isEmpty(password) && findViewById<FrameLayout>(R.id.group_login_pwd).visibility == View.VISIBLE) {
                    UiUtil.shakeViewAnim(null, findViewById<EditText>(R.id.edt_login_pwd))
                    UiUtil.showToast("请输入密码")
                } else if (password.length < 6 && findViewById<FrameLayout>(R.id.group_login_pwd).visibility == View.VISIBLE) {
                    UiUtil.shakeViewAnim(null, findViewById<EditText>(R.id.edt_login_pwd))
                    UiUtil.showToast("输入的密码应大于6位数")
                } else if (StringUtil.isEmpty(smsCode) && findViewById<LinearLayout>(R.id.group_login_smscode).visibility == View.VISIBLE) {
                    UiUtil.shakeViewAnim(null, findViewById<EditText>(R.id.edt_login_smsCode))
                    UiUtil.showToast("请输入验证码")
                } else {
                    // The radio button, not group visibility, picks the request; both lead to
                    // loginApi.
                    if (findViewById<RadioButton>(R.id.rb_login_pwd).isChecked) {
                        vModel.get_login_pwd(phoneNum, password, loginApi)
                    } else {

                        vModel.get_mobile_token(phoneNum, smsCode, loginApi)
                    }
                }
            }

        } else if (v.id == R.id.ic_login_other_wx) {
            //微信第三方登录
            UMShareAPI.get(this)
                .getPlatformInfo(this, SHARE_MEDIA.WEIXIN, object : UMAuthListener {
                    override fun onComplete(platform: SHARE_MEDIA?, action: Int, data: MutableMap<String, String>) {
                        Log.d(TAG, "onComplete: ${data.keys}")
                        // Sends the unionid, openid, name and iconurl fields from the
                        // authorization result. Gender "男" maps to 1, and any other value maps to
                        // 2.
                        vModel.app_wx_login(
                            data["unionid"]!!,
                            data["openid"]!!,
                            data["name"]!!,
                            data["iconurl"]!!,
                            if (data["gender"]!! == "男") 1 else 2,
                            loginApi
                        )
                    }

                    override fun onCancel(platform: SHARE_MEDIA?, action: Int) {
                    }

                    override fun onError(platform: SHARE_MEDIA?, action: Int, t: Throwable?) {
                    }

                    override fun onStart(platform: SHARE_MEDIA?) {
                    }
                })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful return from the registration screen, which was started with 101, fills
        // in the account. Its "login_phone" extra replaces the text, and the caret moves to the
        // end.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            findViewById<EditText>(R.id.edt_login_account).setText(data?.getStringExtra("login_phone"))
            findViewById<EditText>(R.id.edt_login_account).setSelection(findViewById<EditText>(R.id.edt_login_account).length())
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops onTick and onFinish from touching views after the activity is
        // destroyed.
        if (null == smsCode) return
        smsCode?.cancel()
        smsCode = null
    }
}
