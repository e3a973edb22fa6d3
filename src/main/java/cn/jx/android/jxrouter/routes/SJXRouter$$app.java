/*
 * Returns a new map from one provider interface name to its implementation class name, used for
 * router lookup.
 */
package cn.jx.android.jxrouter.routes;

import java.util.HashMap;
import java.util.Map;

public class SJXRouter$$app {

    public Map inject() {
        Map inject = new HashMap();

        inject.put("cn.galtatra.puhuiyouping.api.launch.ILaunchProvider", "com.galtatra.puhuiyouping.module.launch.LaunchProvider");

        return inject;
    }
}
