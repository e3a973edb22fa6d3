/*
 * Base Rx observer that turns any failure into an integer code and a display message.
 * onError(Throwable) walks to the innermost cause, tests it against HTTP, server, network, data
 * and local exception types in a fixed order, and calls the overridable onError(int, String,
 * Throwable). By default that overload only calls onComplete, and onSubscribe and onComplete do
 * nothing, so subclasses supply the real behaviour.
 */
package cn.jx.android.net;

import android.util.Log;
import android.view.WindowManager;

import cn.jx.android.net.exception.LocalDataException;
import cn.jx.android.net.exception.NoCacheException;
import cn.jx.android.net.exception.ServerException;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.io.EOFException;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;

import okhttp3.ResponseBody;

import retrofit2.HttpException;

/**
 * 封装请求返回的通用类
 */
public abstract class APISubscriber<T> implements Observer<T> {

    /**
     * Takes the runtime subclass name, so logs show the concrete subscriber.
     */
    private final String TAG = getClass().getSimpleName();
    /** 未知异常 */
    public static final int UNKNOWN = 1000;
    /** 鉴权参数缺失 */
    public static final int AUTH_PARAM_LOST = 1001;
    /** 非法请求 */
    public static final int REQUEST_FROM_ILLEGAL = 1002;
    /** 由于长时间未操作导致身份过期,请重新登录 */
    public static final int AUTH_EXPIRED = 1003;
    /** 鉴权签名认证不通过 */
    public static final int AUTH_FAIL = 1004;
    /** json解析异常 */
    public static final int JSON_PARSE_ERROR = 11000;
    /** 请求空指针异常 */
    public static final int NULL_POINTER_ERROR = 11001;
    /** 数组越界 */
    public static final int INDEX_OUT_OF_BOUNDS_ERROR = 11002;
    /** token非法 */
    public static final int BAD_TOKEN_ERROR = 11003;
    /** java.net.SocketTimeoutException网络链接超时 */
    public static final int SOCKET_TIME_OUT_ERROR = 6002;
    /** java.net.UnknownHostException未知主机 */
    public static final int UNKNOWN_HOST_ERROR = 6003;
    /** java.net.ConnectException网络连接异常 */
    public static final int SOCKET_CONNECT_ERROR = 6004;
    /** javax.net.ssl.SSLHandshakeException https异常 */
    public static final int SSL_HANDSHAKE_ERROR = 6005;
    /** java.io.IO异常 */
    public static final int IO_ERROR = 6006;
    /** 本地跟随异常 */
    public static final int LOCAL_FOLLOW_ERROR = 11005;
    /** 没有缓存 */
    public static final int NO_CAHCE_ERROR = 11006;

    @Override
    public void onSubscribe(@NonNull Disposable d) {

    }

    @Override
    public void onError(Throwable e) {

        // unwrap
        while (e.getCause() != null) {
            // Only the root cause is classified; for example, a RuntimeException wrapping an
            // UnknownHostException is reported as 6003.
            e = e.getCause();
        }

        if (e instanceof HttpException) {
            HttpException httpException = (HttpException) e;
            // The HTTP status itself becomes the code, so a 404 response gives 404 and "404
            // 网络请求异常". The error body is logged only after this callback has run.
            onError(httpException.code(), httpException.code() + " 网络请求异常",
                    e);
            ResponseBody responseBody = httpException.response().errorBody();
            try {
                Log.d(TAG, "onError:HttpException responseBody="
                        + responseBody.string());
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        } else if (e instanceof ServerException) {
            ServerException serverException = (ServerException) e;
            // Auth codes 1001 to 1004 with a null or empty message get a default one. It is
            // written back into the exception's msg field before dispatch, and other server codes
            // keep their own message.
            if (serverException.code == AUTH_PARAM_LOST
                    || serverException.code == REQUEST_FROM_ILLEGAL
                    || serverException.code == AUTH_EXPIRED
                    || serverException.code == AUTH_FAIL) {
                if (null == serverException.msg || serverException.msg.equals(
                        "")) {
                    serverException.msg = " 鉴权失败";
                }
            }
            onError(serverException.code, serverException.msg, e);
        } else if (e instanceof ConnectException || (e.getMessage() != null && e.getMessage().contains(
                "android_getaddrinfo failed: EAI_NODATA"))) {
            // ConnectException extends SocketException, so this branch must stay above the socket
            // branch, or refused connections would report the timeout code 6002. A message
            // containing the getaddrinfo text also lands here, whatever the exception type.
            onError(SOCKET_CONNECT_ERROR, SOCKET_CONNECT_ERROR + " 网络连接异常",
                    e);
        } else if (e instanceof SocketException || e instanceof SocketTimeoutException) {
            // Any other SocketException, not only timeouts, is reported as 6002.
            onError(SOCKET_TIME_OUT_ERROR, SOCKET_TIME_OUT_ERROR + " 网络连接超时", e);
        } else if (e instanceof UnknownHostException || e instanceof EOFException) {
            onError(UNKNOWN_HOST_ERROR, UNKNOWN_HOST_ERROR + " 未知主机异常", e);
        } else if (e instanceof SSLHandshakeException) {
            onError(SSL_HANDSHAKE_ERROR, SSL_HANDSHAKE_ERROR + " https异常", e);
        } else if (e instanceof IOException || e instanceof ClassCastException) {
            // SSLHandshakeException, UnknownHostException, EOFException and the socket exceptions
            // all extend IOException, so this catch-all IO branch must come after them.
            onError(IO_ERROR, IO_ERROR + " 数据处理异常", e);
        } else if (e instanceof NullPointerException) {
            //空指针异常
            onError(NULL_POINTER_ERROR, NULL_POINTER_ERROR + " 数据处理异常", e);
        } else if (e instanceof IndexOutOfBoundsException) {
            //数组越界
            onError(INDEX_OUT_OF_BOUNDS_ERROR, INDEX_OUT_OF_BOUNDS_ERROR
                    + " 数据处理异常", e);
        } else if (e instanceof WindowManager.BadTokenException) {
            //token非法
            onError(BAD_TOKEN_ERROR, BAD_TOKEN_ERROR + " 数据处理异常", e);
        } else if (e instanceof LocalDataException) {
            //本地跟随异常
            onError(LOCAL_FOLLOW_ERROR, LOCAL_FOLLOW_ERROR + " 本地数据处理异常", e);
        } else if (e instanceof NoCacheException) {
            //没有缓存
            onError(NO_CAHCE_ERROR, NO_CAHCE_ERROR + " 当前数据异常，请检查网络设置或稍后再试", e);
        } else {
            // Anything unmatched, such as a bare RuntimeException, ends here with code 1000.
            onError(UNKNOWN, UNKNOWN + " 未知异常", e);
        }
    }

    public void onError(int code, String msg, Throwable e) {
        // Subclasses that keep this version finish every error with onComplete; LiveSubscriber's
        // override does not call super.
        onComplete();
    }

    @Override
    public void onComplete() {

    }
}
