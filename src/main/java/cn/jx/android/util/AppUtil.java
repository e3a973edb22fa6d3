package cn.jx.android.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * app 相关工具
 */
public class AppUtil {

    /**
     * 当前版本名
     */
    public static String getVersionName(Context context) {
        try {
            // versionName may be null.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 回到桌面（app 退到后台）
     */
    public static void startToHome(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // Needed when context is not an Activity, such as the application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
