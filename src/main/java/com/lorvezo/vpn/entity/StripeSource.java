/*
 * Reports whether a key is one of three accepted source names; a null key throws.
 */
package com.lorvezo.vpn.entity;

public class StripeSource {

    public static boolean isSupported(String key) {
        switch (key) {
            case "stripe":
            case "alipay":
            case "wechat":
                return true;
        }

        return false;
    }

}
