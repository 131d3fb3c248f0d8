package com.lorvezo.vpn.aidl;

// What the VPN service tells a bound client: its status (1 connecting, 2 connected,
// 3 disconnecting, 4 disconnected) with an error code, and the traffic totals in bytes.
interface VpnCallback {
    void onStatusChanged(int status, int code);
    void onTrafficChanged(long uplink, long downlink);
}
