/*
 * A progress listener that discards every update. The constructor's task argument is not kept.
 */
package app.ui.handlers;

import com.dranevel.android.activity.EnterCardDetailActivity;

/** Ignores progress updates. */
public class NoopCardDetailListener implements app.util.ProgressRequestBody.ProgressListener {
  public NoopCardDetailListener(final EnterCardDetailActivity.SendOrderEmailTask task) {
    super();
  }
  @Override
  public void onProgress(final long progress) {}
}
