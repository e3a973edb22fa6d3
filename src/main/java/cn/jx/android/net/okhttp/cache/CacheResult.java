package cn.jx.android.net.okhttp.cache;

/**
 * 请求结果的包装，标记数据是否来自缓存
 */
public class CacheResult<T> {

    /**
     * True when data came from the cache and not from the network.
     */
    public boolean isFromCache;
    public T data;

    public CacheResult(boolean isFromCache, T data) {
        this.isFromCache = isFromCache;
        this.data = data;
    }
}
