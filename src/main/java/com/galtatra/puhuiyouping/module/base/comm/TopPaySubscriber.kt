/*
 * Handles the reply to a check on whether the user has set a payment password, then continues the
 * top payment. If "is_pwd" is 1, it shows a BalancePayDialog that displays the amount. When the
 * password is entered, the dialog closes and commModel.get_top is called with the goods, payment
 * type, count and that password, using a PayDialogUtil.PayAPISubscriber built from the payment
 * type and datachange. Otherwise it opens the payment-security web page, passing the current
 * user's token.
 */
package com.galtatra.puhuiyouping.module.base.comm

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.FragmentActivity

import cn.jx.android.net.APISubscriber
import cn.jx.android.util.DataChangeObserver

import com.alibaba.fastjson.JSON
import com.galtatra.puhuiyouping.module.base.ui.CommModel
import com.galtatra.puhuiyouping.module.base.ui.PHCommWebActivity
import com.galtatra.puhuiyouping.module.base.widget.PayInputView
import com.galtatra.puhuiyouping.module.home.dialog.BalancePayDialog

class TopPaySubscriber(private val amount: String?, private val commModel: CommModel,
                       private val goodsStr: String,
                       private val payment_type: String, private val num: Int,
                       private val datachange: DataChangeObserver<String>?, private val mContext: Context?):
        APISubscriber<String>() {

    override fun onNext(response: String) {
        // 已设置支付密码则弹出密码输入框，否则跳转到支付安全页面
        if (JSON.parseObject(response).getIntValue("is_pwd") == 1) {
            val bundle = Bundle()
            val balancePayDialog: BalancePayDialog = BalancePayDialog()
            bundle.putString("KEY_WITHDRAW_AMOUNT", amount)
            balancePayDialog.arguments = bundle
            balancePayDialog.setOnInputFinishedListener(object : PayInputView.OnInputFinishedListener {
                override fun inputFinished(input: String?) {
                    balancePayDialog.dismiss()
                    // The password typed into the dialog is passed to get_top as its fourth
                    // argument.
                    commModel.get_top(goodsStr, payment_type, num, input!!, PayDialogUtil.PayAPISubscriber(payment_type,
                            datachange))
                }
            })
            // The dialog is shown through supportFragmentManager, so mContext must be a
            // FragmentActivity here.
            balancePayDialog.show((mContext as FragmentActivity).supportFragmentManager, "Pay")
        }else {
            val intent: Intent = Intent(mContext, PHCommWebActivity::class.java)
            intent.putExtra("web_title", "支付与安全")
            intent.putExtra("web_url", "https://www.shop.example/h5/#/pages/user/paysafe/paysafe?token="+ UserHelper.getInstance().user?.token)
            mContext!!.startActivity(intent)
        }
    }
}
