/*
 * Two threads share the work. The main thread owns this handler and the running flag: it asks the
 * camera for one frame, and the camera callback hands the bytes to decodeThread. The decode result
 * comes back as a message; a miss asks for the next frame, while a hit stops the loop and calls
 * the activity once. quitSynchronously ends the loop and the thread.
 */
package ctrip.android.baseqrcodelib.decoding;

import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import ctrip.android.baseqrcodelib.BaseQRScanActivity;
import ctrip.android.baseqrcodelib.R;
import ctrip.android.baseqrcodelib.camera.QRCameraManager;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

/** The scan loop: takes one preview frame at a time, decodes it with zxing on a worker thread, and hands the first code to the activity. */
public class QRScanHandler extends Handler implements Camera.PreviewCallback {

    private final BaseQRScanActivity activity;
    /**
     * One reader is reused for every frame; after the constructor only decodeThread touches it, so
     * it needs no lock.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private final HandlerThread decodeThread = new HandlerThread("QRDecode");
    private final Handler decodeHandler;
    /**
     * Read and written on the main thread only; once it is false, no frame is requested and no
     * message is acted on.
     */
    private boolean running = true;

    /** formats / characterSet: null for every format and the default charset. */
    public QRScanHandler(BaseQRScanActivity activity, Collection<BarcodeFormat> formats, String characterSet) {
        super(Looper.getMainLooper());
        this.activity = activity;
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        if (formats != null && !formats.isEmpty()) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        }
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        // Set once; decodeWithState reuses these hints for each frame.
        reader.setHints(hints);
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
        activity.drawViewfinder();
        // Starts the loop; later frames are requested only after a failed decode.
        requestFrame();
    }

    private void requestFrame() {
        if (running) {
            QRCameraManager.getInstance(activity).requestPreviewFrame(this);
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        // The size is read here, on the camera's callback thread, before the bytes move to the
        // decode thread.
        final Camera.Size size = camera.getParameters().getPreviewSize();
        decodeHandler.post(new Runnable() {
            @Override
            public void run() {
                Result result = null;
                try {
                    // Only the first width*height bytes, the luminance plane of the default NV21
                    // preview format, are read, and the whole frame is searched, not just the
                    // viewfinder square.
                    result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
                            new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
                                    size.width, size.height, false))));
                } catch (Exception e) {
                    // no code in this frame
                } finally {
                    // Clears the reader's state after each frame, found or not.
                    reader.reset();
                }
                if (result != null) {
                    // Posted back to this handler, so the result is handled on the main thread.
                    obtainMessage(R.id.decode_succeeded, result).sendToTarget();
                } else {
                    obtainMessage(R.id.decode_failed).sendToTarget();
                }
            }
        });
    }

    @Override
    public void handleMessage(Message message) {
        if (!running) {
            return;
        }
        if (message.what == R.id.decode_succeeded) {
            // Cleared first so a later message cannot deliver a second result.
            running = false;
            activity.handleDecoded((Result) message.obj, null);
        } else if (message.what == R.id.decode_failed) {
            requestFrame();
        }
    }

    public void quitSynchronously() {
        running = false;
        decodeThread.quit();
        try {
            // Waits at most 500 ms for a decode in progress; the interrupt flag is restored if the
            // wait is cut short.
            decodeThread.join(500);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Drops results already queued, so none reach the activity after quitting.
        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.decode_failed);
    }
}
