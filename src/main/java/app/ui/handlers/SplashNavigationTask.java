/*
 * A Runnable that leaves the splash screen. It starts LetsStartActivity, applies a right-to-left
 * slide and finishes the splash activity.
 */
package app.ui.handlers;

import android.content.Intent;

import com.dranevel.android.activity.LetsStartActivity;
import com.dranevel.android.activity.SplashActivity;
import com.passportphotouk.R;

// A task that starts the activity
public class SplashNavigationTask implements Runnable {
  @Override
  public void run () {
    activity.startActivity (new Intent (activity, LetsStartActivity.class));
    // Must come right after startActivity so the slide applies to this transition.
    activity.overridePendingTransition (R.anim.slide_in_right, R.anim.slide_out_left);
    // Finishing removes the splash screen, so Back does not return to it.
    activity.finish ();
  }

  public SplashNavigationTask (SplashActivity activity) {
    super ();
    this.activity = activity;
  }

  public final SplashActivity activity;
}
