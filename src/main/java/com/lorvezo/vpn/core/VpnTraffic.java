/*
 * Polls the V2Ray core each second on the shared pool and keeps running totals. It pushes them to
 * clients through VpnBinder, and Notification reads them. startMonitor zeroes the totals and
 * replaces any earlier task, so each session counts from zero.
 */
package com.lorvezo.vpn.core;

import com.lorvezo.vpn.Settings;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import libv2ray.V2RayPoint;

/**
 * Each second adds up the core's uplink and downlink counters and reports the totals.
 */
public class VpnTraffic {
    public final V2RayPoint point;
    public final VpnBinder binder;
    public volatile long uplink;
    public volatile long downlink;
    public ScheduledFuture<?> future;

    public VpnTraffic(V2RayPoint point, VpnBinder binder) {
        this.point = point;
        this.binder = binder;
    }

    public synchronized void startMonitor() {
        stopMonitor();
        uplink = 0;
        downlink = 0;
        future = Settings.Variable.threadPool.scheduleAtFixedRate(() -> {
            // The core's counters are added, not assigned, so each query is taken as the bytes
            // since the previous one.
            uplink += point.queryUplink();
            downlink += point.queryDownlink();
            binder.onTrafficChanged(uplink, downlink);
        }, 1, 1, TimeUnit.SECONDS);
    }

    public synchronized void stopMonitor() {
        if (future != null)
            future.cancel(false);
        future = null;
    }
}
