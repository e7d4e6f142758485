/*
 * A dialog button handler that opens the system application-details settings screen for this app.
 * It builds a package-scheme URI from the activity's package name. The dialog and the pressed
 * button index are ignored.
 */
package app.ui.handlers;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.dranevel.android.activity.CameraActivity;

public class AppSettingsClickListener implements DialogInterface.OnClickListener {
  @Override
  public void onClick (DialogInterface dialog, int which) {
    final String PACKAGE_URI_SCHEME = "package";
    activity.startActivity (new Intent (Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
      Uri.parse (PACKAGE_URI_SCHEME + ":" + activity.getPackageName ())
    ));
  }

  public AppSettingsClickListener (CameraActivity activity) {
    super ();
    this.activity = activity;
  }

  public final CameraActivity activity;
}
