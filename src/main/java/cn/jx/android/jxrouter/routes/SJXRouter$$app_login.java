/*
 * Returns a new map that binds the user provider interface name to its implementation class name
 * for the router.
 */
package cn.jx.android.jxrouter.routes;

import java.util.HashMap;
import java.util.Map;

public class SJXRouter$$app_login {

    public Map inject() {
        Map inject = new HashMap();

        inject.put("cn.galtatra.puhuiyouping.api.user.IUserProvider", "com.galtatra.puhuiyouping.module.user.UserProvider");

        return inject;
    }
}
