/*
 * Stand-in for Google Pay (play-services-wallet is not served): the error a task reports.
 */
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    public ApiException(String message) {
        super(message);
    }
}
