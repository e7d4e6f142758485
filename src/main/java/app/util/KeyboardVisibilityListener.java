/*
 * Detects whether the soft keyboard is open and toggles the checkout screen's bottom layout to
 * match. On each layout pass it compares the window's visible area with the full root view height.
 * Creating an instance registers it with the activity's content view observer.
 */
package app.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.dranevel.android.activity.CheckoutActivity;

import java.util.HashMap;

public class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {

	public static HashMap<KeyboardListener, KeyboardVisibilityListener> listeners = new HashMap<>();

	public Boolean keyboardShown = null;
	public View rootView;
	public float density;
	public KeyboardListener listener;

	public KeyboardVisibilityListener(Activity activity, KeyboardListener listener) {
		this.listener = listener;
		// Takes the first child of the content frame, so the activity must set its content view
		// before this constructor runs.
		rootView = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
		density = activity.getResources().getDisplayMetrics().density;
	}

	@Override
	public void onGlobalLayout() {
		Rect r = new Rect();
		rootView.getWindowVisibleDisplayFrame(r);

		int heightDiff = rootView.getRootView().getHeight() - (r.bottom - r.top);
		// Converting to dp keeps the 200 threshold the same across screens. At density 3.0, a
		// 900px gap is 300dp and counts as shown, while a 150px gap is 50dp and does not.
		boolean isShown = heightDiff / density > 200;

		// keyboardShown starts as null, so the first layout pass always applies a state. Later
		// passes act only when the state changes.
		if (listener != null && (keyboardShown == null || isShown != keyboardShown)) {
			keyboardShown = isShown;
			// hide the checkout layout while the keyboard is shown
			LinearLayout bottomLayout = ((CheckoutActivity.KeyboardVisibilityHandler) listener).activity.bottomLayout;
			if (isShown) {
				bottomLayout.setVisibility(View.GONE);
			} else {
				bottomLayout.setVisibility(View.VISIBLE);
			}
		}
	}
	
	public interface KeyboardListener {
	}
}
