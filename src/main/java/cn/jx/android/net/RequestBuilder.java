package cn.jx.android.net;

import io.reactivex.Observable;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * @description 请求封装构造类<br />
 */
public class RequestBuilder {

    private final Map<String, String> mHeader;
    /**
     * Values are String, Number or File, depending on the addParams overload used.
     */
    private final Map<String, Object> mParams;
    private Observable observable;
    // 成功状态
    private int mSuccess_state;
    // 重试机制
    private int mRetryCount;
    // 网络请求在线缓存时间
    private long mOnlineCacheTime;
    // urlTag
    private String mUrlTag;
    // 是否开启LoadingView提示
    private boolean mIsStartLoding;

    public static RequestBuilder builder() {
        return new RequestBuilder();
    }

    /**
     * Setters return this, so calls can be chained, for example
     * builder().urlTag("a").retryCount(2).
     */
    public RequestBuilder() {
        mHeader = new HashMap<>();
        mParams = new HashMap<>();
    }

    public Observable getObservable() {
        return observable;
    }

    /**
     * Stored as a raw Observable, so its element type is not checked.
     */
    public RequestBuilder observable(Observable observable) {
        this.observable = observable;
        return this;
    }

    /**
     * 成功状态
     * @param state
     * @return
     */
    public RequestBuilder success_state(int state) {
        mSuccess_state = state;
        return this;
    }

    /**
     * 离线缓存时间
     * @param time
     * @return
     */
    public RequestBuilder offlineCacheTime(long time) {
        return this;
    }

    /**
     * 在线缓存时间
     * @param time
     * @return
     */
    public RequestBuilder onlineCacheTime(long time) {
        mOnlineCacheTime = time;
        return this;
    }

    /**
     * 重试机制
     * @param count
     * @return
     */
    public RequestBuilder retryCount(int count) {
        mRetryCount = count;
        return this;
    }

    /**
     * url 唯一标识
     * @param urlTag
     * @return
     */
    public RequestBuilder urlTag(String urlTag) {
        mUrlTag = urlTag;
        return this;
    }

    /**
     * 是否启动加载
     * @param isStartLoding
     * @return
     */
    public RequestBuilder isStartLoding(boolean isStartLoding) {
        mIsStartLoding = isStartLoding;
        return this;
    }

    /**
     * 添加请求头
     * @param key
     * @param value
     * @return
     */
    public RequestBuilder addHeader(String key, String value) {
        // A repeated key replaces the earlier value. HashMap keeps no insertion order.
        mHeader.put(key, value);
        return this;
    }

    /**
     * 添加文本参数
     * @param key
     * @param value
     * @return
     */
    public RequestBuilder addParams(String key, String value) {
        mParams.put(key, value);
        return this;
    }

    /**
     * 添加数字参数
     * @param key
     * @param value
     * @return
     */
    public RequestBuilder addParams(String key, Number value) {
        // Overloads share one map. For example, addParams("a","1") followed by addParams("a",2)
        // leaves 2.
        mParams.put(key, value);
        return this;
    }

    /**
     * 添加文件参数
     * @param key
     * @param file
     * @return
     */
    public RequestBuilder addParams(String key, File file) {
        mParams.put(key, file);
        return this;
    }

    public Map<String, String> getHeader() {
        // Returns the live map, so changes made through it affect this builder.
        return mHeader;
    }

    public Map<String, Object> getParams() {
        return mParams;
    }
}
