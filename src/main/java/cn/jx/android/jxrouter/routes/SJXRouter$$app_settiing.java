/*
 * Returns a new map that binds the setting provider interface name to its implementation class
 * name for the router.
 */
package cn.jx.android.jxrouter.routes;

import java.util.HashMap;
import java.util.Map;

public class SJXRouter$$app_settiing {

    public Map inject() {
        Map inject = new HashMap();

        inject.put("cn.galtatra.puhuiyouping.api.setting.ISettingProvider", "com.galtatra.puhuiyouping.module.setting.SettingProvider");

        return inject;
    }
}
