/*
 * A dialog button handler that finishes the stored camera activity, whichever button was pressed.
 * It does not dismiss the dialog itself.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import com.dranevel.android.activity.CameraActivity;

public class CameraFinishListener implements DialogInterface.OnClickListener {
  @Override
  public void onClick(DialogInterface dialog, int which) {
    activity.finish();
  }

  public CameraFinishListener(CameraActivity activity) {
    super();
    this.activity = activity;
  }

  public final CameraActivity activity;
}
