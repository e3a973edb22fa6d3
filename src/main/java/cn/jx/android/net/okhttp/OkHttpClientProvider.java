package cn.jx.android.net.okhttp;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import okhttp3.EventListener;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * 提供接口请求用的 OkHttpClient，由 NetGenerator.initNet 初始化
 */
public class OkHttpClientProvider {

    private static OkHttpClientProvider instance;

    /**
     * Null until initOkHttp has run; each call replaces the client.
     */
    private OkHttpClient mApiClient;

    public static OkHttpClientProvider getInstance() {
        if (instance == null) {
            synchronized (OkHttpClientProvider.class) {
                instance = new OkHttpClientProvider();
            }
        }
        return instance;
    }

    /**
     * @param connectTimeout 连接超时（秒）
     * @param readTimeout    读超时（秒）
     * @param writeTimeout   写超时（秒）
     */
    public void initOkHttp(Context context, EventListener eventListener, Interceptor interceptor,
                           int connectTimeout, int readTimeout, int writeTimeout) {
        // Values are in seconds. In OkHttp, 0 means no timeout.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(connectTimeout, TimeUnit.SECONDS)
                .readTimeout(readTimeout, TimeUnit.SECONDS)
                .writeTimeout(writeTimeout, TimeUnit.SECONDS);
        if (eventListener != null) {
            builder.eventListener(eventListener);
        }
        if (interceptor != null) {
            // Added as an application interceptor, so it runs once per call, not once per network
            // hop.
            builder.addInterceptor(interceptor);
        }
        mApiClient = builder.build();
    }

    public OkHttpClient getApiClient() {
        return mApiClient;
    }
}
