package com.lorvezo.vpn.rmi.resp;

import java.util.Map;

/**
 * A Stripe source: native order data or a checkout url, both Base64.
 */
public class StripeSourceResp {
    public int result;
    public boolean isNative;
    public String data;
    public String url;

    public StripeSourceResp(int result, Map<String, String> root) {
        this.result = result;
        // Only the exact string "1" means native; anything else, a missing value included, gives
        // false.
        isNative = "1".equals(root.get("native"));
        data = root.get("data");
        url = root.get("url");
    }
}
