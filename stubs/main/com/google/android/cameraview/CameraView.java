// Stand-in for the device camera view: an empty view whose camera (field a_4) is the
// hardware-free stand-in f.d.a.a.k_2.
package com.google.android.cameraview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import f.d.a.a.k_2;

public class CameraView extends FrameLayout {

    public final k_2 a_4 = new k_2();

    public CameraView(Context context) {
        super(context);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void b() {
        a_4.start();
    }

    public void setOnPictureTakenListener(k_2.f_2 listener) {
        a_4.pictureTakenListener = listener;
    }

    public void setOnFocusLockedListener(k_2.c_2 listener) {
        a_4.focusLockedListener = listener;
    }

    // The stand-in camera never fails, so these two listeners are never called.
    public void setOnTurnCameraFailListener(k_2.g_2 listener) {
    }

    public void setOnCameraErrorListener(k_2.b_2 listener) {
    }
}
