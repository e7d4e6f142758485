package app.ui.handlers;

import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;

import com.dranevel.android.activity.OtherCountrySummaryActivity;

public final class OtherCountryDismissListener implements View.OnClickListener {
  @Override
  public final void onClick(View view) {
    AppCompatDialog dialog = this.dialog;

    int defaultIndex = OtherCountrySummaryActivity.DEFAULT_INDEX;

    // Only closes the dialog. The click triggers no other change here.
    dialog.dismiss();
  }

  public OtherCountryDismissListener(final AlertDialog dialog) {
    super();
    this.dialog = dialog;
  }

  public final AlertDialog dialog;
}
