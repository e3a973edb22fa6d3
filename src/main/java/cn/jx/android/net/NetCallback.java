package cn.jx.android.net;

/**
 * @description 回调接口<br />
 *
 */
public interface NetCallback<T> {

    /**
     * 对应Subscriber的onStart();接口,不是什么情况都可以实现此方法
     */
    void onStart();

    /**
     * 进度显示
     * @param soFarBytes 第多少长度
     * @param totalBytes 总大小
     */
    void onProgress(final int soFarBytes, final int totalBytes);

    /**
     * 对应Subscriber的onCompleted();接口
     */
    void onCompleted();

    /**
     * 请求成功
     * @param response
     */
    void onSuccess(final T response);

    /**
     * 请求失败
     * @param msg
     */
    void onFailure(final T msg);

    /**
     * 请求异常
     * @param e
     */
    void onError(final Throwable e);
}
