package com.galtatra.puhuiyouping.module.launch

import cn.jx.android.router.annotation.JXRoute
import cn.galtatra.puhuiyouping.api.launch.ILaunchProvider

/**
 * 启动
 */
@JXRoute
class LaunchProvider : ILaunchProvider {

    /**
     * 启动时带入的商品id，首页据此打开商品详情
     */
    @JvmField
    var comInfoId: String? = null

    /**
     * Null when launch brought no goods id.
     */
    override fun getComInfoId(): String? {
        return comInfoId
    }
}
