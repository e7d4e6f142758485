/*
 * Tests the photo preview and the two summary screens, which get the same checks through the twins
 * list. photos(n) resets the database to n empty temp files. open and click idle the main looper
 * after acting, so posted work has run before the asserts. tap lays out the RecyclerView so that
 * its view holders exist. Subtotals are expected as "£ " followed by a PriceConstants price times
 * the photo count.
 */
package com.dranevel.android.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import app.database.PhotoDatabase;
import app.util.PriceConstants;
import com.passportphotouk.R;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SummaryTest {
    Application app = RuntimeEnvironment.getApplication();
    PhotoDatabase db = new PhotoDatabase(app);
    List<Class<? extends Activity>> twins = List.of(SummaryActivity.class, OtherCountrySummaryActivity.class);

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void type(String t) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("SELECTION_TYPE", t).commit();
    }

    /**
     * deleteAll first, so the table holds exactly these n rows, with the file name as id and the
     * absolute path as path, in creation order.
     */
    File[] photos(int n) throws Exception {
        db.deleteAll();
        File[] f = new File[n];
        for (int i = 0; i < n; i++) {
            f[i] = File.createTempFile("pic" + i, ".jpg");
            db.insertPhoto(f[i].getName(), f[i].getAbsolutePath(), "t");
        }
        return f;
    }

    Activity open(Class<? extends Activity> c) {
        Activity a = Robolectric.buildActivity(c).setup().get();
        idle();
        return a;
    }

    void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    static String next(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    String sub(Activity a) {
        return ((android.widget.TextView) a.findViewById(R.id.txtSubTotal)).getText().toString();
    }

    void tap(RecyclerView rv, int pos, int id) {
        // The bare numbers act as UNSPECIFIED measure specs, and layout then gives the list a
        // 1080x1920 box so the holders for the tapped positions are bound.
        rv.measure(1080, 1920);
        rv.layout(0, 0, 1080, 1920);
        rv.findViewHolderForAdapterPosition(pos).itemView.findViewById(id).performClick();
        idle();
    }

    /**
     * The stored bitmap is 40x30, so a wider-than-tall drawable shows the image was loaded; null
     * counts as not loaded.
     */
    static boolean wide(Drawable d) {
        return d != null && d.getIntrinsicWidth() > d.getIntrinsicHeight();
    }

    @Test
    public void previewShowsImageAndRoutes() throws Exception {
        File f = File.createTempFile("prev", ".jpg");
        try (FileOutputStream o = new FileOutputStream(f)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("bitmap_image_absolute_path", f.getAbsolutePath()).commit();
        type("SELECTION_UK");
        Activity a = open(PreviewActivity.class);
        ImageView img = a.findViewById(R.id.imgPreview);
        // Polls up to 500 times with 20 ms sleeps, about ten seconds, idling the looper each time
        // until the image appears.
        for (int i = 0; i < 500 && !wide(img.getDrawable()); i++) {
            idle();
            Thread.sleep(20);
        }
        assertTrue(wide(img.getDrawable()));
        click(a, R.id.txtImageAccept);
        assertEquals(SummaryActivity.class.getName(), next(a));
        // The same activity routes to the other-country summary once the type changes, so the type
        // is read on each accept tap.
        type("SELECTION_OTHER_COUNTRY");
        click(a, R.id.txtImageAccept);
        assertEquals(OtherCountrySummaryActivity.class.getName(), next(a));
        click(a, R.id.txtImageCancel);
        assertTrue(a.isFinishing());
        assertEquals(R.anim.slide_in_left, shadowOf(a).getPendingTransitionEnterAnimationResourceId());
    }

    @Test
    public void summaryOptionsRemoveAddInfoSubmit() throws Exception {
        for (Class<? extends Activity> c : twins) {
            File[] f = photos(3);
            Activity a = open(c);
            RecyclerView rv = a.findViewById(R.id.rvSelectedPhotosList);
            assertEquals(3, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
            // Three photos give four items. Tapping position 0 below opens the camera, so position
            // 0 is the add cell and the photos sit at 1 to 3.
            assertEquals(4, rv.getAdapter().getItemCount());

            click(a, R.id.txtSubmitOrder);
            // Submitting before an option is chosen only shows a toast and starts nothing.
            assertEquals(a.getString(R.string.err_choose_option), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(a).getNextStartedActivity());

            click(a, R.id.rbPhotoCodeOnly);
            assertEquals("£ " + PriceConstants.PRICE_PHOTO_CODE * 3, sub(a));
            click(a, R.id.rbFourPrintedPhotoOnly);
            assertEquals("£ " + PriceConstants.PRICE_FOUR_PRINTED * 3, sub(a));
            click(a, R.id.rbBothOptions);
            assertEquals("£ " + PriceConstants.PRICE_SPECIAL * 3, sub(a));

            // Position 1 holds f[0]: removing it deletes the file and its row, leaving the add
            // cell, f[1] and f[2], with the subtotal recomputed for two photos.
            tap(rv, 1, R.id.imgRemove);
            assertFalse(f[0].exists());
            assertEquals(3, rv.getAdapter().getItemCount());
            assertEquals(List.of(f[1].getAbsolutePath(), f[2].getAbsolutePath()), paths());
            assertEquals("£ " + PriceConstants.PRICE_SPECIAL * 2, sub(a));
            // After the first removal, position 2 is f[2], which leaves only f[1].
            tap(rv, 2, R.id.imgRemove);
            assertFalse(f[2].exists());
            assertEquals(List.of(f[1].getAbsolutePath()), paths());
            assertEquals("£ " + PriceConstants.PRICE_SPECIAL, sub(a));

            tap(rv, 0, R.id.imgSelectedImage);
            assertEquals(CameraActivity.class.getName(), next(a));

            click(a, R.id.imgPhotoCodeInfo);
            // The info tap must show exactly one dialog, and its OK button must close it.
            assertEquals(1, showing().size());
            showing().get(0).findViewById(R.id.txtOk).performClick();
            idle();
            assertTrue(showing().isEmpty());

            click(a, R.id.txtSubmitOrder);
            Intent i = shadowOf(a).getNextStartedActivity();
            assertEquals(CheckoutActivity.class.getName(), i.getComponent().getClassName());
            assertEquals(a.getString(R.string.both_options), i.getStringExtra("selectedOption"));
            // With one photo left, summaryValue is exactly one PRICE_SPECIAL.
            assertEquals(PriceConstants.PRICE_SPECIAL, i.getDoubleExtra("summaryValue", 0), 0);
        }
    }

    static List<Dialog> showing() {
        // getShownDialogs also keeps dialogs that were dismissed, so only those still showing are
        // kept.
        return ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).toList();
    }

    List<String> paths() {
        // Each row string holds '|'-separated fields, and the second is the stored path.
        return CameraTest.rows(db).stream().map(r -> r.split("\\|")[1]).toList();
    }

    @Test
    public void summaryLimits() throws Exception {
        for (Class<? extends Activity> c : twins) {
            photos(4);
            Activity a = open(c);
            // With four photos, the add cell at position 0 shows the limit toast instead of
            // opening the camera.
            tap(a.findViewById(R.id.rvSelectedPhotosList), 0, R.id.imgSelectedImage);
            assertEquals("Maximum 4 photos are allowed", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(a).getNextStartedActivity());
            photos(0);
            a = open(c);
            // With no photos, choosing an option and submitting gives the select-photo error and
            // starts nothing.
            click(a, R.id.rbBothOptions);
            click(a, R.id.txtSubmitOrder);
            assertEquals(a.getString(R.string.err_select_photo), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(a).getNextStartedActivity());
        }
    }
}
