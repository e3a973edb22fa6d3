/*
 * Shows the user's invite code and a QR code of an invite link built from it, and shares a
 * screenshot of the page through the OnekeyShare panel. In initView, a one-shot layout listener
 * resizes the banner image, the code text is filled, and the QR bitmap is encoded off the main
 * thread and then set on the image view. Tapping the toolbar's right view captures fl_group as a
 * bitmap and passes it to the share panel, which shows toasts on error or cancel.
 */
package com.galtatra.puhuiyouping.module.me.ui

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder
import cn.jx.android.base.BaseActivity
import cn.jx.android.util.DeviceUtil
import cn.jx.android.util.UiUtil
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.onekeyshare.OnekeyShare

import com.mob.MobSDK
import com.galtatra.puhuiyouping.module.base.comm.UserHelper
import com.galtatra.puhuiyouping.module.me.R
import com.galtatra.puhuiyouping.module.me.vm.SettingModel

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.pm_activity_share.*

class ShareActivity: BaseActivity() {

    val settingViewModel by lazy { SettingModel(this) }

    //初始化布局
    override fun initLayout(): Int {
        return R.layout.pm_activity_share
    }


    override fun initView(savedInstanceState: Bundle?) {
        setTitle("我要分享")
        tv_toolbar_right.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.lm_home_yqm,0,0,0)
        tv_toolbar_right.visibility = View.VISIBLE
        addClickViews(R.id.tv_toolbar_right)

        tv_img1.viewTreeObserver.addOnGlobalLayoutListener(object :ViewTreeObserver.OnGlobalLayoutListener{
            override fun onGlobalLayout() {
                // Removed on the first call so the height is set only once; otherwise each
                // requestLayout below would trigger this listener again.
                tv_img1.viewTreeObserver.removeOnGlobalLayoutListener(this)

                // 按 1480:528 的比例设置高度
                tv_img1.layoutParams.height = ((DeviceUtil.getWight(mContext) - 100 * DeviceUtil.getDensity(mContext)) * 528 / 1480f).toInt()

                // Height is the screen width minus 100dp, times 528/1480; for example 1080px wide
                // at density 3 gives (1080 − 300) × 528 / 1480 ≈ 278px.
                tv_img1.requestLayout()
            }
        })


        tv_code.text = "邀请码  ${UserHelper.getInstance().user?.invite_code}"

        // The text above prints null when there is no user, but this line throws in that case.
        invitocdeUrl = "http://www.invite-host.example/h5/register.html?code=${UserHelper.getInstance().user!!.invite_code}"
        createQrCode(imgCodeView,invitocdeUrl!!)

    }


    // Encoding runs on the io scheduler and the bitmap is delivered on the main thread, where the
    // ImageView can be updated; the side is 180dp in pixels, e.g. 540px at density 3.
    fun createQrCode(imgView:ImageView,content:String){
        Observable.create(ObservableOnSubscribe<Bitmap> {
            //生成二维码
            val mBitmap = QRCodeEncoder.syncEncodeQRCode(content,(180 * DeviceUtil.getDensity(mContext)).toInt(),Color.BLACK)
            it.onNext(mBitmap)
            it.onComplete()
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<Bitmap> {
                    override fun accept(t: Bitmap?) {
                        imgView.setImageBitmap(t)
                    }
                })
    }

    // Set in initView to the invite link that the QR code encodes.
    var invitocdeUrl :String? = null



    //点击事件处理
    override fun onClick(v: View?) {
        super.onClick(v)
        when(v?.id){
            R.id.tv_toolbar_right ->{
                var oks = OnekeyShare()
                oks.setCallback(object : PlatformActionListener{
                    override fun onComplete(p0: Platform?, p1: Int, p2: HashMap<String, Any>?) {
                    }

                    override fun onError(p0: Platform?, p1: Int, p2: Throwable?) {
                        UiUtil.showToast(p2!!.message)
                    }

                    override fun onCancel(p0: Platform?, p1: Int) {

                        UiUtil.showToast("分享已取消")
                    }
                })
                // 截图
                var mBitmap = UiUtil.getViewBitmap(fl_group)

                // The image is a capture of fl_group, so it includes the QR code only once the
                // asynchronous encode has set it.
                oks.setImageData(mBitmap)
                oks.show(MobSDK.getContext())
            }
        }
    }
}
