/*
 * A task completion handler that shows the activity's googlePayLayout when the Boolean result is
 * true. Otherwise the layout becomes INVISIBLE, which still reserves its space.
 */
package app.ui.handlers;

import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.dranevel.android.activity.CheckoutActivity;

public class DeliveryVisibilityListener implements OnCompleteListener<Boolean> {
  @Override
  public void onComplete(Task<Boolean> task) {
    RelativeLayout layout = activity.googlePayLayout;
    // getResult throws if the task failed, and a null Boolean fails on unboxing.
    layout.setVisibility(task.getResult() ? View.VISIBLE : View.INVISIBLE);
  }

  public DeliveryVisibilityListener(CheckoutActivity activity) {
    super();
    this.activity = activity;
  }

  public final CheckoutActivity activity;
}
