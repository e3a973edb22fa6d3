/*
 * Lets a supplier pay to pin a goods item: the user enters a goods ID, the page looks up its
 * price, and a payment starts with the chosen method. initView goes on only when the stored user's
 * web_auth is 1; otherwise it shows a dialog and registers no click handlers or text watcher. The
 * payment method saved under PayDialogUtil's pay tag is preselected by simulating a click on its
 * row. Each edit clears the price and requests a new one, and the confirm button needs both an ID
 * and a loaded price before it calls toTopPay.
 */
package com.galtatra.puhuiyouping.module.me.ui

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import cn.jx.android.base.BaseActivity
import cn.jx.android.net.APISubscriber
import cn.jx.android.util.DataChangeObserver
import cn.jx.android.util.PreferenceUtil
import cn.jx.android.util.StringUtil
import cn.jx.android.util.UiUtil

import com.alibaba.fastjson.JSON
import com.galtatra.puhuiyouping.module.base.comm.PayDialogUtil
import com.galtatra.puhuiyouping.module.base.comm.UserHelper
import com.galtatra.puhuiyouping.module.base.ui.CommModel
import com.galtatra.puhuiyouping.module.me.R
import com.galtatra.puhuiyouping.module.me.vm.SettingModel

import kotlinx.android.synthetic.main.pm_activity_totop.*

/**
 * 我要置顶
 */
class ToTopActivity: BaseActivity() {

    val commModel by lazy { CommModel(this)}
    val settingModel by lazy { SettingModel(this)}

    //初始化布局
    override fun initLayout(): Int {
        return R.layout.pm_activity_totop
    }


    override fun initView(savedInstanceState: Bundle?) {
        setTitle("我要置顶")

        val webAuth = UserHelper.getInstance().user!!.web_auth
        if(webAuth == null || webAuth != 1){
            UiUtil.showDialog("请先申请成为供货商！",this,null)
        }else {
            tv_ghs.text = UserHelper.getInstance().user!!.shop_name

            addClickViews(R.id.ll_pay_zfb, R.id.ll_pay_wx, R.id.ll_pay_ye, R.id.btn_sure)

            // Stored 0, 1 and 2 select ll_pay_ye, ll_pay_zfb and ll_pay_wx; any other value leaves
            // all three unchecked, which the confirm step treats as yue.
            when (PreferenceUtil.getInt(mContext, PayDialogUtil.getKEY_PAY_TAG(), 0)) {
                0 -> {
                    ll_pay_ye.performClick()
                }
                1 -> {
                    ll_pay_zfb.performClick()
                }
                2 -> {
                    ll_pay_wx.performClick()
                }
            }

            edt_id.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {}
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Cleared first so the confirm button can't use a price that belongs to the
                    // previous ID.
                    tv_je.text = ""
                    // Captured now so the callback can tell whether the field has changed since
                    // this request was sent.
                    val id = s.toString()
                    settingModel.get_top_goods(s.toString(), 1, object : APISubscriber<String>() {
                        override fun onNext(t: String) {
                            if (edt_id.text.toString() != id) return//只显示当前输入的 ID 的价格
                            val ob = JSON.parseObject(t)
                            tv_je.text = ob.getString("price")
                        }
                    })
                }
            })
        }
    }

    //点击事件处理
    override fun onClick(v: View?) {
        super.onClick(v)
        when(v?.id){
            // The three rows act as one radio group: each click checks its own button and clears
            // the other two.
            R.id.ll_pay_zfb->{
                rb_pay_zfb.isChecked = true
                rb_pay_wx.isChecked = false
                rb_pay_ye.isChecked = false
            }
            R.id.ll_pay_wx->{
                rb_pay_zfb.isChecked = false
                rb_pay_wx.isChecked = true
                rb_pay_ye.isChecked = false
            }
            R.id.ll_pay_ye->{
                rb_pay_zfb.isChecked = false
                rb_pay_wx.isChecked = false
                rb_pay_ye.isChecked = true
            }
            R.id.btn_sure->{
                if(StringUtil.isEmpty(edt_id.text.toString())){
                    UiUtil.shakeViewAnim(null,edt_id)
                    UiUtil.showToast("请填写商品ID")
                    return
                }

                // An empty price means the lookup for the current ID has not returned a price, so
                // the ID is treated as invalid.
                if(StringUtil.isEmpty(tv_je.text.toString())){
                    UiUtil.shakeViewAnim(null,edt_id)
                    UiUtil.showToast("请填写正确的商品ID")
                    return
                }

                var shopid = edt_id.text.toString()

                // Defaults to yue, so yue is sent when neither the zfb nor the wx button is
                // checked.
                var pay_type = "yue"
                if(rb_pay_zfb.isChecked)
                    pay_type = "zhifubao"
                else if(rb_pay_wx.isChecked)
                    pay_type = "wxapp"

                PayDialogUtil.toTopPay(pay_type,tv_je.text.toString(),shopid,1,this,commModel,object : DataChangeObserver<String>{
                    override fun onDataChanged(jsonData: String?) {
                        var obj = JSON.parseObject(jsonData)
                        val pay_state = obj.getIntValue("pay_state")
                        // Only pay_state 0 shows a confirmation dialog; other values show nothing
                        // here.
                        if(pay_state == 0){
                            UiUtil.showDialog("商品已置顶",this@ToTopActivity,null)
                        }
                    }
                })
            }
        }
    }
}
