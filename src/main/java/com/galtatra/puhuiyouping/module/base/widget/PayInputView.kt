package com.galtatra.puhuiyouping.module.base.widget

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.EditText

/**
 * 6位支付密码输入框，输满6位回调
 */
class PayInputView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : EditText(context, attrs) {

    private var mListener: OnInputFinishedListener? = null

    init {
        // Numeric keypad with masked digits.
        inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
        // Input is capped at 6 characters, so the check below fires on reaching 6 and never
        // beyond.
        filters = arrayOf(InputFilter.LengthFilter(PWD_LENGTH))
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // Fires every time the text becomes six long, including after deleting and
                // retyping a digit, so the listener can be called more than once.
                if (s != null && s.length == PWD_LENGTH) {
                    mListener?.inputFinished(s.toString())
                }
            }
        })
    }

    fun setOnInputFinishedListener(listener: OnInputFinishedListener?) {
        mListener = listener
    }

    interface OnInputFinishedListener {
        fun inputFinished(input: String?)
    }

    companion object {
        private const val PWD_LENGTH = 6
    }
}
