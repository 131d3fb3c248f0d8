/*
 * Follows the system default network and passes it to the VPN service as its underlying network.
 * The registered flag lets register and unregister be called repeatedly without registering the
 * callback twice or unregistering one that was never registered.
 */
package com.lorvezo.vpn.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

/**
 * Keeps the VPN's underlying network on the default network.
 */
public class NetMonitor extends ConnectivityManager.NetworkCallback {
    public final VpnService service;
    public boolean registered;

    public NetMonitor(VpnService service) {
        this.service = service;
    }

    public ConnectivityManager manager() {
        return (ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public synchronized void register() {
        if (registered)
            return;
        manager().registerDefaultNetworkCallback(this);
        registered = true;
    }

    public synchronized void unregister() {
        if (!registered)
            return;
        manager().unregisterNetworkCallback(this);
        registered = false;
    }

    @Override
    public void onAvailable(Network network) {
        // Each new default network replaces the previous one.
        service.setUnderlyingNetworks(new Network[]{network});
    }

    @Override
    public void onLost(Network network) {
        // Passing null lets the system choose the underlying network itself.
        service.setUnderlyingNetworks(null);
    }
}
