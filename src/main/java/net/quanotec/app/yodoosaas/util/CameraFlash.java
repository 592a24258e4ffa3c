/*
 * Turns the camera flash into a steady torch or switches it off. Each call changes the mode only
 * when the camera reports that it supports it.
 */
package net.quanotec.app.yodoosaas.util;

import android.hardware.Camera;

import java.util.List;

/**
 * Switches the camera's torch on and off.
 */
public class CameraFlash {

    public static void turnOn(Camera camera) {
        setFlashMode(camera, Camera.Parameters.FLASH_MODE_TORCH);
    }

    public static void turnOff(Camera camera) {
        setFlashMode(camera, Camera.Parameters.FLASH_MODE_OFF);
    }

    /**
     * A null camera, or one without flash, where getSupportedFlashModes returns null, is left
     * untouched and no error is raised. Parameters are only written back when the requested mode
     * is listed.
     */
    private static void setFlashMode(Camera camera, String mode) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> modes = parameters.getSupportedFlashModes();
        if (modes != null && modes.contains(mode)) {
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }
}
