package app.ui.handlers;

import android.view.View;
import android.widget.RelativeLayout;

import com.dranevel.android.activity.CheckoutActivity;

public class DeliveryVisibilityListener implements f.d.a.c.l.d_2<Boolean> {
  @Override
  public void onComplete(f.d.a.c.l.i_2<Boolean> task) {
    RelativeLayout layout = activity.googlePayLayout;
    // INVISIBLE, not GONE, so the layout keeps its space when hidden.
    layout.setVisibility(task.l() ? View.VISIBLE : View.INVISIBLE);
  }

  public DeliveryVisibilityListener(CheckoutActivity activity) {
    super();
    this.activity = activity;
  }

  public final CheckoutActivity activity;
}
