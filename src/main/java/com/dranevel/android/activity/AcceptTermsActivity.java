/*
 * Shows the terms screen with a toolbar carrying an up arrow. Tapping the agree text opens
 * GuidelinesActivity with a slide-in-from-right transition. Back and the up arrow close this
 * screen with the reverse slide.
 */
package com.dranevel.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.passportphotouk.R;
import app.util.ActivityUtils;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class AcceptTermsActivity extends AppCompatActivity {

    public static final int DEFAULT_CODE = 0;

    public TextView agreeText;
    public Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_termscondition);

        ActivityUtils.setStatusBarColor(this);

        agreeText = findViewById(R.id.txtTermsAgree);
        toolbar = findViewById(R.id.toolbar);
        // The title view is looked up inside the toolbar rather than the whole layout, so
        // txtToolbarTitle must be a child of R.id.toolbar.
        TextView toolbarTitle = toolbar.findViewById(R.id.txtToolbarTitle);
        toolbarTitle.setText(getResources().getString(R.string.title_terms));
        setSupportActionBar(toolbar);
        // getSupportActionBar() returns the toolbar only after setSupportActionBar above, so these
        // two calls must keep this order.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        agreeText.setOnClickListener(v -> {
            startActivity(new Intent(AcceptTermsActivity.this, GuidelinesActivity.class));
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        });
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept view inflation for this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Overriding the transition right after super.onBackPressed() replaces the default closing
        // animation with the reverse slide.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow goes through onBackPressed so it gets the same closing animation.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
