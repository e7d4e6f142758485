/*
 * Shows the good and bad photo examples screen. Tapping the agree text stores "SELECTION_UK" under
 * SELECTION_TYPE through CommonUtils and then opens CameraActivity with a forward slide.
 */
package com.dranevel.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.passportphotouk.R;
import app.util.ActivityUtils;
import app.util.CommonUtils;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class ExampleActivity extends AppCompatActivity {

    public CommonUtils appHelper;
    public TextView termsAgreeText;
    public Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_example);
        ActivityUtils.setStatusBarColor(this);
        appHelper = new CommonUtils(this);

        termsAgreeText = findViewById(R.id.txtTermsAgree);
        toolbar = findViewById(R.id.toolbar);
        TextView txtToolbarTitle = toolbar.findViewById(R.id.txtToolbarTitle);
        txtToolbarTitle.setText(getResources().getString(R.string.title_goodbadexample));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        termsAgreeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The preference is saved before CameraActivity starts, so that screen can already
                // read the choice.
                appHelper.savePreference("SELECTION_TYPE", "SELECTION_UK");
                startActivity(new Intent(ExampleActivity.this, CameraActivity.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

    }

    /**
     * Wrapping the base context lets ViewPump's inflation interceptors act on every view this
     * activity inflates.
     */
    @Override
    public void attachBaseContext(Context baseContext) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(baseContext));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // This plays the reverse of the slide used when opening the next screen.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up arrow goes through onBackPressed, so both exits animate the same way.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
