/*
 * Stand-in for Google Pay (play-services-wallet is not served): there is no payment sheet to show, so
 * no result comes back to the activity.
 */
package com.google.android.gms.wallet;

import android.app.Activity;

import com.google.android.gms.tasks.Task;

public class AutoResolveHelper {
    public static <T> void resolveTask(Task<T> task, Activity activity, int requestCode) {
    }
}
