/*
 * Stand-in for Google Pay (play-services-wallet is not served): the result of a payment sheet.
 */
package com.google.android.gms.wallet;

public class PaymentData {
}
