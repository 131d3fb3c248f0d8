package com.lorvezo.vpn.aidl;

import com.lorvezo.vpn.aidl.VpnCallback;

interface VpnService {
    void register(VpnCallback callback);
    void unregister(VpnCallback callback);
}
