/*
 * Returns a new map that binds the home provider interface name to its implementation class name
 * for the router.
 */
package cn.jx.android.jxrouter.routes;

import java.util.HashMap;
import java.util.Map;

public class SJXRouter$$phyp_home {

    public Map inject() {
        Map inject = new HashMap();

        inject.put("cn.galtatra.puhuiyouping.api.home.IHomeProvider", "com.galtatra.puhuiyouping.module.home.HomeProvider");

        return inject;
    }
}
