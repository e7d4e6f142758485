// Stand-in for the phone-wallet payment service's client: makes no network call; it answers
// "not ready" and "unpaid" (null payment id) unless a test sets other answers.
package com.google.android.gms.wallet;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PaymentsClient {

    private static boolean ready = false;
    private static String paymentId = null;

    public PaymentsClient(Context context) {
    }

    public static void setAnswers(boolean ready, String paymentId) {
        PaymentsClient.ready = ready;
        PaymentsClient.paymentId = paymentId;
    }

    public Task<Boolean> isReadyToPay() {
        return Tasks.forResult(ready);
    }

    public Task<String> loadPaymentData(String totalPrice) {
        return Tasks.forResult(paymentId);
    }
}
