package com.galtatra.puhuiyouping.module.launch

import android.content.Context
import android.widget.TextView

import cn.jx.android.base.BaseApplication
import cn.jx.android.hotfix.HotfixManager
import cn.jx.android.loader.ImgLoader
import cn.jx.android.net.NetGenerator
import cn.jx.android.net.retrofit.FastJsonResponseBodyConverter
import cn.jx.android.net.retrofit.ResultKey
import cn.jx.android.router.JXRouter
import cn.jx.android.widget.statestub.StatusStubConfig
import cn.jx.android.widget.statestub.annotation.StatusStub

import com.galtatra.puhuiyouping.R
import com.galtatra.puhuiyouping.module.user.TokenInterceptor
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.wrapper.RefreshFooterWrapper

class PHApplication : BaseApplication() {

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // Runs in attachBaseContext, before onCreate and before every other setup step here.
        HotfixManager.attach(this)
    }

    override fun onCreate() {
        super.onCreate()
        // One server address is shared by the network layer and the image loader.
        val server = getString(R.string.api_server)
        //路由
        JXRouter.init(this)
        //网络请求
        NetGenerator.initNet(this, server, null, TokenInterceptor(), 15, 15, 15)
        // Maps the response envelope: payload under data, status under code, message under msg. A
        // code of 200 counts as success.
        FastJsonResponseBodyConverter.setResultKeyFactory(object : ResultKey.Factory() {
            override fun crteat(): ResultKey {
                return ResultKey().apply {
                    data_key = "data"
                    state_key = "code"
                    msg_key = "msg"
                    STATE_SUCCESS = 200
                }
            }
        })
        //bugly
        HotfixManager.onCreate(this, getString(R.string.bugly_app_id))
        //图片
        ImgLoader.init(this, server)
        //加载中、出错、无数据
        StatusStubConfig.get()
            .setStubStatus(StatusStub.LOADING, R.layout.layout_status_loading)
            .setStubStatus(StatusStub.ERROR, R.layout.layout_status_error)
            .setStubStatus(StatusStub.EMPTY, R.layout.layout_status_empty)
        //列表上拉加载更多的底部（没有底部时 SmartRefreshLayout 不会加载下一页）
        SmartRefreshLayout.setDefaultRefreshFooterCreator { context, _ -> RefreshFooterWrapper(TextView(context).apply { text = "加载更多" }) }
    }
}
