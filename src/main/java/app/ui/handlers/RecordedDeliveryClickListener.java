/*
 * A click handler for the recorded delivery choice. It dismisses the dialog, then records the
 * option label and the standard price on the checkout activity.
 */
package app.ui.handlers;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.util.PriceConstants;

import com.dranevel.android.activity.CheckoutActivity;
import com.passportphotouk.R;

public final class RecordedDeliveryClickListener implements View.OnClickListener {
  @Override
  public final void onClick (View view) {
    dialog.dismiss();
    activity.selectedDeliveryOption = activity.getString(R.string.recorded_delivery);
    activity.shippingCharge = PriceConstants.PRICE_STANDARD;
    // Must follow the two assignments, so the totals are computed from the standard shipping
    // charge.
    activity.updateTotals();
  }

  public RecordedDeliveryClickListener (CheckoutActivity activity, AlertDialog dialog) {
    super();
    this.activity = activity;
    this.dialog = dialog;
  }

  public final CheckoutActivity activity;
  public final AlertDialog dialog;
}
