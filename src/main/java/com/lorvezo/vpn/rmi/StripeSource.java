package com.lorvezo.vpn.rmi;

import com.lorvezo.vpn.rmi.resp.StripeSourceResp;

/**
 * Asks the web server for a Stripe source that pays for a package.
 */
public class StripeSource extends RemoteCall {
    public StripeSourceResp resp;

    public boolean doSubmit(String packageId, String source, int kind, int count, boolean renew) {
        resp = null;
        // renew is sent as 1 or 0.
        if (!submit("StripeSource", "packageId", packageId, "source", source, "kind", "" + kind,
                "count", "" + count, "renew", renew ? "1" : "0"))
            return false;
        // Built for any reply, so a non-zero result still returns true and callers must check
        // resp.result.
        resp = new StripeSourceResp(result(), root);
        return true;
    }

    public StripeSourceResp getResult() {
        return resp;
    }
}
