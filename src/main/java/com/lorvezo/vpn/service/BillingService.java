package com.lorvezo.vpn.service;

import com.lorvezo.vpn.Settings;
import com.lorvezo.vpn.rmi.RemoteCall;

/**
 * The account's billing state as the web server last gave it.
 */
public class BillingService {
    /**
     * Volatile because it is written on a pool thread and read from other threads.
     */
    public static volatile boolean paid;

    public static void asyncQuery() {
        Settings.Variable.threadPool.submit(() -> {
            RemoteCall call = new RemoteCall();
            // A failed call or a nonzero result leaves paid as it was; any paid value but "1" sets
            // it false.
            if (call.submit("QueryBilling") && call.result() == 0)
                paid = "1".equals(call.root.get("paid"));
        });
    }
}
