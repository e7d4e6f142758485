// Stand-in for the device camera view: an empty view whose camera is the hardware-free
// stand-in CameraViewImpl.
package com.google.android.cameraview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CameraView extends FrameLayout {

    /**
     * Created directly with no preview surface, unlike the cameraview library, which picks a
     * Camera1 or Camera2 implementation by API level and attaches a preview, so no device camera
     * is used.
     */
    private final CameraViewImpl impl = new CameraViewImpl();

    public CameraView(Context context) {
        super(context);
    }

    /**
     * attrs only reach FrameLayout in this stub, whereas the library's view also reads its styled
     * attributes such as facing and aspect ratio.
     */
    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        impl.start();
    }

    public void stop() {
        impl.stop();
    }

    public void takePicture() {
        impl.takePicture();
    }

    public void setOnPictureTakenListener(CameraViewImpl.OnPictureTakenListener listener) {
        impl.pictureTakenListener = listener;
    }

    public void setOnFocusLockedListener(CameraViewImpl.OnFocusLockedListener listener) {
        impl.focusLockedListener = listener;
    }

    // The stand-in camera never fails, so these two listeners are never called.
    public void setOnTurnCameraFailListener(CameraViewImpl.OnTurnCameraFailListener listener) {
    }

    public void setOnCameraErrorListener(CameraViewImpl.OnCameraErrorListener listener) {
    }
}
