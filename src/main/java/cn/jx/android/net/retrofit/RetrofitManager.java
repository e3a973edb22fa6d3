/*
 * Hands out Retrofit service implementations from one lazily built Retrofit that shares a fixed
 * base URL, the fastjson converter, the RxJava2 call adapter and the API OkHttp client.
 * RetrofitProxy caches the service objects per interface, so repeated getApi calls for one
 * interface return the same object.
 */
package cn.jx.android.net.retrofit;

import cn.jx.android.net.NetGenerator;
import cn.jx.android.net.okhttp.OkHttpClientProvider;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * Retrofit    根据传入的接口api返回对应的retrofit实现
 */

public class RetrofitManager {

    private static RetrofitManager instance;
    private static Retrofit mRetrofit;

    public static RetrofitManager getInstance() {
        if (instance == null) {
            synchronized (RetrofitManager.class) {
                if (instance == null) instance = new RetrofitManager();
            }
        }
        return instance;
    }

    public synchronized <T> T getApi(Class<T> clazz) {
        // Because getApi is synchronized, the Retrofit cannot be built twice by concurrent first
        // calls.
        if (mRetrofit == null) {
            mRetrofit = new Retrofit.Builder()
                    .baseUrl(NetGenerator.HTTP_SERVER)
                    .addConverterFactory(FastJsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(OkHttpClientProvider.getInstance().getApiClient())
                    .build();
        }
        return RetrofitProxy.createApi(clazz, mRetrofit);
    }

}
