/*
 * Stand-in for the VPN core (libv2ray is not served; it is a whole proxy engine): makes points and
 * checks configs for the shape of a V2Ray config.
 */
package libv2ray;

import org.json.JSONObject;

public class Libv2ray {
    public static V2RayPoint newV2RayPoint(V2RayCallback callback) {
        return new V2RayPoint(callback);
    }

    /**
     * Throws unless the JSON has V2Ray's inbounds and outbounds.
     */
    public static void testConfig(String json) throws Exception {
        JSONObject config = new JSONObject(json);
        config.getJSONArray("inbounds").getJSONObject(0);
        config.getJSONArray("outbounds").getJSONObject(0);
    }
}
