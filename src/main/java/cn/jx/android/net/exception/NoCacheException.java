package cn.jx.android.net.exception;

/**
 * 没有缓存
 */
public class NoCacheException extends Exception {
}
