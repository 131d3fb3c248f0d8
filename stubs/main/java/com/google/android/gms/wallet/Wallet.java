/*
 * Stand-in for Google Pay (play-services-wallet is not served): gives the payments client.
 */
package com.google.android.gms.wallet;

import android.app.Activity;

/**
 * Here the activity is ignored; the real client is bound to it.
 */
public class Wallet {
    public static PaymentsClient getPaymentsClient(Activity activity, WalletOptions options) {
        return new PaymentsClient(options);
    }

    public static class WalletOptions {
        public int environment;

        public static class Builder {
            private final WalletOptions options = new WalletOptions();

            public Builder setEnvironment(int environment) {
                options.environment = environment;
                return this;
            }

            public WalletOptions build() {
                return options;
            }
        }
    }
}
