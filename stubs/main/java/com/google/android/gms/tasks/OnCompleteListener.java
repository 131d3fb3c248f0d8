/*
 * Stand-in for Google Pay (play-services-wallet is not served): told when a task completes.
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
