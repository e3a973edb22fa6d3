/*
 * Shows a problem-feedback form with a problem field and a contact field. Tapping the submit
 * button checks both fields, then sends them through SettingModel.feedback. A successful reply
 * shows a toast and closes the screen.
 */
package com.galtatra.puhuiyouping.module.setting.ui

import android.os.Bundle

import cn.jx.android.base.BaseActivity
import cn.jx.android.net.APISubscriber
import cn.jx.android.util.StringUtil
import cn.jx.android.util.UiUtil

import com.galtatra.puhuiyouping.module.me.vm.SettingModel
import com.galtatra.puhuiyouping.module.setting.R
import com.galtatra.puhuiyouping.module.setting.vm.SettingViewModel

import kotlinx.android.synthetic.main.as_activity_setting_yhfk.*

/**
 *问题反馈
 */
class WTFKActivity : BaseActivity(){
    override fun initLayout(): Int {
        return R.layout.as_activity_setting_yhfk
    }

    val settingModel: SettingViewModel by lazy { SettingViewModel(this) }

    override fun initView(savedInstanceState: Bundle?) {
        setTitle("问题反馈")
        // Content is checked before contact, so when both are empty only the problem field shakes
        // and shows its toast. Either empty check returns without sending a request.
        btn_login_sure.setOnClickListener {
            val content = edt_yjfk.text.toString()
            val contact = edt_lxfs.text.toString()
            if (StringUtil.isEmpty(content)) {
                UiUtil.shakeViewAnim(null, edt_yjfk)
                UiUtil.showToast("请输入您遇到的问题或建议")
                return@setOnClickListener
            }
            if (StringUtil.isEmpty(contact)) {
                UiUtil.shakeViewAnim(null, edt_lxfs)
                UiUtil.showToast("请输入联系方式")
                return@setOnClickListener
            }
            SettingModel(this).feedback(content, contact, object : APISubscriber<String>() {
                // Only success is handled here; the screen stays open until onNext fires.
                override fun onNext(t: String) {
                    UiUtil.showToast("反馈已提交")
                    finish()
                }
            })
        }
    }


}
