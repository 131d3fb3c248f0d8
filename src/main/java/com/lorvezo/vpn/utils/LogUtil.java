/*
 * Logs throwables at error level under TAG or a given tag; a null message is written as the text
 * null.
 */
package com.lorvezo.vpn.utils;

import android.util.Log;

public class LogUtil {
    public static final String TAG = "lorvezo";

    public static void e(Throwable e) {
        e(TAG, e);
    }

    public static void e(String tag, Throwable e) {
        Log.e(tag, String.valueOf(e.getMessage()), e);
    }
}
