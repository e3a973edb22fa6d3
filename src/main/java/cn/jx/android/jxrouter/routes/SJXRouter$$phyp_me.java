/*
 * Returns a new map that binds the me provider interface name to its implementation class name for
 * the router.
 */
package cn.jx.android.jxrouter.routes;

import java.util.HashMap;
import java.util.Map;

public class SJXRouter$$phyp_me {

    public Map inject() {
        Map inject = new HashMap();

        inject.put("cn.galtatra.puhuiyouping.api.me.IMeProvider", "com.galtatra.puhuiyouping.module.me.MeProvider");

        return inject;
    }
}
