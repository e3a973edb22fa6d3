package cn.jx.android.log;

import android.util.Log;

/**
 * @description 日志打印，受 JXLogUtil.isEnableLog 开关控制
 */
public class JXLog {

    public static void d(String tag, String msg) {
        // When the switch is off, the message is dropped.
        if (JXLogUtil.isEnableLog) {
            Log.d(tag, msg);
        }
    }
}
