/*
 * Stores the server address and application context in static fields and passes the event
 * listener, interceptor and timeouts to the shared OkHttp client provider; initNet must run before
 * anything reads them. getInstance returns a single generator held in a nested holder class.
 */
package cn.jx.android.net;

import android.content.Context;

import cn.jx.android.net.okhttp.OkHttpClientProvider;

import okhttp3.EventListener;
import okhttp3.Interceptor;

/**
 * @description 网络请求基类<br />
 */
public class NetGenerator<T> implements IGenerator<T> {
    public static String HTTP_SERVER;
    public static Context mContext;

    public static void initNet(Context context, String httpServer, EventListener eventListener,
                               Interceptor interceptor, int connectTimeout, int readTimeout, int writeTimeout) {
        mContext = context;
        HTTP_SERVER = httpServer;
        OkHttpClientProvider.getInstance().initOkHttp(context,eventListener,interceptor, connectTimeout, readTimeout, writeTimeout);
    }

    public static class NetHandlerInstance {
        /**
         * The JVM initializes this holder only on first access, so the generator is created lazily
         * and only once.
         */
        public static final NetGenerator mInstance = new NetGenerator<>();
    }

    public static IGenerator getInstance() {
        return NetHandlerInstance.mInstance;
    }

    @Override
    public <S> S call(RequestBuilder builder, NetCallback<T> netCallback) {
        return null;
    }
}
