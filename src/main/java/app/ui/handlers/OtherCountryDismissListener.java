package app.ui.handlers;

import android.view.View;

import com.dranevel.android.activity.OtherCountrySummaryActivity;

public final class OtherCountryDismissListener implements View.OnClickListener {
  @Override
  public final void onClick(View view) {
    e.b.c.q dialog = this.dialog;

    int defaultIndex = OtherCountrySummaryActivity.DEFAULT_INDEX;

    // Only closes the dialog. The click triggers no other change here.
    dialog.dismiss();
  }

  public OtherCountryDismissListener(final e.b.c.h_2 dialog) {
    super();
    this.dialog = dialog;
  }

  public final e.b.c.h_2 dialog;
}
