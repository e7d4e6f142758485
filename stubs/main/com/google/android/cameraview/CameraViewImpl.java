// Stand-in for the device camera behind CameraView: there is no hardware; while started,
// taking a picture reports focus locked and hands over a blank fixed-size frame.
package com.google.android.cameraview;

import android.graphics.Bitmap;
import android.graphics.Color;

public class CameraViewImpl {

    public interface OnPictureTakenListener {
        void onPictureTaken(Bitmap bitmap, int rotationDegrees);
    }

    public interface OnFocusLockedListener {
        void onFocusLocked();
    }

    public interface OnTurnCameraFailListener {
    }

    public interface OnCameraErrorListener {
    }

    OnPictureTakenListener pictureTakenListener;
    OnFocusLockedListener focusLockedListener;
    private boolean started;

    void start() {
        started = true;
    }

    void stop() {
        started = false;
    }

    void takePicture() {
        if (!started) {
            return;
        }
        if (focusLockedListener != null) {
            focusLockedListener.onFocusLocked();
        }
        if (pictureTakenListener != null) {
            Bitmap frame = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.GRAY);
            pictureTakenListener.onPictureTaken(frame, 90);
        }
    }
}
