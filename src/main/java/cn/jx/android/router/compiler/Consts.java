/*
 * Supplies the parts of generated route class names and the package that RouteCache scans for
 * them.
 */
package cn.jx.android.router.compiler;

/**
 * 生成路由类使用的常量
 */
public final class Consts {

    public static final String SDK_NAME = "SJXRouter";
    public static final String SEPARATOR = "$$";

    public static final String ROUTE_ROOT_PAKCAGE = "cn.jx.android.jxrouter.routes";
}
