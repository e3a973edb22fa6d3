/*
 * Resolves a service interface to one shared provider instance. The interface name is looked up in
 * RouteCache's name-to-class table. On first use the class is built through its public no-argument
 * constructor and kept in RouteCache's instance table. init must be called with a Context before
 * getInstance, which otherwise throws. addNameRoute adds an entry to the table by hand or replaces
 * an existing one.
 */
package cn.jx.android.router;

import android.content.Context;

import java.lang.reflect.Constructor;

/**
 * 路由分发
 */
public class JXRouter {

    private final String TAG =  this.getClass().getSimpleName();
    private static volatile boolean hasInit = false;


    private static JXRouter instance;


    public static void addNameRoute(String name,Class<? extends IJXProvider> provider){
        RouteCache.routePaternityProviderMap.put(name,provider);
    }

    public static void init(Context context) {
        if (!hasInit) {
            initCache();
            RouteCache.getInstance().init(context);
            hasInit = true;
        }
    }

    public static JXRouter getInstance() {

        // 检查是否初始化了
        if (!hasInit) {
            throw new RuntimeException(
                    "JXRouter init" + hasInit + "::Invoke init(Content) first"
            );
        } else {
            if (instance == null) {
                synchronized (JXRouter.class) {
                    instance = new JXRouter();
                }
            }
        }
        return instance;
    }

    public <T> T navigation(Class<? extends T> service) {

        // A service with no registered provider yields null rather than an exception.
        Class<? extends IJXProvider> providerClz = RouteCache.routePaternityProviderMap.get(service.getName());
        if (providerClz == null){
            return null;
        }
        // 查看有没有被初始化
        IJXProvider result = RouteCache.routeProviderMap.get(providerClz);
        if (result != null){
            return (T) result;
        }

        try {
            Constructor constructor = providerClz.getConstructor();
            IJXProvider provider = (IJXProvider) constructor.newInstance();
            //初始化之后保存起来，下次请求直接使用
            RouteCache.routeProviderMap.put(providerClz,provider);

            return (T)provider;

        } catch (Exception e) {
            // Any reflection failure, such as a missing public no-argument constructor, surfaces
            // as a RuntimeException that carries only the original message.
            throw new RuntimeException("Init provider failed！" + e.getMessage());
        }
    }

    private static void initCache(){
    }


}
