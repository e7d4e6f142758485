/*
 * Static helpers that act on a given Activity's window or look up files through its
 * ContentResolver; none of them keeps state between calls.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.net.Uri;
import android.view.Window;
import android.view.WindowManager;

import java.io.File;

/**
 * Window and media-store helpers shared by the screens.
 */
public final class ActivityUtils {

    /**
     * Lays the screen out full screen, for the screens without a toolbar.
     */
    public static void setFullScreen(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Colours the status bar with the theme's dark primary colour.
     */
    public static void setStatusBarColor(Activity activity) {
        // Only one attribute is asked for, so index 0 is the colour; a theme without it yields 0,
        // which is fully transparent.
        TypedArray attributes = activity.obtainStyledAttributes(new int[]{androidx.appcompat.R.attr.colorPrimaryDark});
        int color = attributes.getColor(0, 0);
        // The TypedArray is recycled only after the colour has been read from it.
        attributes.recycle();
        Window window = activity.getWindow();
        // Without this flag the window does not paint the status bar background, and
        // setStatusBarColor would show nothing.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    /**
     * The file behind a media-store Uri, from its _data column; a file: Uri gives its own path.
     * Null when the Uri names no entry.
     */
    public static File getFileFromUri(Context context, Uri uri) {
        // A file: Uri already carries the path, so no query runs.
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        // The projection holds only _data, which is why the value is read at column 0.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
        // The resolver can answer with no cursor at all, and that is treated the same as a Uri
        // with no entry.
        if (cursor == null) {
            return null;
        }
        try {
            // Only the first row is read; an empty cursor gives null.
            return cursor.moveToFirst() ? new File(cursor.getString(0)) : null;
        } finally {
            // In finally, so the cursor is closed on every return and on exceptions.
            cursor.close();
        }
    }
}
