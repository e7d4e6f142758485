/*
 * Lets the user choose the UK or another country for the photo. Both choices first call
 * dbHelper.deleteAll() on PhotoDatabase, so the photo flow starts with an empty table. The UK
 * option then opens ExampleActivity. The other-country option also saves SELECTION_TYPE as
 * SELECTION_OTHER_COUNTRY and opens SelectCountryActivity. Back and the toolbar up arrow leave
 * with the reverse slide.
 */
package com.dranevel.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.database.PhotoDatabase;
import app.util.ActivityUtils;
import app.util.CommonUtils;

import com.passportphotouk.R;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class CountryOptionActivity extends AppCompatActivity {

    public Toolbar toolbar;
    public LinearLayout ukOption, otherCountryOption;
    public CommonUtils prefs;
    public PhotoDatabase dbHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_countryselection);
        ActivityUtils.setStatusBarColor(this);

        prefs = new CommonUtils(this);
        toolbar = findViewById(R.id.toolbar);
        TextView toolbarTitle = toolbar.findViewById(R.id.txtToolbarTitle);
        toolbarTitle.setText(getResources().getString(R.string.select_country));
        setSupportActionBar(toolbar);
        // getSupportActionBar() is non-null only after setSupportActionBar, so these calls must
        // keep this order.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        dbHelper = new PhotoDatabase(this);
        ukOption = findViewById(R.id.lvSelectUk);
        otherCountryOption = findViewById(R.id.lvSelectOtherCountry);

        ukOption.setOnClickListener(v -> {
            // Unlike the other option, this branch does not change SELECTION_TYPE; it only clears
            // the stored photos before moving on.
            dbHelper.deleteAll();

            startActivity(new Intent(CountryOptionActivity.this, ExampleActivity.class));
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        });

        otherCountryOption.setOnClickListener(v -> {
            dbHelper.deleteAll();
            // The value is written after deleteAll and before the next screen starts. It is not
            // "SELECTION_UK", so when CameraActivity reads it, its summary step opens
            // OtherCountrySummaryActivity.
            prefs.savePreference("SELECTION_TYPE", "SELECTION_OTHER_COUNTRY");

            startActivity(new Intent(CountryOptionActivity.this, SelectCountryActivity.class));
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        });
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept view inflation for this screen.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The transition is overridden after super.onBackPressed() so the reverse slide replaces
        // the default closing animation.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow goes through onBackPressed so both exits animate the same way.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
