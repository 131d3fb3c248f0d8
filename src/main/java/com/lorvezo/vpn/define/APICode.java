/*
 * Codes the app assigns itself, such as the failures in VpnConnect.parseV2Ray.
 */
package com.lorvezo.vpn.define;

public class APICode {
    public static final int UnkownError = 1000;
}
