/*
 * A progress listener that discards every progress value. The task passed to the constructor is
 * not stored.
 */
package app.ui.handlers;

import com.dranevel.android.activity.CheckoutActivity;

/** Ignores progress updates. */
public class NoopCheckoutListener implements app.util.ProgressRequestBody.ProgressListener {
  public NoopCheckoutListener(CheckoutActivity.SendOrderEmailTask task) {
    super();
  }
  @Override
  public void onProgress(long progress) {}
}
