package cn.jx.android.widget.systembar;

import android.app.Activity;
import android.view.WindowManager;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

/**
 * 状态栏
 */
public class StatusBarUtil {

    /**
     * 设置状态栏颜色
     *
     * @param colorRes 颜色资源 id
     */
    public static void setStatusBarColor(Activity activity, @ColorRes int colorRes) {
        // Translucent status must be cleared and the bar-background flag set, or setStatusBarColor
        // has no visible effect.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorRes));
    }
}
