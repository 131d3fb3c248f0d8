package com.lorvezo.vpn.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtil {
    /**
     * Shows the toast on the main thread, so any thread may call it.
     */
    public static void show(Context context, String message) {
        // The application context keeps the posted toast from holding on to an activity.
        Context app = context.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(app, message, Toast.LENGTH_SHORT).show());
    }
}
