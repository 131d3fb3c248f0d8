/*
 * Stand-in for Google Pay (play-services-wallet is not served): this device is not ready to pay unless a
 * test's own call says so, and no payment sheet is shown: the request is kept here.
 */
package com.google.android.gms.wallet;

import com.google.android.gms.tasks.Task;

public class PaymentsClient {
    private static boolean readyToPay;

    public static void setReadyToPay(boolean ready) {
        readyToPay = ready;
    }

    public final Wallet.WalletOptions options;
    public PaymentDataRequest loaded;

    PaymentsClient(Wallet.WalletOptions options) {
        this.options = options;
    }

    public Task<Boolean> isReadyToPay(IsReadyToPayRequest request) {
        return new Task<>(readyToPay);
    }

    public Task<PaymentData> loadPaymentData(PaymentDataRequest request) {
        loaded = request;
        // Google's task fails or gives PaymentData, never null.
        return new Task<>(null);
    }
}
