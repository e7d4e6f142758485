/*
 * Shows the splash layout full screen, then posts a SplashNavigationTask for this activity to the
 * main looper after delayMillis. Where the app goes next is decided by that task.
 */
package com.dranevel.android.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.passportphotouk.R;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.handlers.SplashNavigationTask;
import app.util.ActivityUtils;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class SplashActivity extends AppCompatActivity {

    public long delayMillis = 1000L; // 1 second delay

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ActivityUtils.setFullScreen(this);

        new Handler(Looper.getMainLooper()).postDelayed(new SplashNavigationTask(this), delayMillis);
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Routes view inflation through ViewPump so its interceptors also apply to the splash
        // layout.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
