package com.dranevel.android.activity;

import app.adapter.CountryAdapter;

/**
 * The country list's listener. CountryAdapter casts its listener to this class and reads the
 * activity from this$0.
 */
public class SelectCountryActivity$CountryClickHandler implements CountryAdapter.OnCountrySelectedListener {

    public final SelectCountryActivity this$0;

    public SelectCountryActivity$CountryClickHandler(SelectCountryActivity activity) {
        this.this$0 = activity;
    }
}
