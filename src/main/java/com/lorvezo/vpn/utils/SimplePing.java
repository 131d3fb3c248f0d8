package com.lorvezo.vpn.utils;

import java.net.InetAddress;

/**
 * ICMP-style reachability check of a host; the delay is -1 until a check succeeds.
 */
public class SimplePing {
    public String host;
    public long delay = -1;

    public SimplePing(String host) {
        this.host = host;
    }

    public void start() {
        // Read before getByName, so the name lookup counts in the delay.
        long start = System.nanoTime();
        try {
            // Waits at most 1000 ms for a reply.
            if (InetAddress.getByName(host).isReachable(1000))
                delay = NetworkUtil.millisSince(start);
        } catch (Exception e) {
            delay = -1;
        }
    }

    public long getDelay() {
        return delay;
    }
}
