/*
 * Screen where the signed-in user applies to become a supplier. If the user's web_auth is 1, a
 * dialog is shown and the button gets no click handler. Otherwise a click checks five fields in a
 * fixed order and sends them through SettingModel.set_shop, then shows a dialog when the call
 * succeeds.
 */
package com.galtatra.puhuiyouping.module.me.ui

import android.os.Bundle

import cn.jx.android.base.BaseActivity
import cn.jx.android.net.APISubscriber
import cn.jx.android.util.StringUtil
import cn.jx.android.util.UiUtil

import com.galtatra.puhuiyouping.module.base.comm.UserHelper
import com.galtatra.puhuiyouping.module.me.R
import com.galtatra.puhuiyouping.module.me.vm.SettingModel

import kotlinx.android.synthetic.main.pm_activity_apply.*

class ApplyActivity: BaseActivity() {


    // Lazy, so the model is built on first use inside the click handler, after the activity
    // already exists.
    val settingModel: SettingModel by lazy { SettingModel(this) }

    override fun initLayout(): Int = R.layout.pm_activity_apply

    override fun initView(savedInstanceState: Bundle?) {
        setTitle("我要供货")
        // The !! throws NullPointerException when UserHelper holds no user.
        val user = UserHelper.getInstance().user!!
        if (user.web_auth == 1) {
            UiUtil.showDialog("你已是供货商！", this, null)
            return
        }
        btn_sure.setOnClickListener {
            val details = edt_des.text.toString()
            val mobile = edt_sjh.text.toString()
            val contact = edt_lxr.text.toString()
            val shopName = edt_ghs.text.toString()
            val scope = edt_fw.text.toString()
            // Checks stop at the first failing field, which is shaken and named in a toast; the
            // request is sent only when all checks pass.
            if (StringUtil.isEmpty(details)) {
                UiUtil.shakeViewAnim(null, edt_des)
                UiUtil.showToast("请输入内容文字描述")
            } else if (StringUtil.isEmpty(mobile)) {
                UiUtil.shakeViewAnim(null, edt_sjh)
                UiUtil.showToast("请输入手机号")
            } else if (!StringUtil.isPhoneNO(mobile)) {
                UiUtil.shakeViewAnim(null, edt_sjh)
                UiUtil.showToast("请输入正确的手机号")
            } else if (StringUtil.isEmpty(contact)) {
                UiUtil.shakeViewAnim(null, edt_lxr)
                UiUtil.showToast("请输入联系人")
            } else if (StringUtil.isEmpty(shopName)) {
                UiUtil.shakeViewAnim(null, edt_ghs)
                UiUtil.showToast("请输入供货商名称")
            } else if (StringUtil.isEmpty(scope)) {
                UiUtil.shakeViewAnim(null, edt_fw)
                UiUtil.showToast("请输入供货范围")
            } else {
                // Only onNext is overridden here.
                settingModel.set_shop(mobile,contact,shopName,scope,details,object : APISubscriber<String>() {
                    override fun onNext(t: String) {
                        // this@ApplyActivity is needed because a bare this would refer to the
                        // subscriber object.
                        UiUtil.showDialog("申请已提交",this@ApplyActivity, null)

                    }
                })
            }
        }
    }
}
