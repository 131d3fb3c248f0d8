/*
 * Derives the app's data directory as the parent of its files directory.
 */
package com.lorvezo.vpn.utils;

import android.content.Context;

public class AppUtil {
    /**
     * The app's data dir.
     */
    public static String getPackagePath(Context context) {
        return context.getFilesDir().getParent();
    }
}
