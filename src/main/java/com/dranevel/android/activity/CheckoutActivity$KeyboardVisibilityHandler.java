package com.dranevel.android.activity;

import app.util.KeyboardVisibilityListener;

/**
 * The checkout's keyboard listener. KeyboardVisibilityListener casts its listener to this class and
 * hides this$0.bottomLayout while the keyboard is shown.
 */
public class CheckoutActivity$KeyboardVisibilityHandler implements KeyboardVisibilityListener.KeyboardListener {

    public final CheckoutActivity this$0;

    public CheckoutActivity$KeyboardVisibilityHandler(CheckoutActivity activity) {
        this.this$0 = activity;
    }
}
