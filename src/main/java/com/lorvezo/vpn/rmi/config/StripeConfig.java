package com.lorvezo.vpn.rmi.config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Stripe channel's config; throws when the JSON can't be parsed or has no pubkey.
 */
public class StripeConfig {
    public String pubkey;

    public StripeConfig(String json) throws JSONException {
        // getString throws when the key is missing, and an empty value is rejected the same way
        // below.
        pubkey = new JSONObject(json).getString("pubkey");
        if (pubkey.isEmpty())
            throw new JSONException("no pubkey");
    }
}
