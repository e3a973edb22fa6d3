package cn.galtatra.puhuiyouping.api.setting;

import android.content.Context;
import android.os.Bundle;

import cn.jx.android.router.IJXProvider;

/**
 * 设置模块
 */
public interface ISettingProvider extends IJXProvider {

    /**
     * The value Bundle carries extras for the settings page.
     */
    void startToSetting(Context context, Bundle value);
}
