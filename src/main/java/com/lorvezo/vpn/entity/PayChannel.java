package com.lorvezo.vpn.entity;

/**
 * A payment channel and its config (JSON text).
 */
public class PayChannel {
    /**
     * JSON text; for Stripe, StripeConfig parses it and requires a pubkey.
     */
    public String config;

    public String getConfig() {
        return config;
    }
}
