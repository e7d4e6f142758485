/*
 * Receives the saved image's path as a String; an empty path, which ImageSaver returns on any
 * failure, shows the save-error toast. A non-empty path is broadcast to the media scanner, stored
 * in preferences and then passed to the activity as a File.
 */
package app.ui.handlers;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.dranevel.android.activity.CameraActivity;
import com.passportphotouk.R;

import java.io.File;

public class CameraSaveCallback implements io.reactivex.functions.Consumer {
  @Override
  public void accept(Object value) {
              // A non-String value throws ClassCastException, and a null value fails at isEmpty.
              final String absolutePath = (String) value;
              if (absolutePath.isEmpty()) {
                activity.prefs.showToast(activity.getString(R.string.err_save));
              } else {
                // let the media scanner pick up the saved image
                Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                File file = new File(absolutePath);
                intent.setData(Uri.fromFile(file));
                activity.sendBroadcast(intent);
                Log.e("Camera_New", absolutePath + "_");
                // The path is saved before handleCapturedFile runs, so that step can already find
                // it in preferences.
                activity.prefs.savePreference("bitmap_image_absolute_path", absolutePath);
                activity.handleCapturedFile(file);
              }
  }

  public CameraSaveCallback(CameraActivity activity) {
    super();
    this.activity = activity;
  }

  public final CameraActivity activity;
}
