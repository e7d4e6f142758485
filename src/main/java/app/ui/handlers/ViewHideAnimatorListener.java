/*
 * An animator listener that, when the animation ends, hides the camera activity's shutterEffect
 * view and sets its alpha back to 0.8.
 */
package app.ui.handlers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.dranevel.android.activity.CameraActivity;

// The animator listener
public class ViewHideAnimatorListener extends AnimatorListenerAdapter {
  @Override
  public void onAnimationEnd(Animator animation) {
    // Set the view to gone
    activity.shutterEffect.setVisibility(View.GONE);
    // Set after hiding, so a later reveal starts at 0.8 rather than at the alpha the animation
    // left.
    activity.shutterEffect.setAlpha(0.8f);
  }

  public ViewHideAnimatorListener(CameraActivity activity) {
    super();
    this.activity = activity;
  }

  public final CameraActivity activity;
}
