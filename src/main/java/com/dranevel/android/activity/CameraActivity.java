/*
 * Takes a photo either from the live CameraView or from the system gallery picker, records the
 * file in PhotoDatabase and then opens a preview or summary screen. Camera shots arrive in the
 * picture-taken listener, where RotateBitmapTask and ImageSaver run off the main thread and
 * CameraSaveCallback receives the result on the main thread. Gallery picks return through
 * onActivityResult under request code 200, are turned into a File and passed to
 * handleCapturedFile. Request code 1 carries the camera permission flow, where pickMode decides
 * between starting the camera and opening the gallery. The photo cursor, database helper and
 * RenderScript context are created in onCreate and released in onDestroy.
 */
package com.dranevel.android.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.renderscript.RenderScript;

import app.database.PhotoDatabase;
import app.ui.handlers.AppSettingsClickListener;
import app.ui.handlers.CameraFinishListener;
import app.ui.handlers.CameraSaveCallback;
import app.ui.handlers.ImageSaver;
import app.ui.handlers.RotateBitmapTask;
import app.ui.handlers.ViewHideAnimatorListener;
import app.util.ActivityUtils;
import app.util.CommonUtils;

import com.google.android.cameraview.CameraView;
import com.google.android.cameraview.CameraViewImpl;
import com.passportphotouk.R;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CameraActivity extends AppCompatActivity {

    public CameraView cameraView;
    public CommonUtils prefs;
    /**
     * Cursor over every row from dbHelper.getAllPhotos(). handleCapturedFile closes it and
     * replaces it after each insert, and onDestroy closes the current one.
     */
    public Cursor imageCursor;

    public View cameraImageView;
    public View galleryImageView;
    public View shutterEffect;

    public PhotoDatabase dbHelper;
    /**
     * Compared case-insensitively with "camera" after permission checks. Any other value,
     * including this empty default, takes the gallery-picker path.
     */
    public String pickMode = "";
    /**
     * Created in onCreate and destroyed in onDestroy, so it lives exactly as long as the activity.
     */
    public RenderScript renderScript;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        ActivityUtils.setStatusBarColor(this);

        prefs = new CommonUtils(this);
        cameraView = findViewById(R.id.camera_view);
        shutterEffect = findViewById(R.id.shutter_effect);
        cameraImageView = findViewById(R.id.imgCameraImage);
        galleryImageView = findViewById(R.id.imgGalleryImage);

        dbHelper = new PhotoDatabase(this);
        // The cursor is opened here so that handleCapturedFile always has a cursor to close before
        // it queries again.
        imageCursor = dbHelper.getAllPhotos();
        renderScript = RenderScript.create(this);

        // takePicture delivers its result asynchronously to the listener registered in
        // setupCameraCallbacks, not to this click handler.
        cameraImageView.setOnClickListener(view -> cameraView.takePicture());

        // The picked image comes back in onActivityResult under request code 200.
        galleryImageView.setOnClickListener(view -> {
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(photoPickerIntent, 200);
        });
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Callbacks are registered again on every resume, after cameraView.start(), so they are in
        // place whenever the screen returns to the foreground.
        cameraView.start();
        setupCameraCallbacks();
    }

    @Override
    public void onPause() {
        // The camera is stopped before super.onPause so it is released while the screen is in the
        // background. onResume starts it again.
        cameraView.stop();
        super.onPause();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1, the one checkAndRequestPermissions uses, is handled; any other code
        // does nothing.
        switch (requestCode) {
            case 1:
                final Map<String, Integer> permissionsList = new HashMap<>();
                // CAMERA is seeded as granted, so if the result arrays do not name it, the check
                // below treats it as granted.
                permissionsList.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                // The platform delivers an empty grantResults array when the request is
                // interrupted; in that case nothing is done and the screen stays as it is.
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++) {
                        // Each permission name is paired with the result at the same index, so the
                        // two arrays are read in step.
                        permissionsList.put(permissions[i], grantResults[i]);
                    }
                    if (permissionsList.get(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        // While the system still allows a rationale, the user is asked again: OK
                        // runs checkAndRequestPermissions once more, and Cancel finishes the
                        // activity.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(CameraActivity.this, Manifest.permission.CAMERA)) {
                            DialogInterface.OnClickListener permissionDialogListener = (dialog, which) -> {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        checkAndRequestPermissions();
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        finish();
                                        break;
                                }
                            };
                            new AlertDialog.Builder(CameraActivity.this)
                                    .setMessage("Service Permissions are required for this app")
                                    .setPositiveButton("OK", permissionDialogListener)
                                    .setNegativeButton("Cancel", permissionDialogListener)
                                    .create()
                                    .show();
                        } else {
                            // When no rationale is allowed after a denial, asking again would not
                            // show the system prompt, so the dialog offers app settings instead.
                            // Cancel is handed to CameraFinishListener.
                            new AlertDialog.Builder(CameraActivity.this)
                                    .setMessage("You need to give some mandatory permissions to continue. Do you want to go to app settings?")
                                    .setPositiveButton("Yes", new AppSettingsClickListener(this))
                                    .setNegativeButton("Cancel", new CameraFinishListener(this))
                                    .show();
                        }
                    } else {
                        // Once the permission is granted, this follows the same pickMode choice as
                        // the granted branch of checkAndRequestPermissions.
                        if (pickMode.equalsIgnoreCase("camera")) {
                            cameraView.start();
                            setupCameraCallbacks();
                        } else {
                            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(photoPickerIntent, 200);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Installs the capture and focus listeners on cameraView. onResume calls this right after each
     * cameraView.start(), so the listeners are set again every time the screen returns.
     */
    public final void setupCameraCallbacks() {
        cameraView.setOnPictureTakenListener(new CameraViewImpl.OnPictureTakenListener() {
            @Override
            public void onPictureTaken(final Bitmap bitmap, final int rotationDegrees) {
                // Schedulers.newThread() gives each picture its own thread, on which
                // RotateBitmapTask runs and then ImageSaver maps its result. observeOn then moves
                // delivery to the main thread for CameraSaveCallback.
                Log.e("bitmap", "" + bitmap.getWidth() + "_");
                // Rotate and save the picture off the main thread, then continue on the main thread
                Observable.fromCallable(new RotateBitmapTask(rotationDegrees, bitmap))
                        .map(new ImageSaver(CameraActivity.this))
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new CameraSaveCallback(CameraActivity.this));
            }
        });

        cameraView.setOnFocusLockedListener(new CameraViewImpl.OnFocusLockedListener() {
            @Override
            public void onFocusLocked() {
                // The overlay is made visible at full opacity and then faded to alpha 0 over 300
                // ms. ViewHideAnimatorListener receives the animation's events.
                shutterEffect.setVisibility(View.VISIBLE);
                shutterEffect.animate()
                        .alpha(0)
                        .setDuration(300)
                        .setListener(new ViewHideAnimatorListener(CameraActivity.this));
            }
        });

        cameraView.setOnTurnCameraFailListener(new CameraViewImpl.OnTurnCameraFailListener() {

        });

        cameraView.setOnCameraErrorListener(new CameraViewImpl.OnCameraErrorListener() {

        });
    }

    /**
     * CAMERA is requested only when it is not yet granted, under code 1, so the answer lands in
     * onRequestPermissionsResult. If it is already granted, the pickMode path runs at once; for
     * example, with pickMode still "" the gallery picker opens under code 200.
     */
    private void checkAndRequestPermissions() {

        int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (cameraPermission != PackageManager.PERMISSION_GRANTED)
            listPermissionsNeeded.add(Manifest.permission.CAMERA);

        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(CameraActivity.this, listPermissionsNeeded
                    .toArray(new String[listPermissionsNeeded.size()]), 1);
        } else {
            if (pickMode.equalsIgnoreCase("camera")) {
                cameraView.start();
                setupCameraCallbacks();
            } else {
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(photoPickerIntent, 200);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        // Only code 200 from the gallery picker is handled. resultCode is not consulted; any
        // exception while resolving the file or handling it is caught here and only logged.
        switch (requestCode) {
            case 200:
                try {
                    File chosenFile = ActivityUtils.getFileFromUri(this, imageReturnedIntent.getData());
                    Log.e("filePath22", "" + chosenFile.getAbsolutePath() + "_");
                    // The chosen file's absolute path is stored under "bitmap_image_absolute_path"
                    // before handleCapturedFile records it in the database.
                    prefs.savePreference("bitmap_image_absolute_path", chosenFile.getAbsolutePath());
                    handleCapturedFile(chosenFile);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:

        }
    }

    /**
     * Records the file's name, absolute path and the current local time in "yyyy-MM-dd HH:mm:ss"
     * form, then picks the next screen from the number of stored photos.
     */
    public final void handleCapturedFile(File chosenFile) {
        try {
            String currentTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
            dbHelper.insertPhoto(chosenFile.getName(), chosenFile.getAbsolutePath(), currentTime);

            // The old cursor is closed and the query is repeated, so the count below includes the
            // row just inserted.
            imageCursor.close();
            imageCursor = dbHelper.getAllPhotos();

            // A count of one opens PreviewActivity. With any other count, SELECTION_TYPE picks the
            // summary: "SELECTION_UK" in any letter case opens SummaryActivity, and every other
            // value, including the "" default for a missing key, opens
            // OtherCountrySummaryActivity. For example, two stored photos with
            // "SELECTION_OTHER_COUNTRY" lead to OtherCountrySummaryActivity.
            if (imageCursor.getCount() == 1) {
                Intent i = new Intent(CameraActivity.this, PreviewActivity.class);
                startActivity(i);
            } else {
                // The value is read from the default shared preferences of prefs.context.
                String selectionCountry = PreferenceManager.getDefaultSharedPreferences(prefs.context).getString("SELECTION_TYPE", "");
                Intent i = selectionCountry.equalsIgnoreCase("SELECTION_UK") ? new Intent(CameraActivity.this, SummaryActivity.class) : new Intent(CameraActivity.this, OtherCountrySummaryActivity.class);
                startActivity(i);
            }

            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // The cursor is closed before the database helper it came from, and both are released
        // before super.onDestroy.
        imageCursor.close();
        dbHelper.close();
        renderScript.destroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The transition is overridden after super.onBackPressed() so the reverse slide replaces
        // the default animation.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow goes through onBackPressed to get the same reverse slide.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
