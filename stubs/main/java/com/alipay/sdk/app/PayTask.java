/*
 * Stand-in for the Alipay SDK's PayTask (the SDK is not served): there is no Alipay app here, so a
 * payment answers unpaid (6001, cancelled by the user) unless a test's own call sets another status.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static String status = "6001";

    public static void setStatus(String resultStatus) {
        status = resultStatus;
    }

    public PayTask(Activity activity) {
    }

    /**
     * Ignores showLoading; shows no Alipay page.
     */
    public String pay(String order, boolean showLoading) {
        return "resultStatus={" + status + "};memo={};result={" + order + "}";
    }
}
