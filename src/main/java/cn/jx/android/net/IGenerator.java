package cn.jx.android.net;

/**
 * @description 网络请求接口<br />
 * 泛型T是返回结果类的字段名称<br />
 */
public interface IGenerator<T> {

    /**
     * 调用网络请求的方法
     * @param builder
     * @param netCallback
     * @param <S>
     * @return
     */
    <S> S call(RequestBuilder builder, NetCallback<T> netCallback);
}
