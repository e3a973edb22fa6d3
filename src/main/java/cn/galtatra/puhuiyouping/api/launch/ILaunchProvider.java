package cn.galtatra.puhuiyouping.api.launch;

import cn.jx.android.router.IJXProvider;

/**
 * 启动模块
 */
public interface ILaunchProvider extends IJXProvider {

    /**
     * 启动时带入的商品id
     */
    String getComInfoId();
}
