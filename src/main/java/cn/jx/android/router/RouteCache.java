/*
 * Holds the two static tables the router reads: interface name to provider class, and provider
 * class to built instance. init stores the Context and fills the first table from generated route
 * classes in a fixed package. Each such class is built by its no-argument constructor, and its
 * inject method returns a map of interface names to implementation class names. The class list is
 * rescanned only when PackageUtils reports a new version; otherwise it is read back from
 * SharedPreferences.
 */
package cn.jx.android.router;

import android.content.Context;
import android.util.Log;

import cn.jx.android.router.utils.ClassUtils;
import cn.jx.android.router.utils.PackageUtils;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Set;

/**
 * 用来缓存使用过的Provider
 */
public class RouteCache {
    private static final String TAG = RouteCache.class.getSimpleName();

    private static RouteCache instance;

    /**
     * Maps interface name to provider class; filled by init and by JXRouter.addNameRoute.
     */
    public static Map<String, Class<? extends IJXProvider>> routePaternityProviderMap = new HashMap<>();
    /**
     * Keyed by provider class and filled lazily by JXRouter.navigation.
     */
    public static Map<Class, IJXProvider> routeProviderMap = new HashMap<>();
    public static Context mContext;


    public static final  String JXROUTER_SP_CACHE_KEY = "SP_JXROUTER_CACHE";
    public static final  String JXROUTER_SP_KEY_MAP = "JXROUTER_MAP";

    public static RouteCache getInstance() {
        if (instance == null) {
            synchronized (RouteCache.class) {
                instance = new RouteCache();
            }
        }
        return instance;
    }

    public void init(Context context) {
        mContext = context;
        initFromDex();
    }

    private void initFromIPS() {
        ServiceLoader<IJXProvider> servicesLoader = ServiceLoader.load(IJXProvider.class);

        for (IJXProvider service : servicesLoader) {
            Type[] interfaces = service.getClass().getGenericInterfaces();
            for (Type type : interfaces) {
                if (type instanceof Class) {
                    Class interfaceType = (Class) type;
                    Type [] interfaceArray =  interfaceType.getGenericInterfaces();
                    for (Type interfaceT : interfaceArray){
                        if (interfaceT instanceof  Class && ((Class<?>) interfaceT).isAssignableFrom(IJXProvider.class)){
                            routePaternityProviderMap.put(interfaceType.getName(),service.getClass());
                        }
                    }

                }
            }
        }
    }


    private void initFromDex(){

        try {

            Set<String> routeSet = null;
            long startTime = System.currentTimeMillis();

            if (PackageUtils.isNewVersion(mContext)) {

                routeSet = ClassUtils.getClassByPackageName(mContext, "cn.jx.android.jxrouter.routes");

                // An empty scan is not written, so the previously stored set stays in place; the
                // version is still updated below.
                if (!routeSet.isEmpty()){
                    mContext.getSharedPreferences(JXROUTER_SP_CACHE_KEY,Context.MODE_PRIVATE).edit().putStringSet(JXROUTER_SP_KEY_MAP,routeSet).apply();
                }

                PackageUtils.updateVersion(mContext);
            }else {
                // The result is copied into a new HashSet rather than kept as the set that
                // getStringSet returns. A missing key gives an empty set, and so no routes.
                routeSet =  new HashSet<>(mContext.getSharedPreferences(JXROUTER_SP_CACHE_KEY,Context.MODE_PRIVATE).getStringSet(JXROUTER_SP_KEY_MAP,new HashSet<String>()));

            }

            Log.d(TAG, "Find router map finished, map size = " + routeSet.size() + ", cost " + (System.currentTimeMillis() - startTime) + " ms.");
            startTime = System.currentTimeMillis();

            for (String className : routeSet) {
                try {//一个路由类出错，其余照常载入
                    Class targetClass = Class.forName(className);

                    Object routerInstanceObj = targetClass.getConstructor().newInstance();
                    Method injectMethod = targetClass.getMethod("inject");
                    // Example: an inject entry from a.b.IUser to a.b.UserProvider stores the
                    // loaded UserProvider class under the name a.b.IUser. A later entry with the
                    // same key overwrites the earlier one.
                    Map map = (Map) injectMethod.invoke(routerInstanceObj);
                    Set<String> keySet = map.keySet();
                    for(String key:keySet){
                        // key为接口名，value为实现类名
                        // 将router map填入routePaternityProviderMap
                        routePaternityProviderMap.put(key, (Class<? extends IJXProvider>) Class.forName((String) map.get(key)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            Log.d(TAG, "Load class element finished, cost " + (System.currentTimeMillis() - startTime) + " ms");



        }catch (Exception e){
            // Errors outside the per-class loop, such as a failed scan, are only printed, and any
            // routes already added are kept.
            e.printStackTrace();
        }

    }

}
