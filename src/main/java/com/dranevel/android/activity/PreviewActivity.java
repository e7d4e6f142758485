/*
 * Shows the image whose file path is stored under the bitmap_image_absolute_path preference and
 * lets the user accept or cancel it. Glide loads the image from that file, showing the splash icon
 * while loading and on failure. Accept opens SummaryActivity when the SELECTION_TYPE preference
 * equals SELECTION_UK, ignoring case, and OtherCountrySummaryActivity otherwise. Cancel, the Up
 * arrow and back all return through onBackPressed with a reverse slide.
 */
package com.dranevel.android.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.passportphotouk.R;

import androidx.appcompat.app.AppCompatActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import app.util.ActivityUtils;
import app.util.CommonUtils;

import java.io.File;

public class PreviewActivity extends AppCompatActivity {

    public Toolbar toolbar;
    public CommonUtils preferences;
    public ImageView previewImage;
    public TextView cancelButton, acceptButton;

    @Override
    public void attachBaseContext(Context newBase) {
        // ViewPump intercepts inflation of this activity's views through the wrapped context.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        ActivityUtils.setStatusBarColor(this);

        preferences = new CommonUtils(PreviewActivity.this);

        previewImage = findViewById(R.id.imgPreview);
        cancelButton = findViewById(R.id.txtImageCancel);
        acceptButton = findViewById(R.id.txtImageAccept);

        toolbar = findViewById(R.id.toolbar);
        TextView toolbarTitle = toolbar.findViewById(R.id.txtToolbarTitle);
        toolbarTitle.setText(getResources().getString(R.string.title_preview));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        try {

            // A missing path yields the default "", and OrderStatusActivity may have stored
            // "null". Either way the file does not exist, and Glide shows the error drawable
            // instead of throwing. The catch only covers failures while building the request.
            Glide.with(PreviewActivity.this)
                    .asDrawable()
                    .load(Uri.fromFile(new File(PreferenceManager.getDefaultSharedPreferences(preferences.context)
                            .getString("bitmap_image_absolute_path", ""))))
                    .thumbnail(0.1f)
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.ic_splash_icon)
                            .error(R.drawable.ic_splash_icon)
                            .diskCacheStrategy(DiskCacheStrategy.DATA))
                    .into(previewImage);

        } catch (Exception e) {
            e.printStackTrace();
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onBackPressed();
            }
        });

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent;
                // the selection type decides which summary screen opens
                String selectionType = PreferenceManager.getDefaultSharedPreferences(preferences.context).getString("SELECTION_TYPE", "");
                if (selectionType.equalsIgnoreCase("SELECTION_UK"))
                    intent = new Intent(PreviewActivity.this, SummaryActivity.class);
                else
                    intent = new Intent(PreviewActivity.this, OtherCountrySummaryActivity.class);

                // This activity is not finished, so back from either summary screen returns to
                // this preview.
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Reverse slide for a backward move.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The Up arrow behaves like the back key.
        if (id == android.R.id.home) {

            onBackPressed();

            return true;
        }
        return super.onOptionsItemSelected(item);

    }
}
