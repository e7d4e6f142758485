/*
 * Wraps a Context for three small helpers: checking for a network, saving a string preference and
 * showing a short toast.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

public class CommonUtils {
	
	public Context context;

	public CommonUtils(Context context) {
		this.context = context;	
	}
	
	public synchronized boolean isNetworkAvailable() {
		ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
		// Any active network counts, even one still connecting, because the code only checks that
		// network info exists.
		if (activeNetwork != null) {
		    return true;
		} else {
			Log.d("", "No network available!");
			return false;
		}
	}
	
	public void savePreference(String strKey, String strVal) {
	    SharedPreferences.Editor defaultSharedPreferencesEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
	    defaultSharedPreferencesEditor.putString(strKey, strVal);
	    // apply updates the in-memory preferences at once and writes them to disk in the
	    // background, so readers in the same process see the value immediately.
	    defaultSharedPreferencesEditor.apply();
	}

	public void showToast(String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
