package com.lorvezo.vpn.event;

import com.lorvezo.vpn.rmi.resp.ServiceListResp;

/**
 * Tells listeners that the server list was loaded.
 */
public class NodeLoadNotifier extends Notifier<ServiceListResp> {
    /**
     * One shared instance, so its listeners hear every load.
     */
    public static final NodeLoadNotifier instance = new NodeLoadNotifier();

    public static NodeLoadNotifier getInstance() {
        return instance;
    }
}
