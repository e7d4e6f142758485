package app.ui.handlers;

import android.view.View;

import app.util.PriceConstants;

import com.dranevel.android.activity.CheckoutActivity;
import com.passportphotouk.R;

import java.util.Objects;

public final class RecordedDeliveryClickListener implements View.OnClickListener {
  @Override
  public final void onClick (View view) {
    CheckoutActivity activity = this.activity;
    e.b.c.q dialog_ = this.dialog;

    Objects.requireNonNull(activity);

    // Dismisses first. updateTotals must run after both fields are set, so the totals use the
    // standard charge.
    dialog_.dismiss();
    activity.selectedDeliveryOption = activity.getString(R.string.recorded_delivery);
    activity.shippingCharge = PriceConstants.PRICE_STANDARD;
    activity.updateTotals();
  }

  public RecordedDeliveryClickListener (CheckoutActivity activity, e.b.c.h_2 dialog) {
    super();
    this.activity = activity;
    this.dialog = dialog;
  }

  public final CheckoutActivity activity;
  public final e.b.c.h_2 dialog;
}
