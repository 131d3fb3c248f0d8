package com.lorvezo.vpn.core;

import libv2ray.V2RayCallback;

/**
 * What the VPN core calls back: the TUN parameters go to VpnService.setup.
 */
public class VpnCallback implements V2RayCallback {
    public final VpnService service;

    public VpnCallback(VpnService service) {
        this.service = service;
    }

    @Override
    public void setup(String parameters) {
        // The parameter string is passed on unchanged.
        service.setup(parameters);
    }
}
