// Stand-in for the card-payment service's configuration: holds a placeholder test key.
package com.stripe.android;

import android.content.Context;

public class PaymentConfiguration {

    private PaymentConfiguration() {
    }

    public static PaymentConfiguration getInstance(Context context) {
        return new PaymentConfiguration();
    }

    public String getPublishableKey() {
        return "pk_test_placeholder";
    }
}
