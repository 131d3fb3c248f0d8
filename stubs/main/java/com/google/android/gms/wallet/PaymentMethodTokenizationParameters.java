/*
 * Stand-in for Google Pay (play-services-wallet is not served): how the payment gateway gets its token.
 */
package com.google.android.gms.wallet;

import java.util.HashMap;
import java.util.Map;

/**
 * The type and parameters sit in public fields; the real class returns them through getters.
 */
public class PaymentMethodTokenizationParameters {
    public int tokenizationType;
    public final Map<String, String> parameters = new HashMap<>();

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final PaymentMethodTokenizationParameters params = new PaymentMethodTokenizationParameters();

        public Builder setPaymentMethodTokenizationType(int type) {
            params.tokenizationType = type;
            return this;
        }

        public Builder addParameter(String name, String value) {
            params.parameters.put(name, value);
            return this;
        }

        public PaymentMethodTokenizationParameters build() {
            return params;
        }
    }
}
