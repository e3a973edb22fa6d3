package cn.jx.android.util;

import android.content.Context;

/**
 * 设备信息
 */
public class DeviceUtil {

    /**
     * 屏幕宽度（px）
     */
    public static int getWight(Context context) {
        // Returns the current display width in px, which changes with orientation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 屏幕密度
     */
    public static float getDensity(Context context) {
        // px per dp; for example, 3.0 means 1dp = 3px.
        return context.getResources().getDisplayMetrics().density;
    }
}
