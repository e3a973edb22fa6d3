package cn.jx.android.net.exception;

/**
 * 本地数据处理异常
 */
public class LocalDataException extends Exception {
}
