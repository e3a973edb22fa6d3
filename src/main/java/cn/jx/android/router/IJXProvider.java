package cn.jx.android.router;

/**
 * 用来标记所有的provider
 */
public interface IJXProvider {
}
