/*
 * Maps a currency code to a display symbol, returning an empty string for null and the generic
 * currency sign for any code not listed.
 */
package com.lorvezo.vpn.utils;

public class CurrencyUtil {

    public static String toSymbol(String code){
        if(code==null){
            return "";
        }
        // Matching is exact and case-sensitive, so "usd" falls to the default rather than giving
        // "$".
        switch (code){
            case "EUR":
                return "€";
            // CNY and RMB share one symbol, as do KRW and WON below.
            case "CNY":
            case "RMB":
                return "￥"; //“元”或“圆”
            case "KRW":
            case "WON":
                return "₩";
            // JPY uses the half-width yen sign while CNY above uses the full-width form, so the
            // two codes give distinct symbols.
            case "JPY":
                return "¥";
            case "PKR":
                return "₨";
            case "USD":
                return "$"; //"美元"
            case "BRC":
                return "₢";
            case "GRD":
                return "₯";
            case "ILS":
                return "₪";
            case "ITL":
                return "₤";
            case "FRF":
                return "₣";
            case "GBP":
                return "￡";
            case "LAK":
                return "₭";
            case "PHP":
                return "₱";
            case "THB":
                return "฿";
            case "NGN":
                return "₦";
            case "ESP":
                return "₧";
            case "MNT":
                return "₮";
            case "KHR":
                return "៛";
            case "CRC":
                return "￠";
            case "VND":
                return "₫";
            case "BDT":
                return "৳";
            default:
                return "\u00a4"; // ¤ ,通用货币符号

        }
    }
}
