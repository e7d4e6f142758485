// Stand-in for the permission-request library's request: checks the permissions with the
// platform and asks the user for the missing ones through a headless fragment.
// The title (b), flag (d) and message (e_4) are accepted; no dialog of its own is shown.
package j.a.f;

import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class a {

    public FragmentActivity a_4;
    public String b;
    public String[] c;
    public boolean d;
    public String e_4;
    public j.a.e.a f;

    public void a() {
        List<String> denied = new ArrayList<>();
        for (String permission : c) {
            if (ContextCompat.checkSelfPermission(a_4, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            f.b();
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.asked = denied.toArray(new String[0]);
        fragment.callback = f;
        a_4.getSupportFragmentManager().beginTransaction().add(fragment, null).commitNow();
        fragment.requestPermissions(fragment.asked, RequestFragment.REQUEST_CODE);
    }

    public static class RequestFragment extends Fragment {

        static final int REQUEST_CODE = 0x4A;

        String[] asked;
        j.a.e.a callback;

        public RequestFragment() {
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // An empty answer is a cancelled request, and counts as refused.
            String refused = permissions.length == 0 ? asked[0] : null;
            for (int i = 0; i < permissions.length && refused == null; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    refused = permissions[i];
                }
            }
            if (refused == null) {
                callback.b();
            } else {
                callback.a(refused);
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
