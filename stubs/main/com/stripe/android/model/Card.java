// Stand-in for the card-payment service's card: number, expiry month and year, and CVC.
package com.stripe.android.model;

public class Card {

    public final String number;
    public final int expMonth;
    public final int expYear;
    public final String cvc;

    public Card(String number, int expMonth, int expYear, String cvc) {
        this.number = number;
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.cvc = cvc;
    }
}
