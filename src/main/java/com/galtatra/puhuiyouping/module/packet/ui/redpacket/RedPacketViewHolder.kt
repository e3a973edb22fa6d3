package com.galtatra.puhuiyouping.module.packet.ui.redpacket

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.view.View

import com.galtatra.puhuiyouping.module.packet.R

/**
 * 红包对话框：关闭、拆红包（金币翻转动画）
 */
class RedPacketViewHolder(context: Context?, view: View?) {

    private val ivClose: View = view!!.findViewById(R.id.iv_close)
    private val ivOpen: View = view!!.findViewById(R.id.iv_open)
    private var mAnimator: ObjectAnimator? = null
    private var mListener: OnRedPacketDialogClickListener? = null

    init {
        ivClose.setOnClickListener {
            // Stops the spin before notifying, so closing during opening leaves the coin
            // unrotated.
            stopAnim()
            mListener?.onCloseClick()
        }
        ivOpen.setOnClickListener {
            // A non-null mAnimator means opening is in progress; taps are ignored until stopAnim
            // clears it.
            if (mAnimator == null) {
                startAnim()
                mListener?.onOpenClick()
            }
        }
    }

    /**
     * 红包数据（目前红包不附带展示内容）
     */
    fun setData(data: String) {
    }

    fun setOnRedPacketDialogClickListener(listener: OnRedPacketDialogClickListener) {
        mListener = listener
    }

    private fun startAnim() {
        mAnimator = ObjectAnimator.ofFloat(ivOpen, "rotationY", 0f, 360f).apply {
            duration = 1000
            // One turn per second, repeating until stopAnim.
            repeatCount = ValueAnimator.INFINITE
            start()
        }
    }

    fun stopAnim() {
        mAnimator?.cancel()
        mAnimator = null
        // cancel leaves the view at its current angle, so the angle is reset here.
        ivOpen.rotationY = 0f
    }
}
