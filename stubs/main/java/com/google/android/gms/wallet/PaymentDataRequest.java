/*
 * Stand-in for Google Pay (play-services-wallet is not served): a payment request.
 */
package com.google.android.gms.wallet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Each setting is kept in a public field here, where the real PaymentDataRequest gives them only
 * through getters such as getTransactionInfo().
 */
public class PaymentDataRequest {
    public TransactionInfo transactionInfo;
    public CardRequirements cardRequirements;
    public final List<Integer> allowedPaymentMethods = new ArrayList<>();
    public PaymentMethodTokenizationParameters tokenizationParameters;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final PaymentDataRequest request = new PaymentDataRequest();

        public Builder setTransactionInfo(TransactionInfo info) {
            request.transactionInfo = info;
            return this;
        }

        public Builder setCardRequirements(CardRequirements requirements) {
            request.cardRequirements = requirements;
            return this;
        }

        public Builder addAllowedPaymentMethods(Collection<Integer> methods) {
            request.allowedPaymentMethods.addAll(methods);
            return this;
        }

        public Builder setPaymentMethodTokenizationParameters(PaymentMethodTokenizationParameters params) {
            request.tokenizationParameters = params;
            return this;
        }

        public PaymentDataRequest build() {
            return request;
        }
    }
}
