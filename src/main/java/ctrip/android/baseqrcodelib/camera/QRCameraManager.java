/*
 * One shared instance holds the open Camera. openDriver opens it and starts the preview,
 * requestPreviewFrame asks for single frames, and closeDriver stops and frees it. After
 * setCameraPermissionDeny, the other calls skip the camera until openDriver runs again.
 */
package ctrip.android.baseqrcodelib.camera;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/** The scan camera (android.hardware.Camera): preview on the surface, one-shot frames, flashlight. */
public class QRCameraManager {

    private static QRCameraManager instance;

    private Camera camera;
    private boolean permissionDeny;

    /**
     * The context is not used; the first call creates the shared instance.
     */
    public static QRCameraManager getInstance(Context context) {
        if (instance == null) {
            instance = new QRCameraManager();
        }
        return instance;
    }

    /** Opens the back camera and starts its preview on the holder; throws when the camera cannot be had. */
    public void openDriver(SurfaceHolder holder) throws IOException {
        permissionDeny = false;
        if (camera == null) {
            // Camera.open() opens the first back-facing camera and returns null when the device
            // has none.
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no camera");
            }
            // Turned 90 degrees so the preview fits a portrait screen.
            camera.setDisplayOrientation(90);
        }
        // Runs on every call, so a reopened screen can attach its new surface to a camera that is
        // already open.
        camera.setPreviewDisplay(holder);
        camera.startPreview();
    }

    /** The camera could not be opened (no permission): later calls leave it alone. */
    public void setCameraPermissionDeny() {
        permissionDeny = true;
        camera = null;
    }

    public void closeDriver(SurfaceView surfaceView, Activity activity) {
        if (camera != null && !permissionDeny) {
            // The pending one-shot callback is cleared before stopping, so no frame arrives for a
            // released camera.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
        }
        camera = null;
    }

    /** Asks the camera for its next preview frame. */
    public void requestPreviewFrame(Camera.PreviewCallback callback) {
        if (camera != null && !permissionDeny) {
            // One-shot: each call yields at most one frame, so the caller asks again for every
            // next frame.
            camera.setOneShotPreviewCallback(callback);
        }
    }

    public void enableFlashlight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public void disableFlashlight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    private void setFlashMode(String mode) {
        if (camera == null || permissionDeny) {
            return;
        }
        // Read-modify-write of the parameters; the flash mode is the only change.
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(mode);
        camera.setParameters(parameters);
    }
}
