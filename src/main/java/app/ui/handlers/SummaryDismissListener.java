/*
 * A click handler that only dismisses the dialog given to its constructor; nothing else is
 * touched.
 */
package app.ui.handlers;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class SummaryDismissListener implements View.OnClickListener {
  @Override
  public final void onClick(View view) {
    dialog.dismiss();
  }

  public SummaryDismissListener (final AlertDialog dialog) {
    super();
    this.dialog = dialog;
  }

  public final AlertDialog dialog;
}
