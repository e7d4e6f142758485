/*
 * The same as the first listener: method a does nothing, and method b calls
 * LetsStartActivity.clearSelectionAndOpenTerms with the stored activity.
 */
package app.ui.handlers;

import com.dranevel.android.activity.LetsStartActivity;

public class LetsStartSecondListener implements j.a.e.a {
  @Override
  public void a(String permission) {
    // do nothing
  }

  @Override
  public void b() {
    LetsStartActivity.clearSelectionAndOpenTerms(activity);
  }

  public LetsStartSecondListener(LetsStartActivity activity) {
    super();
    this.activity = activity;
  }

  public final LetsStartActivity activity;
}
