/*
 * Tests the opening screens: the splash delay, the permission-gated start that clears the previous
 * session, the titles and exit animations of the terms, guideline and country screens, and the UK
 * and other-country choices. build runs an activity through its full lifecycle. started runs due
 * main-looper tasks, takes the next started intent and checks its target, and open chains the two
 * to move forward one screen. seed writes two photo rows and "old" into each selection key, so the
 * tests can see when these are cleared. rows counts the photo table.
 */
package com.dranevel.android.activity;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.Cursor;
import android.os.*;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.database.PhotoDatabase;
import com.passportphotouk.R;
import java.util.List;
import org.json.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {
    /**
     * The order matters: the country test stores name, dimension in mm, background colour and
     * service name in these positions.
     */
    static final String[] KEYS = {"SELECTION_COUNTRY_NAME", "SELECTION_COUNTRY_DIMENSIONS",
            "SELECTION_COUNTRY_BG_COLOR", "SELECTION_COUNTRY_PHOTO_KIND"};
    final Application app = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    static <T extends Activity> T build(Class<T> c, Intent i) { return Robolectric.buildActivity(c, i).setup().get(); }
    static Intent started(Activity a, Class<?> c) {
        // Runs tasks that are already due, so a startActivity that the click posted has happened
        // before the intent is taken.
        idle(0);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    static <T extends Activity> T open(Activity a, Class<T> c) { return build(c, started(a, c)); }
    static void click(Activity a, int id) { a.findViewById(id).performClick(); }
    static String text(View v, int id) { return ((TextView) v.findViewById(id)).getText().toString(); }
    static String title(Activity a) { return text(a.findViewById(R.id.toolbar), R.id.txtToolbarTitle); }
    /**
     * Advances the paused main looper's clock by ms, which runs delayed posts that fall due.
     */
    static void idle(long ms) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms)); }

    void seed() {
        try (PhotoDatabase db = new PhotoDatabase(app)) {
            for (String id : new String[] {"1", "2"}) db.insertPhoto(id, "/p.jpg", "t");
        }
        // commit() writes synchronously, so the values are in place before any activity reads
        // them.
        for (String k : KEYS) prefs.edit().putString(k, "old").commit();
    }

    int rows() {
        try (PhotoDatabase db = new PhotoDatabase(app); Cursor c = db.getAllPhotos()) {
            return c.getCount();
        }
    }

    @Test
    public void launcherSplashOpensLetsStartAfterOneSecond() {
        long t0 = SystemClock.uptimeMillis();
        // Building from the package's launch intent also checks that the splash is the launcher
        // entry.
        SplashActivity s = build(SplashActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        long t1 = SystemClock.uptimeMillis();
        // t0 is taken before the build and t1 after it, so this moves the clock to t0+999, 1 ms
        // short of one second from the launch. If the build used 5 ms, this idles 994 ms.
        idle(t0 + 999 - t1);
        assertNull(shadowOf(s).getNextStartedActivity());
        // Moves the clock on to t1+1000, at least a full second after the splash was built, so the
        // delayed start must have fired.
        idle(t1 + 1000 - SystemClock.uptimeMillis());
        open(s, LetsStartActivity.class);
        assertTrue(s.isFinishing());
    }

    @Test
    public void startWithPermissionsGrantedClearsSessionAndOpensTerms() {
        seed();
        // Granting both permissions before the activity is built lets the tap go straight to the
        // terms.
        shadowOf(app).grantPermissions(CAMERA, READ_EXTERNAL_STORAGE);
        LetsStartActivity a = build(LetsStartActivity.class, null);
        click(a, R.id.txtStartApp);
        started(a, AcceptTermsActivity.class);
        assertEquals(0, rows());
        // The keys must be reset to "", not removed, because the null default would show a
        // removal.
        for (String k : KEYS) assertEquals("", prefs.getString(k, null));
    }

    @Test
    public void permissionAnswerRefusedStaysGrantedOpensTerms() {
        seed();
        LetsStartActivity a = build(LetsStartActivity.class, null);
        click(a, R.id.txtStartApp);
        PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        // With nothing granted, the tap must request CAMERA and READ_EXTERNAL_STORAGE in that
        // order.
        assertArrayEquals(new String[] {CAMERA, READ_EXTERNAL_STORAGE}, r.requestedPermissions);
        shadowOf(a).clearNextStartedActivities();
        // 0 is PERMISSION_GRANTED and -1 is PERMISSION_DENIED, so one refusal means nothing is
        // started and the two seeded rows stay.
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[] {0, -1});
        idle(0);
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(2, rows());
        // A fresh screen requests again, and answering both as granted opens the terms and clears
        // the session.
        a = build(LetsStartActivity.class, null);
        click(a, R.id.txtStartApp);
        r = shadowOf(a).getLastRequestedPermission();
        shadowOf(a).clearNextStartedActivities();
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[] {0, 0});
        started(a, AcceptTermsActivity.class);
        assertEquals(0, rows());
    }

    @Test
    public void termsGuidelinesCountryChoiceTitlesUpAndBack() {
        AcceptTermsActivity t = build(AcceptTermsActivity.class, null);
        click(t, R.id.txtTermsAgree);
        GuidelinesActivity g = open(t, GuidelinesActivity.class);
        click(g, R.id.txtAcceptGuideline);
        CountryOptionActivity c = open(g, CountryOptionActivity.class);
        // The titles are read from txtToolbarTitle inside each screen's toolbar.
        assertEquals(app.getString(R.string.title_terms), title(t));
        assertEquals(app.getString(R.string.title_generalguideline), title(g));
        assertEquals(app.getString(R.string.select_country), title(c));
        for (Class<? extends Activity> k : List.of(AcceptTermsActivity.class, GuidelinesActivity.class,
                CountryOptionActivity.class, ExampleActivity.class, SelectCountryActivity.class)) {
            // Two instances per screen: one exits through the toolbar home item, which must report
            // the item as handled, and the other through back. Both must finish with slide_in_left
            // and slide_out_right.
            Activity up = build(k, null), back = build(k, null);
            assertTrue(up.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
            back.onBackPressed();
            for (Activity a : new Activity[] {up, back}) {
                assertTrue(a.isFinishing());
                assertEquals(R.anim.slide_in_left, shadowOf(a).getPendingTransitionEnterAnimationResourceId());
                assertEquals(R.anim.slide_out_right, shadowOf(a).getPendingTransitionExitAnimationResourceId());
            }
        }
    }

    @Test
    public void ukOptionClearsPhotosAndExampleStoresUkOpensCamera() {
        seed();
        // The stored type starts as the other-country value, so the later assert proves that the
        // example screen's agree button wrote SELECTION_UK.
        prefs.edit().putString("SELECTION_TYPE", "SELECTION_OTHER_COUNTRY").commit();
        CountryOptionActivity c = build(CountryOptionActivity.class, null);
        click(c, R.id.lvSelectUk);
        // Choosing UK clears the photos at once, before the example screen opens.
        assertEquals(0, rows());
        ExampleActivity e = open(c, ExampleActivity.class);
        click(e, R.id.txtTermsAgree);
        assertEquals("SELECTION_UK", prefs.getString("SELECTION_TYPE", null));
        started(e, CameraActivity.class);
    }

    @Test
    public void otherCountryListFromAssetAndRowTapStoresCountry() throws Exception {
        seed();
        CountryOptionActivity c = build(CountryOptionActivity.class, null);
        click(c, R.id.lvSelectOtherCountry);
        assertEquals(0, rows());
        // The other-country choice clears photos and stores its type as soon as it is tapped,
        // before the list opens.
        assertEquals("SELECTION_OTHER_COUNTRY", prefs.getString("SELECTION_TYPE", null));
        SelectCountryActivity s = open(c, SelectCountryActivity.class);
        RecyclerView rv = s.findViewById(R.id.rvSelectCountry);
        JSONArray list = new JSONObject(new String(s.getAssets().open("country_dimensions.json").readAllBytes()))
                .getJSONArray("country_list");
        assertEquals(list.length(), rv.getAdapter().getItemCount());
        // A 20000 px EXACTLY spec makes the RecyclerView tall enough to lay out every row, so
        // findViewByPosition finds each one.
        int widthOnly = 0, big = View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY);
        for (int i = 0; i < list.length(); i++) {
            JSONObject j = list.getJSONObject(i);
            rv.measure(big, big);
            rv.layout(0, 0, 20000, 20000);
            View row = rv.getLayoutManager().findViewByPosition(i);
            String n = j.getString("country_name"), kind = j.getString("country_service_name"),
                    w = j.getString("country_dimension_mm"), h = j.getString("country_dimension_cm"),
                    bg = j.getString("country_bg_color");
            widthOnly += h.isEmpty() ? 1 : 0;
            assertEquals(n, text(row, R.id.txtCountryName));
            assertEquals(kind, text(row, R.id.txtServiceName));
            // Rows show "mm-cm" or only the mm value when cm is empty; widthOnly counts those
            // rows, and the asset must contain exactly one.
            assertEquals(h.isEmpty() ? w : w + "-" + h, text(row, R.id.txtCountryDimension));
            assertEquals(bg, text(row, R.id.txtCountryBgColor));
            row.findViewById(R.id.lvSelectCountry).performClick();
            // The tap stores the name, the mm dimension, the background colour and the service
            // name under KEYS in that order. The cm value is not stored.
            String[] stored = {n, w, bg, kind};
            for (int k = 0; k < 4; k++) assertEquals(stored[k], prefs.getString(KEYS[k], null));
            // Taking the camera intent here leaves no started activity behind for the next row's
            // tap.
            started(s, CameraActivity.class);
        }
        assertEquals(1, widthOnly);
    }
}
