/*
 * Holds one global static switch, true by default, that setIsEnableLog simply overwrites for the
 * whole process.
 */
package cn.jx.android.log;

/**
 * @description 日志打印
 */
public class JXLogUtil {

    public static final String TAG = "JXLogUtil";

    /** 是否启用所有logger日志打印 */
    public static boolean isEnableLog = true;

    /**
     * 是否开启
     * @param isEnableLog
     */
    public static void setIsEnableLog(boolean isEnableLog) {
        JXLogUtil.isEnableLog = isEnableLog;
    }

}
