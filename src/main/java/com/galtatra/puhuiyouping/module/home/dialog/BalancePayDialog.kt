/*
 * Shows a modal dialog where the user enters a payment password for an amount passed in the
 * fragment arguments. The caller sets a PayInputView listener and then shows the fragment.
 * onCreateDialog builds and sizes the window, and initView fills in the amount, the close button
 * and the password input. Set the listener before the dialog is created, because initView passes
 * on whatever mListener holds at that moment.
 */
package com.galtatra.puhuiyouping.module.home.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.galtatra.puhuiyouping.module.base.R
import com.galtatra.puhuiyouping.module.base.widget.PayInputView

class BalancePayDialog : DialogFragment() {
    private var mListener: PayInputView.OnInputFinishedListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(activity!!, R.style.base_dialog_bg_app)
        dialog.setContentView(R.layout.ac_dialog_balance_input)
        // Only touches outside the dialog are ignored, so the back key can still cancel it.
        dialog.setCanceledOnTouchOutside(false)
        val window = dialog.window!!
        val wlps = window.attributes
        val width = dialog.context.resources.displayMetrics.widthPixels.toDouble()
        // Width is truncated to 78% of the screen: a 1080 px screen gives 842 px, from 842.4.
        wlps.width = (width * 0.78).toInt()
        window.attributes = wlps
        initView(dialog)
        return dialog
    }

    private fun initView(dialog: Dialog) {
        val tvWithdrawInputAmount =
            dialog.findViewById<TextView>(com.galtatra.puhuiyouping.module.base.R.id.tv_withdraw_input_amount)
        // With no arguments or no such key, the text is set to null and shows empty.
        tvWithdrawInputAmount.text = arguments?.getString("KEY_WITHDRAW_AMOUNT")
        val ivWithdrawInputClose =
            dialog.findViewById<View>(com.galtatra.puhuiyouping.module.base.R.id.iv_withdraw_input_close)
        ivWithdrawInputClose.setOnClickListener { dismiss() }
        val pivWithdrawInputPwd =
            dialog.findViewById<PayInputView>(com.galtatra.puhuiyouping.module.base.R.id.piv_withdraw_input_pwd)
        pivWithdrawInputPwd.setOnInputFinishedListener(mListener)
    }

    /**
     * This only stores the listener; the input view gets it the next time the dialog is built.
     */
    fun setOnInputFinishedListener(listener: PayInputView.OnInputFinishedListener?) {
        mListener = listener
    }
}
