/*
 * Drives the settings screen. initLayout supplies the layout, and initView registers the tappable
 * rows and fills the labels for cache size and app version. onClick maps each row to its action:
 * address management through the router, feedback, two fixed web articles, cache clearing, version
 * checking and logout. Cache clearing, updating and logging out each wait for the user to confirm
 * in a dialog; cancel only dismisses it.
 */
package com.galtatra.puhuiyouping.module.setting.ui

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import cn.jx.android.base.BaseActivity
import cn.jx.android.base.BaseApplication
import cn.jx.android.dilaog.AppDialog
import cn.jx.android.loader.ImgLoader
import cn.jx.android.net.APISubscriber
import cn.jx.android.router.JXRouter
import cn.jx.android.util.AppUtil
import cn.galtatra.puhuiyouping.api.me.IMeProvider

import com.galtatra.puhuiyouping.module.base.comm.UserHelper
import com.galtatra.puhuiyouping.module.base.bean.Version
import com.galtatra.puhuiyouping.module.base.service.UpdateAppService
import com.galtatra.puhuiyouping.module.base.ui.ConfigModel
import com.galtatra.puhuiyouping.module.base.ui.PHCommWebActivity
import com.galtatra.puhuiyouping.module.setting.R
import com.galtatra.puhuiyouping.module.setting.vm.SettingViewModel

class SettingActivity : BaseActivity() {

    val settingModel by lazy{SettingViewModel(this)
    }
    /**
     * Built on first access, which happens when the version row is tapped.
     */
    val configModel by lazy{ConfigModel(this)
    }
    override fun initLayout(): Int {
        return com.galtatra.puhuiyouping.module.setting.R.layout.as_activity_setting
    }

    override fun initView(savedInstanceState: Bundle?) {
        setTitle("设置")

        // The ids handled in onClick's when are exactly the ones listed here, so a new row needs
        // an entry in both places.
        addClickViews(

            com.galtatra.puhuiyouping.module.setting.R.id.fl_setting_shdz,
            com.galtatra.puhuiyouping.module.setting.R.id.fl_setting_yhfk,
            com.galtatra.puhuiyouping.module.setting.R.id.fl_setting_cleanCache,
            com.galtatra.puhuiyouping.module.setting.R.id.fl_setting_ysxy,
            com.galtatra.puhuiyouping.module.setting.R.id.fl_setting_checkVersion,
            com.galtatra.puhuiyouping.module.setting.R.id.fl_setting_aboutUs,
            com.galtatra.puhuiyouping.module.setting.R.id.btn_setting_loginOut
        )


        fillView()
    }


    /**
     * Shows the ImgLoader cache size text and the version name prefixed with V. The same cache
     * label is refreshed after clearing.
     */
    fun fillView() {
        findViewById<TextView>(com.galtatra.puhuiyouping.module.setting.R.id.tv_setting_des_cache).text = ImgLoader.getCacheSize(mContext)
        val tv_checkVersion = findViewById<TextView>(com.galtatra.puhuiyouping.module.setting.R.id.tv_setting_des_checkVersion)
        var  content = String.format("V%s", AppUtil.getVersionName(mContext))
        tv_checkVersion.text = content

    }
    override fun onClick(v: View?) {
        // The base handler runs before any row-specific action.
        super.onClick(v)
        when (v?.id) {
            // The address screen comes from IMeProvider resolved through JXRouter, with no bundle
            // and a 0 argument.
            R.id.fl_setting_shdz -> {
                JXRouter.getInstance()
                    .navigation(IMeProvider::class.java).startAddress(this,null,0)
            }

            R.id.fl_setting_yhfk -> startActivity(Intent(mContext, WTFKActivity::class.java))
            // The privacy row and the about row both open PHCommWebActivity with a title and a
            // fixed page URL; only the title and article id differ.
            R.id.fl_setting_ysxy -> {
                val intent =  Intent(mContext, PHCommWebActivity::class.java)
                intent.putExtra("web_title", "隐私协议")
                intent.putExtra("web_url", "http://www.app-site.example/h5/#/pages/article/article?id=1")
                startActivity(intent)
            }
            R.id.fl_setting_cleanCache -> {
                val dialog = AppDialog.Builder(mContext)
                    .setMessage("是否需要清理缓存?")
                    .setCanceledOnTouchOutside(false) // 设置点击屏幕Dialog不消失
                    .setPositiveButton("确认", object: DialogInterface.OnClickListener {
                        override fun onClick(di: DialogInterface?, which: Int) {
                            di!!.dismiss()
                            try {
                                // Clearing runs with the application context, and the Runnable
                                // re-reads the size into the label once clearing finishes. Any
                                // exception from this call is swallowed, which leaves the old size
                                // on screen.
                                ImgLoader.clearDiskCache(BaseApplication.instance, Runnable {
                                    findViewById<TextView>(com.galtatra.puhuiyouping.module.setting.R.id.tv_setting_des_cache).text = ImgLoader.getCacheSize(mContext)
                                })
                            } catch (e: Exception) {
                            }
                        } })
                    .setNegativeButton("取消", object: DialogInterface.OnClickListener {
                        override fun onClick(di: DialogInterface?, which: Int) {
                            di!!.dismiss()
                        } })
                    .create()
                dialog.show()
            }
            R.id.fl_setting_checkVersion -> {
                // Passes true to up_version. Only a non-zero status reaches the dialog; status 0
                // returns from onNext without showing anything.
                configModel.up_version(true,object :
                APISubscriber<Version>() {
                override fun onNext(t: Version) {
                    if (t.status==0)  return
                    val dialog = AppDialog.Builder(mContext)
                        .setMessage("有新版本是否更新？")
                        .setCanceledOnTouchOutside(false) // 设置点击屏幕Dialog不消失
                        .setPositiveButton("确认", object: DialogInterface.OnClickListener {
                            override fun onClick(di: DialogInterface?, which: Int) {
                                di!!.dismiss()
                                // The version goes into UpdateAppService's shared field before
                                // startService, because the Intent carries no extras.
                                UpdateAppService.version = t
                                startService(Intent(mContext, UpdateAppService::class.java))
                            } })
                        .setNegativeButton("取消", object: DialogInterface.OnClickListener {
                            override fun onClick(di: DialogInterface?, which: Int) {
                                di!!.dismiss()
                            } })
                        .create()
                    dialog.show()
                }
            }) }
            R.id.fl_setting_aboutUs -> {
                val intent =  Intent(mContext, PHCommWebActivity::class.java)
                intent.putExtra("web_title", "关于我们")
                intent.putExtra("web_url", "http://www.app-site.example/h5/#/pages/article/article?id=2")
                startActivity(intent)
            }
            R.id.btn_setting_loginOut -> {
                val dialog = AppDialog.Builder(mContext)
                    .setMessage("确认退出")
                    .setCanceledOnTouchOutside(false) // 设置点击屏幕Dialog不消失
                    .setPositiveButton("确认", object: DialogInterface.OnClickListener {
                        override fun onClick(di: DialogInterface?, which: Int) {
                            di!!.dismiss()
                            // Calls userLoginOut with this context, then finishes the screen so it
                            // does not stay open after logout.
                            UserHelper.getInstance().userLoginOut(mContext)
                            finish()
                        } })
                    .setNegativeButton("取消", object: DialogInterface.OnClickListener {
                        override fun onClick(di: DialogInterface?, which: Int) {
                            di!!.dismiss()
                        } })
                    .create()
                dialog.show()
            }
            else -> {}
        }
    }
}
