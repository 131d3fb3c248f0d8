/*
 * Stand-in for the VPN core's callback type (libv2ray is not served): what the core calls back.
 */
package libv2ray;

public interface V2RayCallback {
    /**
     * The TUN parameters, as "m,<mtu> a,<addr>,<prefix> r,<route>,<prefix> ...".
     */
    void setup(String parameters);
}
