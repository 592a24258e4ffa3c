// Stand-in for the scanner's capture handler (library not served): takes preview frames from the
// camera one at a time, decodes them with zxing's MultiFormatReader on a worker thread, and hands
// the first code found to ScanActivity.handleDecode.
package com.mining.app.zxing.decoding;

import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.mining.app.zxing.camera.CameraManager;

import net.quanotec.app.yodoosaas.activity.ScanActivity;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

public final class CaptureActivityHandler extends Handler implements Camera.PreviewCallback {
    private final ScanActivity activity;
    private final MultiFormatReader reader = new MultiFormatReader();
    private final HandlerThread decodeThread = new HandlerThread("decode");
    private final Handler decodeHandler;
    private boolean running = true;

    public CaptureActivityHandler(ScanActivity activity, Vector<BarcodeFormat> formats, String characterSet) {
        this.activity = activity;
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        if (formats != null && !formats.isEmpty()) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        }
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        reader.setHints(hints);
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
        activity.drawViewfinder();
        requestFrame();
    }

    private void requestFrame() {
        Camera camera = CameraManager.get().getCamera();
        if (running && camera != null) {
            camera.setOneShotPreviewCallback(this);
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        final Camera.Size size = camera.getParameters().getPreviewSize();
        decodeHandler.post(new Runnable() {
            @Override
            public void run() {
                Result result = null;
                try {
                    result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
                            new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
                                    size.width, size.height, false))));
                } catch (Exception e) {
                    // no code in this frame
                } finally {
                    reader.reset();
                }
                obtainMessage(0, result).sendToTarget();
            }
        });
    }

    @Override
    public void handleMessage(Message msg) {
        if (!running) {
            return;
        }
        if (msg.obj != null) {
            running = false;
            // The bitmap argument is always null here, where the scanner library's handler passes
            // a picture of the decoded frame.
            activity.handleDecode((Result) msg.obj, null);
        } else {
            requestFrame();
        }
    }

    public void quit() {
        running = false;
        decodeThread.quit();
        removeCallbacksAndMessages(null);
    }
}
