package com.galtatra.puhuiyouping.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.galtatra.puhuiyouping.module.pay.PayHelper
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 微信支付结果回调：把errCode交给PayHelper.mHandler（0成功）
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {
    private lateinit var api: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID")
        api.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later getIntent calls see the new result.
        setIntent(intent)
        api.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {
    }

    override fun onResp(resp: BaseResp) {
        // Only pay responses are forwarded; any other response just closes the page.
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // errCode goes out as the message's what value; 0 means success.
            PayHelper.mHandler.sendEmptyMessage(resp.errCode)
        }
        // Finishes after every response so this page does not stay open.
        finish()
    }
}
