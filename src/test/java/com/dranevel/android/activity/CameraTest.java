/*
 * Drives CameraActivity under Robolectric, capturing and picking photos and checking the file
 * written, the row stored in PhotoDatabase, the saved path preference and the next screen. The
 * next screen depends on the SELECTION_TYPE preference set before each activity is built. The
 * tests also cover a failed save and the dialogs shown after the camera permission is refused,
 * where the choice between two dialogs rests on the rationale flag.
 */
package com.dranevel.android.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.webkit.MimeTypeMap;
import androidx.appcompat.app.AlertDialog;
import app.database.PhotoDatabase;
import app.util.ActivityUtils;
import com.passportphotouk.R;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {
    Application app = RuntimeEnvironment.getApplication();
    PhotoDatabase db = new PhotoDatabase(app);

    /**
     * Saving depends on a MIME type for the jpg extension; failedSaveShowsErrorAndRecordsNothing
     * clears this mapping to make the save fail.
     */
    @Before
    public void map() {
        shadowOf(MimeTypeMap.getSingleton()).clearMappings();
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpg");
    }

    @After
    public void unmap() {
        shadowOf(MimeTypeMap.getSingleton()).clearMappings();
    }

    /**
     * Each row is read as column 1 joined to column 2, which is the file name and its absolute
     * path.
     */
    static List<String> rows(PhotoDatabase db) {
        List<String> l = new ArrayList<>();
        try (Cursor c = db.getAllPhotos()) {
            while (c.moveToNext()) l.add(c.getString(1) + "|" + c.getString(2));
        }
        return l;
    }

    CameraActivity camera(String type) {
        // commit writes the preference before the activity is built, so onCreate already sees the
        // new type.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("SELECTION_TYPE", type).commit();
        return Robolectric.buildActivity(CameraActivity.class).setup().get();
    }

    /**
     * This polls for up to 500 passes of 20 ms, about ten seconds, running posted main-thread work
     * each time. It stops at a started activity or at any toast, and returns null when only a
     * toast appeared.
     */
    static Intent await(Activity a) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent n = shadowOf(a).getNextStartedActivity();
            if (n != null || ShadowToast.getTextOfLatestToast() != null) return n;
            Thread.sleep(20);
        }
        return null;
    }

    String cls(Intent i) {
        return i.getComponent().getClassName();
    }

    @Test
    public void takePhotoSavesRecordsAndRoutes() throws Exception {
        CameraActivity a = camera("SELECTION_UK");
        a.findViewById(R.id.imgCameraImage).performClick();
        // The first capture on the UK screen opens PreviewActivity and records the path under
        // bitmap_image_absolute_path.
        assertEquals(PreviewActivity.class.getName(), cls(await(a)));
        String path = PreferenceManager.getDefaultSharedPreferences(app).getString("bitmap_image_absolute_path", null);
        File f = new File(path);
        assertEquals(List.of(f.getName() + "|" + path), rows(db));
        byte[] b = Files.readAllBytes(f.toPath());
        // The file begins with the JPEG start-of-image marker FF D8. Only its bounds are decoded
        // afterwards.
        assertEquals((byte) 0xFF, b[0]);
        assertEquals((byte) 0xD8, b[1]);
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        assertEquals(480, o.outWidth);
        assertEquals(640, o.outHeight);
        a.findViewById(R.id.imgCameraImage).performClick();
        // A second capture from the same screen opens SummaryActivity rather than PreviewActivity.
        assertEquals(SummaryActivity.class.getName(), cls(await(a)));
        a = camera("SELECTION_OTHER_COUNTRY");
        a.findViewById(R.id.imgCameraImage).performClick();
        assertEquals(OtherCountrySummaryActivity.class.getName(), cls(await(a)));
        // One row is recorded per capture, three in all, including the one from the other-country
        // screen.
        assertEquals(3, rows(db).size());
    }

    @Test
    public void failedSaveShowsErrorAndRecordsNothing() throws Exception {
        shadowOf(MimeTypeMap.getSingleton()).clearMappings();
        CameraActivity a = camera("SELECTION_UK");
        a.findViewById(R.id.imgCameraImage).performClick();
        // A save that fails starts no activity, so await returns null once the error toast
        // appears.
        assertNull(await(a));
        assertEquals(app.getString(R.string.err_save), ShadowToast.getTextOfLatestToast());
        assertTrue(rows(db).isEmpty());
    }

    @Test
    public void galleryPickRecordsFileAndRoutes() throws Exception {
        CameraActivity a = camera("");
        a.findViewById(R.id.imgGalleryImage).performClick();
        // The gallery button starts a pick from external images with request code 200.
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(200, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());

        // A cancelled pick adds no row.
        a.onActivityResult(200, Activity.RESULT_CANCELED, null);
        assertTrue(rows(db).isEmpty());

        ContentValues v = new ContentValues();
        v.put(MediaStore.MediaColumns.DISPLAY_NAME, "pick.jpg");
        v.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
        // A real media-store entry is created so the activity's Uri lookup finds a file behind it.
        Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        try (OutputStream out = app.getContentResolver().openOutputStream(uri)) {
            out.write(new byte[] {1, 2});
        }
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        // The test resolves the same Uri itself to learn which path the activity should have
        // stored.
        File p = ActivityUtils.getFileFromUri(app, uri);
        assertTrue(p.exists());
        assertEquals(List.of(p.getName() + "|" + p.getAbsolutePath()), rows(db));
        assertEquals(p.getAbsolutePath(), PreferenceManager.getDefaultSharedPreferences(app).getString("bitmap_image_absolute_path", null));
        assertEquals(PreviewActivity.class.getName(), cls(shadowOf(a).getNextStartedActivity()));

        File g = File.createTempFile("second", ".jpg");
        // A file: Uri is resolved without a query. This second pick opens
        // OtherCountrySummaryActivity, and its row follows the first one.
        a.onActivityResult(200, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(g)));
        assertEquals(p.getName() + "|" + p.getAbsolutePath(), rows(db).get(0));
        assertEquals(g.getName() + "|" + g.getAbsolutePath(), rows(db).get(1));
        assertEquals(OtherCountrySummaryActivity.class.getName(), cls(shadowOf(a).getNextStartedActivity()));
    }

    /**
     * The rationale flag decides which dialog follows the refusal. The looper is idled so the
     * dialog is showing before it is returned.
     */
    AlertDialog deny(CameraActivity a, boolean rationale) {
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, rationale);
        a.onRequestPermissionsResult(1, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    void click(AlertDialog d, int which) {
        d.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void refusedCameraPermissionDialogs() {
        CameraActivity a = camera("");
        AlertDialog d = deny(a, true);
        assertTrue(d.isShowing());
        // With a rationale, the positive button asks again for CAMERA under request code 1 and
        // keeps the screen open; the negative button finishes it.
        click(d, DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        assertEquals(1, r.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, r.requestedPermissions);
        assertFalse(a.isFinishing());
        click(deny(a, true), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(a.isFinishing());

        a = camera("");
        // Without a rationale, the positive button opens this app's details settings through a
        // package: Uri; the negative button again finishes the screen.
        click(deny(a, false), DialogInterface.BUTTON_POSITIVE);
        Intent s = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, s.getAction());
        assertEquals(Uri.parse("package:" + app.getPackageName()), s.getData());
        assertFalse(a.isFinishing());
        click(deny(a, false), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(a.isFinishing());
    }
}
