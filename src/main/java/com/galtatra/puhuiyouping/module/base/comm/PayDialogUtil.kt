/*
 * Shows a bottom-sheet dialog for choosing a payment method, sends the order to the server through
 * CommModel, and finishes the payment with Alipay, WeChat or the account balance. showPayDialog
 * and toTopPay collect the method, plus a password from BalancePayDialog for balance payments.
 * They then call toPay or get_top, and each request gets its own PayAPISubscriber. That subscriber
 * starts the matching payment SDK and reports to the caller's DataChangeObserver with JSON
 * carrying pay_state 0 for success or -1 for failure. The last chosen method is kept in a
 * preference, so it carries over between dialog openings.
 */
package com.galtatra.puhuiyouping.module.base.comm

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.RadioButton
import androidx.fragment.app.FragmentActivity
import cn.jx.android.base.manager.JXActivityManager
import cn.jx.android.dilaog.AppDialog
import cn.jx.android.net.APISubscriber
import cn.jx.android.util.DataChangeObserver
import cn.jx.android.util.PreferenceUtil
import cn.jx.android.util.StringUtil
import cn.jx.android.util.UiUtil
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.galtatra.puhuiyouping.module.base.R
import com.galtatra.puhuiyouping.module.base.ui.CommModel
import com.galtatra.puhuiyouping.module.base.ui.PHCommWebActivity
import com.galtatra.puhuiyouping.module.base.widget.PayInputView
import com.galtatra.puhuiyouping.module.home.dialog.BalancePayDialog
import com.galtatra.puhuiyouping.module.pay.PayHelper
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory

object PayDialogUtil {
    /**
     * Preference key holding the last used method as an int: 0 balance, 1 Alipay, 2 WeChat.
     */
    private var KEY_PAY_TAG = "KEY_PAY_TAG"

    /**
     * Lets other code read or write the same remembered-method preference.
     */
    fun getKEY_PAY_TAG(): String {
        return KEY_PAY_TAG
    }
    /**
     * amount is only shown in the balance password dialog. amount_yf, goodsStr and addressId pass
     * unchanged to toPay, which picks the endpoint from them, and datachange receives the final
     * result.
     */
    fun showPayDialog(mContext: Context, amount:String?,amount_yf:String?, goodsStr:String, addressId:String, commModel: CommModel, datachange: DataChangeObserver<String>?) {
        val dialogPay = AppDialog.Builder(mContext)
                .setContentView(LayoutInflater.from(mContext).inflate(R.layout.ac_dialog_pay_select, null, false))
                .create(R.style.bottom_dialog_app)
        dialogPay.window?.setGravity(Gravity.BOTTOM)
        // The !! assumes the dialog already has a window; the width is set to the full screen
        // width.
        dialogPay.window?.attributes!!.width = mContext.resources.displayMetrics.widthPixels
        dialogPay.show()

        val rb_pay_zfb: RadioButton = dialogPay.findViewById(R.id.rb_pay_zfb)
        val rb_pay_wx: RadioButton = dialogPay.findViewById(R.id.rb_pay_wx)
        val rb_pay_ye: RadioButton = dialogPay.findViewById(R.id.rb_pay_ye)
        // These three rows act as one radio group. Each click checks its own button and clears the
        // other two, so at most one stays checked.
        dialogPay.findViewById<View>(R.id.ll_pay_zfb).setOnClickListener { rb_pay_zfb.isChecked = true; rb_pay_wx.isChecked = false; rb_pay_ye.isChecked = false }
        dialogPay.findViewById<View>(R.id.ll_pay_wx).setOnClickListener { rb_pay_zfb.isChecked = false; rb_pay_wx.isChecked = true; rb_pay_ye.isChecked = false }
        dialogPay.findViewById<View>(R.id.ll_pay_ye).setOnClickListener { rb_pay_zfb.isChecked = false; rb_pay_wx.isChecked = false; rb_pay_ye.isChecked = true }
        // Preselect the last used method: 0 balance, 1 Alipay, 2 WeChat
        val tag = PreferenceUtil.getInt(mContext, KEY_PAY_TAG, 0)
        // A stored value outside 0..2 leaves every button unchecked, so confirming then only
        // closes the dialog.
        if (tag == 0) {
            dialogPay.findViewById<View>(R.id.ll_pay_ye).performClick()
        } else if (tag == 1) {
            dialogPay.findViewById<View>(R.id.ll_pay_zfb).performClick()
        } else if (tag == 2) {
            dialogPay.findViewById<View>(R.id.ll_pay_wx).performClick()
        }
        // The dialog closes first, then the chosen tag is saved so the next opening preselects it.
        // Alipay and WeChat send an empty password.
        dialogPay.findViewById<View>(R.id.btn_sure).setOnClickListener {
            dialogPay.dismiss()
            if (rb_pay_zfb.isChecked) {
                PreferenceUtil.setInt(mContext, KEY_PAY_TAG, 1)
                toPay("zhifubao", "", amount_yf, goodsStr,addressId,commModel, datachange)
            } else if (rb_pay_wx.isChecked) {
                toPay("wxapp", "", amount_yf, goodsStr,addressId,commModel, datachange)
                PreferenceUtil.setInt(mContext, KEY_PAY_TAG, 2)
            } else if (rb_pay_ye.isChecked) {
                PreferenceUtil.setInt(mContext, KEY_PAY_TAG, 0)
                // The balance path first asks the server whether a payment password exists; the
                // reply must be JSON with an is_pwd field.
                commModel.ispaypwd(object : APISubscriber<String>() {
                    override fun onNext(t: String) {
                        val is_pwd = JSON.parseObject(t).getIntValue("is_pwd")
                        // Only is_pwd 1 opens the password dialog. Any other value, including a
                        // missing field (which getIntValue reads as 0), opens the payment-security
                        // web page instead, and nothing is charged.
                        if (is_pwd == 1) {
                            val mDialog = BalancePayDialog()
                            val bundle = Bundle()
                            bundle.putString("KEY_WITHDRAW_AMOUNT", amount)
                            mDialog.arguments = bundle
                            mDialog.setOnInputFinishedListener(object : PayInputView.OnInputFinishedListener {
                                override fun inputFinished(input: String?) {
                                    mDialog.dismiss()
                                    // The typed password becomes toPay's input; the !! assumes the
                                    // listener never passes null.
                                    toPay("yue", input!!, amount_yf, goodsStr,addressId,commModel, datachange)
                                }
                            })
                            // The cast requires mContext to be a FragmentActivity; any other
                            // Context throws ClassCastException.
                            mDialog.show((mContext as FragmentActivity).supportFragmentManager, "Pay")
                        } else {
                            val intent = Intent(mContext, PHCommWebActivity::class.java)
                            intent.putExtra("web_title", "支付与安全")
                            // The current user's token is appended to the page address as a query
                            // value.
                            intent.putExtra("web_url", "https://www.mall.example/h5/#/pages/user/paysafe/paysafe?token=" + UserHelper.getInstance().user?.token)
                            mContext.startActivity(intent)
                        }
                    }

                })
            }
        }
    }

    /**
     * The endpoint is chosen from amount_yf and addressId. If both are empty, pre_app is called.
     * If amount_yf is empty and addressId is "TAG_0", order_points is called. Everything else goes
     * to app_create, including a non-empty amount_yf with addressId "TAG_0".
     */
    fun toPay(payment_type: String, input: String, amount_yf: String?, goodsStr: String, addressId: String?,
                      commModel: CommModel, datachange: DataChangeObserver<String>?) {
        if (StringUtil.isEmpty(amount_yf) && StringUtil.isEmpty(addressId)) {
            commModel.pre_app(payment_type, goodsStr, input, PayAPISubscriber(payment_type, datachange))
        } else if (StringUtil.isEmpty(amount_yf) && addressId == "TAG_0") {
            // goodsStr must hold an integer here, otherwise parseInt throws NumberFormatException.
            commModel.order_points(payment_type, Integer.parseInt(goodsStr), input, PayAPISubscriber(payment_type, datachange))
        } else
            commModel.app_create(payment_type, goodsStr, amount_yf, input, addressId, PayAPISubscriber(payment_type, datachange))
    }

    /**
     * Same password check as the dialog's balance path, but it ends in get_top with num. Only
     * "yue" asks for a password; every other type calls get_top at once with an empty password.
     * amount is used only for display in the password dialog.
     */
    fun toTopPay(payment_type: String,amount: String?, goodsStr: String,num:Int,mContext: Context, commModel: CommModel, datachange: DataChangeObserver<String>?) {
        if (payment_type.equals("yue")) {
            commModel.ispaypwd(object : APISubscriber<String>() {
                override fun onNext(t: String) {
                    val is_pwd = JSON.parseObject(t).getIntValue("is_pwd")
                    if (is_pwd == 1) {
                        val mDialog = BalancePayDialog()
                        val bundle = Bundle()
                        bundle.putString("KEY_WITHDRAW_AMOUNT", amount)
                        mDialog.arguments = bundle
                        mDialog.setOnInputFinishedListener(object : PayInputView.OnInputFinishedListener {
                            override fun inputFinished(input: String?) {
                                mDialog.dismiss()
                                commModel.get_top(goodsStr, payment_type, num, input!!, PayAPISubscriber(payment_type, datachange))
                            }
                        })
                        mDialog.show((mContext as FragmentActivity).supportFragmentManager, "Pay")
                    } else {
                        val intent = Intent(mContext, PHCommWebActivity::class.java)
                        intent.putExtra("web_title", "支付与安全")
                        intent.putExtra("web_url", "https://www.mall.example/h5/#/pages/user/paysafe/paysafe?token=" + UserHelper.getInstance().user?.token)
                        mContext.startActivity(intent)
                    }
                }
            })
        } else {
            commModel.get_top(goodsStr, payment_type, num, "", PayAPISubscriber(payment_type, datachange))
        }
    }

    /**
     * A new subscriber is created per request. payment_Type decides how the server reply is used,
     * and the parsed reply itself, with pay_state added, is what dataChange receives.
     */
    class PayAPISubscriber(var payment_Type: String, var dataChange: DataChangeObserver<String>?) : APISubscriber<String>() {
        override fun onNext(t: String) {
            val payInfo = JSON.parseObject(t)
            if (payment_Type.equals("zhifubao")) {
                // For Alipay, pay_str is read as a string; for WeChat it is read as a nested
                // object.
                val payStr = payInfo.getString("pay_str")
                PayHelper.apay(payStr, JXActivityManager.getInstance().topActivity,
                        object : DataChangeObserver<PayHelper.PayResult> {
                            override fun onDataChanged(result: PayHelper.PayResult) {
                                // Without an observer the result is dropped. This return comes
                                // before the toast, so a failure is also not shown.
                                if (dataChange == null) return
                                // The !! requires PayHelper to always set pay_state.
                                if (result.pay_state!!)
                                    payInfo["pay_state"] = 0
                                else {
                                    payInfo["pay_state"] = -1
                                    UiUtil.showToast(result.memo)
                                }
                                dataChange!!.onDataChanged(payInfo.toJSONString())
                            }
                        })
            } else if (payment_Type.equals("wxapp")) {
                // The app is registered with the WeChat SDK before the PayReq is sent. Each
                // request field is copied from pay_str using the lowercase keys the server
                // returns.
                val wxapi = WXAPIFactory.createWXAPI(JXActivityManager.getInstance().topActivity, null)
                wxapi.registerApp("YOUR_WECHAT_APP_ID")
                val jPayInfo = payInfo.getJSONObject("pay_str")
                val pReq = PayReq()
                pReq.appId = jPayInfo.getString("appid")
                pReq.partnerId = jPayInfo.getString("partnerid")
                pReq.prepayId = jPayInfo.getString("prepayid")
                pReq.packageValue = jPayInfo.getString("package")
                pReq.nonceStr = jPayInfo.getString("noncestr")
                pReq.timeStamp = jPayInfo.getString("timestamp")
                pReq.sign = jPayInfo.getString("sign")
                wxapi.sendReq(pReq)

                // The WeChat outcome arrives later as a Message on this Handler: what 0 means
                // success and any other value means failure. Handler() binds to the calling
                // thread's Looper, so onNext must run on a thread that has one.
                val mHandler = object : Handler() {
                    override fun handleMessage(msg: Message) {
                        if (dataChange == null) return
                        if (msg.what == 0)
                            payInfo["pay_state"] = 0
                        else {
                            UiUtil.showToast("支付失败")
                            payInfo["pay_state"] = -1
                        }
                        dataChange!!.onDataChanged(payInfo.toJSONString())
                    }
                }
                // This overwrites any handler stored by an earlier WeChat payment, so only the
                // most recent payment is reported.
                PayHelper.mHandler = mHandler
            } else if (payment_Type.equals("yue")) {
                // For balance payments the server has already charged with the password, so its
                // reply is reported as success straight away.
                if (dataChange == null) return
                payInfo["pay_state"] = 0
                dataChange!!.onDataChanged(payInfo.toJSONString())
            }
        }

        /**
         * Any request failure is reported as a fresh object holding only pay_state -1. Observers
         * must therefore not expect server fields on failure.
         */
        override fun onError(errorCode: Int, errorMsg: String?, th: Throwable?) {
            super.onError(errorCode, errorMsg, th)
            val temp = JSONObject()
            temp["pay_state"] = -1
            dataChange?.onDataChanged(temp.toJSONString())
        }

    }
}
