/*
 * Runs the QR scan activity end to end under Robolectric. A static result listener is registered,
 * camera permission is granted and the raw sound gets media info. Then the activity starts, its
 * preview surface callbacks are raised, and one frame built from qr.png is pushed through the
 * camera held by the camera manager. The main looper is idled until the listener receives the
 * decoded text. The camera is read only after the surface callbacks have run.
 */
package ctrip.android.baseqrcodelib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** Example of the QR scan screen: the camera (Robolectric's camera device) hands it a frame made from qr.png; the text comes back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QRScanExampleTest {

    @Test
    public void qrImageIsScannedToItsText() throws Exception {
        final List<String> results = new ArrayList<>();
        // The listener is static, so it is set before the activity exists.
        BaseQRScanActivity.setBaseQRScanResultInterface(results::add);
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Application app = RuntimeEnvironment.getApplication();
        // Gives the shadow media player a 100 ms duration and no preparation delay for the raw
        // sound, so the activity can load it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, android.net.Uri.parse("android.resource://"
                + app.getPackageName() + "/" + R.raw.common_voice_1)), new ShadowMediaPlayer.MediaInfo(100, 0));
        ActivityController<BaseQRScanActivity> controller = Robolectric.buildActivity(BaseQRScanActivity.class).setup();
        BaseQRScanActivity activity = controller.get();
        SurfaceView preview = activity.findViewById(R.id.preview_surfaceview);
        assertEquals(View.VISIBLE, preview.getVisibility());
        assertEquals(View.VISIBLE, activity.getViewfinderView().getVisibility());

        // The host's part: the preview surface comes up, then the camera delivers a frame (luminance of the image).
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            // The fake holder never creates a surface by itself, so each callback is told
            // directly.
            callback.surfaceCreated(preview.getHolder());
        }
        BufferedImage image = ImageIO.read(getClass().getResourceAsStream("qr.png"));
        int w = image.getWidth(), h = image.getHeight();
        // NV21 size: a w*h luminance plane followed by w*h/2 chroma bytes. The chroma bytes stay
        // 0, so a 200x200 image gives 60000 bytes.
        byte[] frame = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // getRGB packs ARGB, so the low byte is blue. For a black-and-white code it equals
                // the grey level the decoder reads as luminance.
                frame[y * w + x] = (byte) (image.getRGB(x, y) & 0xff);
            }
        }
        Camera camera = shadowPreviewCamera(preview);
        Camera.Parameters parameters = camera.getParameters();
        // Matches the preview size to the image, so the frame is read with the width and height it
        // was built with.
        parameters.setPreviewSize(w, h);
        camera.setParameters(parameters);
        ShadowCamera shadowCamera = shadowOf(camera);
        shadowCamera.invokePreviewCallback(frame);
        // Up to 100 rounds of 50 ms (about 5 s) of sleeping and idling the main looper, stopping
        // once a result arrives.
        for (int i = 0; i < 100 && results.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("scanned: " + results);
        assertEquals("QR example: ctrip.android.baseqrcodelib", results.get(0));
        controller.pause().stop().destroy();
    }

    /**
     * Reads the private camera field of the manager singleton for the preview's context.
     */
    private static Camera shadowPreviewCamera(SurfaceView preview) throws Exception {
        java.lang.reflect.Field field = ctrip.android.baseqrcodelib.camera.QRCameraManager.class.getDeclaredField("camera");
        field.setAccessible(true);
        return (Camera) field.get(ctrip.android.baseqrcodelib.camera.QRCameraManager.getInstance(preview.getContext()));
    }
}
