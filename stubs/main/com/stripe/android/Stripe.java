// Stand-in for the card-payment service's client: makes no network call; a card token is
// made locally from the card and handed to the callback at once.
package com.stripe.android;

import android.content.Context;

import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import java.util.Locale;

public class Stripe {

    public Stripe(Context context, String publishableKey) {
    }

    public void createCardToken(Card card, ApiResultCallback<Token> callback) {
        String lastFour = card.number.substring(card.number.length() - 4);
        String expiry = String.format(Locale.US, "%02d%02d", card.expMonth, card.expYear % 100);
        callback.onSuccess(new Token("tok_" + lastFour + "_" + expiry));
    }
}
