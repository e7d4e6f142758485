/*
 * A click handler for the next-day delivery choice. It dismisses the dialog, then records the
 * option label and the premium price on the checkout activity.
 */
package app.ui.handlers;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.util.PriceConstants;

import com.dranevel.android.activity.CheckoutActivity;
import com.passportphotouk.R;

public final class NextDayDeliveryClickListener implements View.OnClickListener {
  @Override
  public final void onClick(View view) {
    dialog.dismiss();
    activity.selectedDeliveryOption = activity.getString(R.string.next_day_delivery);
    activity.shippingCharge = PriceConstants.PRICE_PREMIUM;
    // Runs last, so the recalculated totals already include the premium shipping charge set above.
    activity.updateTotals();
  }

  public NextDayDeliveryClickListener (CheckoutActivity activity, AlertDialog dialog) {
    super();
    this.activity = activity;
    this.dialog = dialog;
  }

  public final CheckoutActivity activity;
  public final AlertDialog dialog;
}
