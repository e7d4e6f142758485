/*
 * Shows a start screen with one button that clears any earlier order state and moves on to the
 * terms screen. On API 23 and above, a tap goes to checkCameraPermissions. That method fills a
 * j.a.f.a object with a list of permission names, attaches a listener chosen by API level, and
 * calls its a() method. Below API 23, a tap goes straight to clearSelectionAndOpenTerms, which
 * deletes every stored photo and blanks four saved country-selection preferences before starting
 * AcceptTermsActivity. That static method reads the activity's database and preferences fields, so
 * onCreate must have set them first.
 */
package com.dranevel.android.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.passportphotouk.R;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.handlers.LetsStartFirstListener;
import app.ui.handlers.LetsStartSecondListener;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import app.database.PhotoDatabase;
import app.util.ActivityUtils;
import app.util.CommonUtils;

public class LetsStartActivity extends AppCompatActivity {

    public static final int DEFAULT_INDEX = 0;
    public CommonUtils preferences;
    public TextView startButton;
    public PhotoDatabase database;
    @Override
    public void attachBaseContext(Context newBase) {
        // Wrapping the base context passes every view this activity inflates through ViewPump's
        // inflation interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_letsstart);
        ActivityUtils.setFullScreen(this);
        // Both preferences and database are created before the click listener exists, so
        // clearSelectionAndOpenTerms never sees them unset when reached from a tap.
        preferences = new CommonUtils(LetsStartActivity.this);
        startButton = findViewById(R.id.txtStartApp);
        database = new PhotoDatabase(LetsStartActivity.this);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Runtime permission requests exist only from API 23 (M). Older devices grant
                // permissions at install, so the tap skips that step and goes straight on.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkCameraPermissions(LetsStartActivity.this);
                } else {
                    clearSelectionAndOpenTerms(LetsStartActivity.this);
                }
            }
        });
    }

    public static void clearSelectionAndOpenTerms(LetsStartActivity activity) {

        // Only Resources.NotFoundException is caught here. A failure from the database or from
        // starting the activity is not caught and leaves this method.
        try {
            // Photo rows are deleted first. The four selection keys are then written as empty
            // strings rather than removed, so later reads return "" instead of their defaults.
            activity.database.deleteAll();
            activity.preferences.savePreference("SELECTION_COUNTRY_NAME", "");
            activity.preferences.savePreference("SELECTION_COUNTRY_DIMENSIONS", "");
            activity.preferences.savePreference("SELECTION_COUNTRY_BG_COLOR", "");
            activity.preferences.savePreference("SELECTION_COUNTRY_PHOTO_KIND", "");
            Intent intent = new Intent(activity, AcceptTermsActivity.class);
            activity.startActivity(intent);
            // Forward transition: the terms screen enters from the right while this one leaves to
            // the left.
            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    private void checkCameraPermissions(LetsStartActivity activity) {

        try {
            j.a.f.a permissionRequest;
            j.a.e.a permissionCallback;
            // From Q (API 29) on, WRITE_EXTERNAL_STORAGE is left out of the list and
            // LetsStartFirstListener is used. Below Q, all three names are listed with
            // LetsStartSecondListener.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                permissionRequest = new j.a.f.a();
                permissionRequest.a_4 = activity;
                permissionRequest.c = new String[]{"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE"};
                permissionRequest.b = "Permission";
                permissionRequest.d = true;
                permissionRequest.e_4 = null;
                permissionCallback = new LetsStartFirstListener(activity);
            } else {
                permissionRequest = new j.a.f.a();
                permissionRequest.a_4 = activity;
                permissionRequest.c = new String[]{"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
                permissionRequest.b = "Permission";
                permissionRequest.d = true;
                permissionRequest.e_4 = null;
                permissionCallback = new LetsStartSecondListener(activity);
            }
            // The listener is attached after the branch, in both cases, and before a() is called,
            // so a() always runs with a listener set.
            permissionRequest.f = permissionCallback;
            permissionRequest.a();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }
}
