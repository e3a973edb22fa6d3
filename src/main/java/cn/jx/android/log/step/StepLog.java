/*
 * Thin wrappers over Android's Log.d: one logs any object's toString, the other prefixes the
 * message with a STATE label and an arrow, so FAILED with "x" logs "failed---->x".
 */
package cn.jx.android.log.step;

import android.util.Log;

/**
 * @description 日志打印<br />
 *
 */
public class StepLog {

    public static void d(String tag, Object msg) {
        // msg must not be null, because toString is called on it directly.
        Log.d(tag, msg.toString());
    }

    public static void d(String tag, STATE state, String msg) {
        StepLog.d(tag, new StringBuilder(state.getValue()).append("---->")
                .append(msg).toString());
    }

    public enum STATE {
        SUCCESS("success"), FAILED("failed");
        String value;

        STATE(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

}
