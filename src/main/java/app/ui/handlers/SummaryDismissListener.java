package app.ui.handlers;

import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;

import com.dranevel.android.activity.SummaryActivity;

public final class SummaryDismissListener implements View.OnClickListener {
  @Override
  public final void onClick(View view) {
    AppCompatDialog dialog = this.dialog;

    int defaultState = SummaryActivity.DEFAULT_STATE;

    // Only closes the dialog. The click triggers no other change here.
    dialog.dismiss();
  }

  public SummaryDismissListener (final AlertDialog dialog) {
    super();
    this.dialog = dialog;
  }

  public final AlertDialog dialog;
}
