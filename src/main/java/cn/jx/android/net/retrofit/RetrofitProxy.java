/*
 * Caches Retrofit service proxies in a static map keyed by interface name plus the Retrofit's
 * identity hash, so each pair is created only once with retrofit.create.
 */
package cn.jx.android.net.retrofit;

import java.util.HashMap;

import retrofit2.Retrofit;

public class RetrofitProxy {

    private static final HashMap<String, Object> retrofitProxyMap = new HashMap<>();

    public static <T> T createApi(Class<T> clazz, Retrofit retrofit) {
        String key = clazz.getName() + "@" + System.identityHashCode(retrofit);//同一接口按各自的Retrofit分开缓存
        if (retrofitProxyMap.containsKey(key)) {
            return (T) retrofitProxyMap.get(key);
        }
        T value = retrofit.create(clazz);
        retrofitProxyMap.put(key, value);
        return value;

    }

}
