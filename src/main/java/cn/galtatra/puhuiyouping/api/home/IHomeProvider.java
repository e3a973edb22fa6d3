package cn.galtatra.puhuiyouping.api.home;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import cn.jx.android.router.IJXProvider;

/**
 * 首页模块
 */
public interface IHomeProvider extends IJXProvider {

    /**
     * Returns the home page Fragment for the host screen to embed.
     */
    Fragment getHomeFragment();

    /**
     * 支付结果页
     */
    void startPayTip(Context context, Bundle value);
}
