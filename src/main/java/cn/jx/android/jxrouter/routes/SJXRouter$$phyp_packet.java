/*
 * Returns a new map that binds the packet provider interface name to its implementation class name
 * for the router.
 */
package cn.jx.android.jxrouter.routes;

import java.util.HashMap;
import java.util.Map;

public class SJXRouter$$phyp_packet {

    public Map inject() {
        Map inject = new HashMap();

        inject.put("cn.galtatra.puhuiyouping.api.packet.IPacketProvider", "com.galtatra.puhuiyouping.module.station.PacketProvider");

        return inject;
    }
}
