/*
 * Stand-in for Google Pay (play-services-wallet is not served): a readiness request.
 */
package com.google.android.gms.wallet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A public list holds the methods; the real class offers getAllowedPaymentMethods().
 */
public class IsReadyToPayRequest {
    public final List<Integer> allowedPaymentMethods = new ArrayList<>();

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final IsReadyToPayRequest request = new IsReadyToPayRequest();

        public Builder addAllowedPaymentMethods(Collection<Integer> methods) {
            request.allowedPaymentMethods.addAll(methods);
            return this;
        }

        public IsReadyToPayRequest build() {
            return request;
        }
    }
}
