package com.lorvezo.vpn.rmi.resp;

import com.lorvezo.vpn.utils.Tools;

import java.util.Map;

/**
 * A V2Ray session: its id, the server's time (epoch millis) and the outbound to the node.
 */
public class MakeV2RayResp {
    public String session;
    public long serverTime;
    public String address;
    public int port;
    public String userId;

    /**
     * Reads the root element's attributes, and any that are absent stay null.
     */
    public MakeV2RayResp(Map<String, String> root) {
        session = root.get("session");
        serverTime = Tools.toLong(root.get("serverTime"));
        address = root.get("address");
        // Numbers go through Tools.toLong, and port is narrowed to int.
        port = (int) Tools.toLong(root.get("port"));
        userId = root.get("userId");
    }
}
