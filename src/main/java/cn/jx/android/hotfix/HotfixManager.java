/*
 * Static startup hooks for Bugly crash reporting and Tinker hot patches. Call attach() from
 * attachBaseContext and onCreate() when the Application is created; the log switch sets the
 * development-device and debug flags.
 */
package cn.jx.android.hotfix;

import android.content.Context;

import cn.jx.android.log.JXLogUtil;

import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.crashreport.CrashReport;

public class HotfixManager {

    /**
     * 在application创建的时候调用，初始化Bugly
     *
     * @param context      上下文
     * @param bugly_app_id 热修复appId
     */
    public static void onCreate(Context context, String bugly_app_id) {
        CrashReport.setIsDevelopmentDevice(context, JXLogUtil.isEnableLog);
        Bugly.init(context, bugly_app_id, JXLogUtil.isEnableLog);
    }

    /**
     * 在attachBaseContext的时候调用
     *
     * @param context 上下文
     */
    public static void attach(Context context) {
        Beta.installTinker();
    }
}
