/*
 * Floating draggable window built on DragWindowView: tapping it opens a red packet dialog, and its
 * iv_close button hides it. The dialog, its view and its view holder are created together on the
 * first tap and reused afterwards. Opening the packet calls PacketModel.get_red_money. On success
 * it sets the stored user's red_money to "0", animates the dialog, and schedules a delayed step on
 * mHandler that hide() cancels.
 */
package com.galtatra.puhuiyouping.module.home.window

import android.os.Handler
import android.view.View
import android.view.WindowManager
import androidx.fragment.app.FragmentActivity
import cn.jx.android.net.APISubscriber
import cn.jx.android.widget.window.DragWindowView
import com.galtatra.puhuiyouping.module.base.comm.UserHelper
import com.galtatra.puhuiyouping.module.packet.R
import com.galtatra.puhuiyouping.module.packet.ui.redpacket.CustomDialog
import com.galtatra.puhuiyouping.module.packet.ui.redpacket.OnRedPacketDialogClickListener
import com.galtatra.puhuiyouping.module.packet.ui.redpacket.RedPacketViewHolder
import com.galtatra.puhuiyouping.module.packet.vm.PacketModel

internal class DragWindow : DragWindowView() {
    private var mRedPacketDialogView: View? = null
    private var mRedPacketViewHolder: RedPacketViewHolder? = null
    private var mRedPacketDialog: CustomDialog? = null
    private var mHandler: Handler? = null
    /**
     * Lazy, so mActivity is cast to FragmentActivity on first use rather than at construction; the
     * cast throws if mActivity is not a FragmentActivity.
     */
    private val packetModel: PacketModel by lazy { PacketModel(mActivity as FragmentActivity) }

    override fun initLayout(): Int {
        return R.layout.pp_layout_drag
    }

    override fun initView(view: View) {
        super.initView(view)
        view.setOnClickListener { showRedPacketDialog() }

        view.findViewById<View>(R.id.iv_close).setOnClickListener { hide() }

    }

    fun showRedPacketDialog() {
        //第一次开红包，初始化
        if (mRedPacketDialogView == null) {
            mRedPacketDialogView = View.inflate(
                getActivity(),
                R.layout.pp_dialog_red_packet,
                null
            )
            mRedPacketViewHolder = RedPacketViewHolder(getActivity(), mRedPacketDialogView)
            mRedPacketDialog = CustomDialog(
                getActivity(),
                mRedPacketDialogView,
                R.style.custom_dialog
            )
            mRedPacketDialog?.window!!.let {
                val lp = it.attributes
                // Dialog width is 72% of the screen width, truncated: 1080 px gives 777.
                lp.width = (getContext().resources.displayMetrics.widthPixels * 0.72).toInt()
                it.attributes = lp
            }
            //为红包设置数据
            mRedPacketViewHolder?.setData("")
            mRedPacketViewHolder?.setOnRedPacketDialogClickListener(object :
                OnRedPacketDialogClickListener {
                override fun onCloseClick() {
                    mRedPacketDialog?.dismiss()
                }

                override fun onOpenClick() {
                    packetModel.get_red_money(object : APISubscriber<String>() {
                        override fun onNext(t: String) {
                            // The user is read, its red_money is set to "0", and it is written
                            // back so the change goes through UserHelper's setter.
                            UserHelper.getInstance().user.let {
                                it?.red_money = "0"
                                UserHelper.getInstance().user = it
                            }

                            // Slides ll_bg2 up by a fifth of iv_bg3's height over 500 ms, so a
                            // height of 500 px gives -100 px; height!! throws if iv_bg3 is not
                            // found.
                            val height = mRedPacketDialogView?.findViewById<View>(R.id.iv_bg3)?.height
                            mRedPacketDialogView?.findViewById<View>(R.id.ll_bg2)?.animate()
                                ?.setDuration(500)?.translationY((height!! * (-0.2f)))?.start()
                            // Handler() binds to the looper of the thread running onNext. After
                            // 1000 ms, when the 500 ms slide has ended, the holder's animation
                            // stops and iv_open is hidden.
                            mHandler = Handler()
                            mHandler!!.postDelayed({
                                mRedPacketViewHolder?.stopAnim()
                                mRedPacketDialogView?.findViewById<View>(R.id.iv_open)?.visibility =
                                    View.GONE
                            }, 1000)
                        }
                    })


                }
            })
        }
        mRedPacketDialog?.show()
    }

    override fun generateLayoutParams(): WindowManager.LayoutParams {
        return super.generateLayoutParams().also {
            // Keeps DragWindowView's other layout parameters and changes only the window type, to
            // an application window.
            it.type = WindowManager.LayoutParams.TYPE_APPLICATION
        }
    }

    override fun hide(): Boolean {
        // Removes the pending delayed step so it cannot run after the window is hidden.
        mHandler?.removeCallbacksAndMessages(null)
        return super.hide()
    }


}
