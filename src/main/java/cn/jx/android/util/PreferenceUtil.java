package cn.jx.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;

/**
 * SharedPreferences 存取，对象以 JSON 保存
 */
public class PreferenceUtil {

    private static final String PREFERENCE_NAME = "jx_preference";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return getSp(context).getString(key, defValue);
    }

    public static void setString(Context context, String key, String value) {
        // apply writes asynchronously; a read straight after sees the new value in memory.
        getSp(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return getSp(context).getInt(key, defValue);
    }

    public static void setInt(Context context, String key, int value) {
        getSp(context).edit().putInt(key, value).apply();
    }

    /**
     * @return 没有保存时返回 null
     */
    public static <T> T getEntity(Context context, String key, Class<T> clazz) {
        String json = getSp(context).getString(key, null);
        // JSON errors from parseObject are thrown to the caller.
        return json == null ? null : JSON.parseObject(json, clazz);
    }

    /**
     * entity 为 null 时清除
     */
    public static void setEntity(Context context, String key, Object entity) {
        // A null value removes the key, so getEntity then returns null.
        getSp(context).edit().putString(key, entity == null ? null : JSON.toJSONString(entity)).apply();
    }
}
