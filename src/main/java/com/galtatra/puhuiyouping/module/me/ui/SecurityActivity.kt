/*
 * Offers two account-security actions. Tapping fl_dlmm hands password change to the routed
 * IUserProvider, passing this class's name under "tag". Tapping fl_zfmm opens PHCommWebActivity on
 * a payment-security page.
 */
package com.galtatra.puhuiyouping.module.me.ui

import android.content.Intent
import android.os.Bundle
import android.view.View

import cn.jx.android.base.BaseActivity
import cn.jx.android.router.JXRouter
import cn.galtatra.puhuiyouping.api.user.IUserProvider

import com.galtatra.puhuiyouping.module.base.comm.UserHelper
import com.galtatra.puhuiyouping.module.base.ui.PHCommWebActivity
import com.galtatra.puhuiyouping.module.me.R

class SecurityActivity:BaseActivity() {

    override fun initLayout(): Int = R.layout.pm_activity_security

    override fun initView(savedInstanceState: Bundle?) {
        setTitle("信息安全")
        // Only these two views are registered, so onClick receives taps from them alone.
        addClickViews(R.id.fl_dlmm, R.id.fl_zfmm)
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.fl_dlmm -> {
                val bundle = Bundle()
                bundle.putString("tag", SecurityActivity::class.java.name)
                JXRouter.getInstance().navigation(IUserProvider::class.java).changePwd(mContext, bundle);
            }
            R.id.fl_zfmm -> {
                val intent = Intent(mContext, PHCommWebActivity::class.java)
                intent.putExtra("web_title", "支付与安全");
                // The current user's token goes into the query string; if no user is held, the
                // template inserts the text null.
                intent.putExtra(
                    "web_url",
                    "https://www.shop.example/h5/#/pages/user/paysafe/paysafe?token=${UserHelper.getInstance().user?.token}"
                );
                startActivity(intent)
            }
        }
    }
}
