package cn.jx.android.router.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import cn.jx.android.router.RouteCache;

/**
 * 判断 app 版本是否变化，版本变化时需要重新查找路由表
 */
public class PackageUtils {

    private static final String LAST_VERSION_NAME = "LAST_VERSION_NAME";
    private static final String LAST_VERSION_CODE = "LAST_VERSION_CODE";

    public static boolean isNewVersion(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        if (packageInfo == null) {
            // If the package info cannot be read, the app is treated as new so that routes are
            // looked up again.
            return true;
        }
        SharedPreferences sp = context.getSharedPreferences(RouteCache.JXROUTER_SP_CACHE_KEY, Context.MODE_PRIVATE);
        //versionName 可能为空
        return !TextUtils.equals(packageInfo.versionName, sp.getString(LAST_VERSION_NAME, null))
                || packageInfo.versionCode != sp.getInt(LAST_VERSION_CODE, -1);
    }

    public static void updateVersion(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        if (packageInfo != null) {
            // Call this only after the route table has been rebuilt, or a failed rebuild would be
            // treated as current. apply writes asynchronously.
            context.getSharedPreferences(RouteCache.JXROUTER_SP_CACHE_KEY, Context.MODE_PRIVATE).edit()
                    .putString(LAST_VERSION_NAME, packageInfo.versionName)
                    .putInt(LAST_VERSION_CODE, packageInfo.versionCode)
                    .apply();
        }
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
