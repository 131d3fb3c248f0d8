/*
 * Builds a tunnel in two steps. makeV2Ray asks the web server for a session and an outbound to a
 * node and remembers the session; parseV2Ray then turns that reply into a V2Ray JSON config with
 * local inbounds and the TUN string. disconnect later ends the remembered session. The codes are 0
 * for success, 1020 when no server answers, APICode.UnkownError for an unusable reply, and
 * otherwise the server's own code.
 */
package com.lorvezo.vpn.core;

import com.lorvezo.vpn.aidl.NodeBase;
import com.lorvezo.vpn.define.APICode;
import com.lorvezo.vpn.entity.IntegerResult;
import com.lorvezo.vpn.rmi.RemoteCall;
import com.lorvezo.vpn.rmi.resp.MakeV2RayResp;
import com.lorvezo.vpn.utils.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sessions on the web server and the V2Ray config made from them.
 */
public class VpnConnect {
    //TUN参数: MTU, 地址/前缀, 全部路由
    public static final String TUN = "m,1500 a,172.19.0.1,30 r,0.0.0.0,0";

    //最近一次建立的会话
    public static volatile String session;

    /**
     * Code 1020 when no web server answers, else the reply's result.
     */
    public static IntegerResult<MakeV2RayResp> makeV2Ray(NodeBase node, String bridgeIp) {
        IntegerResult<MakeV2RayResp> result = new IntegerResult<>();
        RemoteCall call = new RemoteCall();
        // The fields go name then value; a false submit means every web server failed, which is
        // reported as 1020.
        if (!call.submit("MakeV2Ray", "node", node.name, "code", node.code, "bridgeIp", bridgeIp)) {
            result.code = 1020;
            return result;
        }
        result.code = call.result();
        if (result.code == 0) {
            // Only a zero code is parsed; for any other code, result stays null and the earlier
            // session is kept.
            result.result = new MakeV2RayResp(call.root);
            // Overwrites the previous session, so disconnect ends only the newest one.
            session = result.result.session;
        }
        return result;
    }

    /**
     * V2Ray's config: a socks inbound (and an http one when httpPort > 0) on 127.0.0.1, the reply's
     * outbound, and under "tun" the TUN parameters in VpnService.setup's form.
     */
    public static IntegerResult<JSONObject> parseV2Ray(MakeV2RayResp resp, int httpPort, int socksPort) {
        IntegerResult<JSONObject> result = new IntegerResult<>();
        // Without an address or a user id there is no usable outbound, so no config is built.
        if (StringUtil.isEmpty(resp.address, resp.userId)) {
            result.code = APICode.UnkownError;
            return result;
        }
        try {
            JSONArray inbounds = new JSONArray().put(inbound("socks", socksPort));
            if (httpPort > 0)
                inbounds.put(inbound("http", httpPort));
            JSONObject user = new JSONObject().put("id", resp.userId);
            JSONObject server = new JSONObject().put("address", resp.address).put("port", resp.port)
                    .put("users", new JSONArray().put(user));
            JSONObject outbound = new JSONObject().put("protocol", "vmess")
                    .put("settings", new JSONObject().put("vnext", new JSONArray().put(server)));
            result.result = new JSONObject().put("inbounds", inbounds)
                    .put("outbounds", new JSONArray().put(outbound)).put("tun", TUN);
        } catch (JSONException e) {
            // On a JSONException the partly built config is dropped, and result stays null.
            result.code = APICode.UnkownError;
        }
        return result;
    }

    public static JSONObject inbound(String protocol, int port) throws JSONException {
        return new JSONObject().put("tag", protocol).put("protocol", protocol)
                .put("listen", "127.0.0.1").put("port", port);
    }

    /**
     * Returns only the reply's address; the port is not part of it.
     */
    public static String getRemote(MakeV2RayResp resp) {
        return resp.address;
    }

    /**
     * Ends the last session on the web server.
     */
    public static void disconnect() {
        // Clearing the session before the call means a repeated disconnect sends nothing.
        String last = session;
        session = null;
        if (StringUtil.notEmpty(last))
            new RemoteCall().submit("Disconnect", "session", last);
    }
}
