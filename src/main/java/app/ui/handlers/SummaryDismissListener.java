package app.ui.handlers;

import android.view.View;

import com.dranevel.android.activity.SummaryActivity;

public final class SummaryDismissListener implements View.OnClickListener {
  @Override
  public final void onClick(View view) {
    e.b.c.q dialog = this.dialog;

    int defaultState = SummaryActivity.DEFAULT_STATE;

    // Only closes the dialog. The click triggers no other change here.
    dialog.dismiss();
  }

  public SummaryDismissListener (final e.b.c.h_2 dialog) {
    super();
    this.dialog = dialog;
  }

  public final e.b.c.h_2 dialog;
}
