package com.lorvezo.vpn.core;

import com.lorvezo.vpn.Settings;
import com.lorvezo.vpn.rmi.RemoteCall;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Bills the session: a beat to the web server at once and then each minute; a non-zero result
 * stops the VPN with that code, no answer with 1023.
 */
public class VpnBilling {
    public final VpnService service;
    public ScheduledFuture<?> future;

    public VpnBilling(VpnService service) {
        this.service = service;
    }

    public synchronized void start(String session) {
        // Calling start again replaces the earlier schedule.
        stop();
        // With a delay of 0 the first beat runs at once, then once a minute with the same session.
        future = Settings.Variable.threadPool.scheduleAtFixedRate(() -> beat(session), 0, 1, TimeUnit.MINUTES);
    }

    public void beat(String session) {
        RemoteCall call = new RemoteCall();
        // 1023 means no web server answered, and otherwise the reply's own code passes through.
        int code = call.submit("Billing", "session", session) ? call.result() : 1023;
        if (code != 0)
            service.stopService(code);
    }

    public synchronized void stop() {
        if (future != null)
            future.cancel(false);
        future = null;
    }
}
