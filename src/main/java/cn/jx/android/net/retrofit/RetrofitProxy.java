package cn.jx.android.net.retrofit;

import java.util.HashMap;

import retrofit2.Retrofit;

public class RetrofitProxy {

    private static final HashMap<String, Object> retrofitProxyMap = new HashMap<>();

    public static <T> T createApi(Class<T> clazz, Retrofit retrofit) {
        if (retrofitProxyMap.containsKey(clazz.getName())) {
            return (T) retrofitProxyMap.get(clazz.getName());
        }
        T value = retrofit.create(clazz);
        retrofitProxyMap.put(clazz.getName(), value);
        return value;

    }

}
