/*
 * A broadcast receiver registered at runtime on the service for the notification's disconnect
 * intent; any matching intent stops the VPN with code 0. The registered flag lets register and
 * unregister repeat without a double registration.
 */
package com.lorvezo.vpn.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Receives the app's own disconnect action (the notification's button).
 */
public class VpnAction extends BroadcastReceiver {
    /**
     * The notification's stop intent uses this action with the app's package set, so the intent is
     * aimed at this app.
     */
    public static final String ACTION = "com.lorvezo.vpn.DISCONNECT";

    public final VpnService service;
    public boolean registered;

    public VpnAction(VpnService service) {
        this.service = service;
    }

    public synchronized void register() {
        if (registered)
            return;
        service.registerReceiver(this, new IntentFilter(ACTION));
        registered = true;
    }

    public synchronized void unregister() {
        if (!registered)
            return;
        service.unregisterReceiver(this);
        registered = false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        service.stopService(0);
    }
}
