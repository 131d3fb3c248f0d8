/*
 * Stand-in for Google Pay (play-services-wallet is not served): the cards a payment takes.
 */
package com.google.android.gms.wallet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A public list holds the networks; the real class offers getAllowedCardNetworks().
 */
public class CardRequirements {
    public final List<Integer> allowedCardNetworks = new ArrayList<>();

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final CardRequirements requirements = new CardRequirements();

        public Builder addAllowedCardNetworks(Collection<Integer> networks) {
            requirements.allowedCardNetworks.addAll(networks);
            return this;
        }

        public CardRequirements build() {
            return requirements;
        }
    }
}
