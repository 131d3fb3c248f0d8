package com.lorvezo.vpn.core;

/**
 * The VPN's last status: 1 connecting, 2 connected, 3 disconnecting, 4 disconnected.
 */
public class VpnStatus {
    public static volatile int status;

    public static boolean isActive() {
        // 0, the value before any status is set, counts as inactive just like 4.
        return status >= 1 && status <= 3;
    }
}
