/*
 * Reports whether a payment key is one of six accepted gateway names; a null key throws from the
 * string switch.
 */
package com.lorvezo.vpn.define;

public class PayGateway {
    public static boolean isSupported(String key) {
        switch (key) {
            case "gooiap":
            case "paypal":
            case "alipay":
            case "stripe":
            case "paddle":
            case "payssion":
                return true;
        }

        return false;
    }

}
