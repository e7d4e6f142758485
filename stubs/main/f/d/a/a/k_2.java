// Stand-in for the device camera behind CameraView: there is no hardware; while started,
// taking a picture reports focus locked and hands over a blank fixed-size frame.
package f.d.a.a;

import android.graphics.Bitmap;
import android.graphics.Color;

public class k_2 {

    public interface f_2 {
        void a(Bitmap bitmap, int rotationDegrees);
    }

    public interface c_2 {
        void a();
    }

    public interface g_2 {
    }

    public interface b_2 {
    }

    public f_2 pictureTakenListener;
    public c_2 focusLockedListener;
    private boolean started;

    public void start() {
        started = true;
    }

    public void q() {
        started = false;
    }

    public void r() {
        if (!started) {
            return;
        }
        if (focusLockedListener != null) {
            focusLockedListener.a();
        }
        if (pictureTakenListener != null) {
            Bitmap frame = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.GRAY);
            pictureTakenListener.a(frame, 90);
        }
    }
}
