/*
 * Stand-in for Google Pay (play-services-wallet is not served): the price of a payment.
 */
package com.google.android.gms.wallet;

/**
 * Price, currency and status sit in public fields; the real class offers getters instead.
 */
public class TransactionInfo {
    public String totalPrice;
    public String currencyCode;
    public int totalPriceStatus;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final TransactionInfo info = new TransactionInfo();

        public Builder setTotalPrice(String totalPrice) {
            info.totalPrice = totalPrice;
            return this;
        }

        public Builder setCurrencyCode(String currencyCode) {
            info.currencyCode = currencyCode;
            return this;
        }

        public Builder setTotalPriceStatus(int status) {
            info.totalPriceStatus = status;
            return this;
        }

        public TransactionInfo build() {
            return info;
        }
    }
}
