/*
 * Shows a payment-success screen with the points earned, read from the KEY_JF_DATA extra, and
 * offers two actions. One closes the product, order and cart activities and then this one. The
 * other opens order details through the me-module provider obtained from the router.
 */
package com.galtatra.puhuiyouping.module.home.ui

import android.os.Bundle
import android.view.View
import android.widget.TextView

import cn.jx.android.base.BaseActivity
import cn.jx.android.base.manager.JXActivityManager
import cn.jx.android.router.JXRouter
import cn.galtatra.puhuiyouping.api.me.IMeProvider

import com.galtatra.puhuiyouping.module.home.R

class JSTipsActitity : BaseActivity() {
    override fun initLayout(): Int = R.layout.ph_activity_jstips

    override fun initView(savedInstanceState: Bundle?) {
        setTitle("支付成功")
        addClickViews(R.id.tv_wyfh, R.id.tv_wyjs)
        // A missing extra yields null, which String.format prints as the text "null".
        findViewById<TextView>(R.id.iv_jl).text = String.format("获取积分收益%s积分", intent.getStringExtra("KEY_JF_DATA"))
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        if (v != null && v.id == R.id.tv_wyfh) {
            JXActivityManager.getInstance().finishActivity(CommInfoActivity::class.java)
            JXActivityManager.getInstance().finishActivity(ShopOrderActivity::class.java)
            JXActivityManager.getInstance().finishActivity(ShopCartActivity::class.java)
            finish()
        } else if (v != null && v.id == R.id.tv_wyjs) {
            var bundle = Bundle()
            // The order id arrives under KEY_ORDER_ID but is passed on under KEY_ORDERINFO_DATA.
            bundle.putString("KEY_ORDERINFO_DATA", intent.getStringExtra("KEY_ORDER_ID"))
            JXRouter.getInstance()
                    .navigation(IMeProvider::class.java)
                    .startOrderInfo(mContext, bundle)
        }
    }
}
