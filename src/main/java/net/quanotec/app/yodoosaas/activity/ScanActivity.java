/*
 * Runs a QR-code scanner screen that decodes either the live camera preview or a picture picked
 * from the gallery, and hands the decoded text back to the caller. The camera opens only when a
 * preview surface exists and camera permission is granted. onResume, surfaceCreated and
 * onRequestPermissionsResult all lead into initCamera, and hasSurface records whether the surface
 * is already there. After the camera opens, a CaptureActivityHandler is created for live decoding.
 * A gallery image is decoded on a worker thread and posted to resultHandler on the main thread.
 * Both routes end in finishWithResult, which beeps, vibrates, stores the text under "result" and
 * finishes.
 */
package net.quanotec.app.yodoosaas.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.mining.app.zxing.camera.CameraManager;
import com.mining.app.zxing.decoding.CaptureActivityHandler;
import com.mining.app.zxing.decoding.InactivityTimer;
import com.mining.app.zxing.decoding.BitmapPathSource;
import com.mining.app.zxing.view.ViewfinderView;
import com.yodoo.crec.android.R;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import net.quanotec.app.yodoosaas.util.AppUtils2;
import net.quanotec.app.yodoosaas.util.CameraFlash;
import net.quanotec.app.yodoosaas.util.FileUtils2;
import net.quanotec.app.yodoosaas.util.PreferenceHelper;
import net.quanotec.app.yodoosaas.util.SoundPlayer;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.util.ViewInjector;

/**
 * 扫描二维码
 */
public class ScanActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener {

    /**
     * Created in initCamera once the camera is open and discarded in onPause, so getHandler
     * returns null whenever the camera is closed.
     */
    private CaptureActivityHandler captureHandler;

    /**
     * True between surfaceCreated and surfaceDestroyed; lets onResume and the permission callback
     * open the camera at once instead of waiting for another surfaceCreated call.
     */
    private boolean hasSurface;

    /**
     * Created in initView, told about each finished scan in finishWithResult and shut down in
     * onDestroy.
     */
    private InactivityTimer inactivityTimer;

    private ViewfinderView viewfinderView;

    /**
     * Set to true on every onResume and checked in playBeepAndVibrate.
     */
    private boolean vibrateEnabled;

    /**
     * Reset to null on each resume and passed, with characterSet, to the CaptureActivityHandler
     * constructor; nothing here gives either one another value.
     */
    private Vector<BarcodeFormat> decodeFormats;

    private String characterSet;

    /**
     * Cached in onResume so onRequestPermissionsResult can open the camera later; it stays null if
     * the layout has no preview view.
     */
    private SurfaceHolder surfaceHolder;

    private LinearLayout invoiceBottomLayout;
    private LinearLayout scanFirstLayout;

    private TextView inputInvoiceMsgView;
    private TextView inputInvoiceWechatView;

    @ViewInject(R.id.ib_light)
    private ImageButton lightButton;

    @ViewInject(R.id.ib_picture)
    private ImageButton pictureButton;

    /**
     * Torch state flipped by toggleLight; it starts false and is flipped before the camera call,
     * so it changes even when that call throws.
     */
    private boolean flashOn;

    @ViewInject(R.id.rl_title_bar)
    private View titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake while this window is shown, so the preview does not go dark
        // during a scan.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_scan);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Initialises CameraManager before onResume, initCamera, onPause or toggleLight call
        // CameraManager.get().
        CameraManager.init(getApplication());
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        invoiceBottomLayout = (LinearLayout) findViewById(R.id.lay_invoice_buttom);
        inputInvoiceMsgView = (TextView) findViewById(R.id.btn_input_invoice_msg);
        inputInvoiceWechatView = (TextView) findViewById(R.id.btn_input_invoice_wechat);
        scanFirstLayout = (LinearLayout) findViewById(R.id.lay_scan_invoice_first);
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);

        // With a translucent status bar the layout is drawn under it, so the title bar and
        // viewfinder get a top margin equal to the status bar height to stay below it.
        if (AppUtils2.isTranslucentStatusSupported()) {
            // 支持沉浸式
            Window window = getWindow();
            View decorView = window.getDecorView();
            int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(flags);

            window.setStatusBarColor(getResources().getColor(
                    R.color.viewfinder_mask));

            RelativeLayout.LayoutParams titleBarParams = (RelativeLayout.LayoutParams) titleBar
                    .getLayoutParams();
            titleBarParams.topMargin = AppUtils2.getStatusBarHeight(this);
            titleBar.setLayoutParams(titleBarParams);

            RelativeLayout.LayoutParams viewfinderParams = (RelativeLayout.LayoutParams) viewfinderView
                    .getLayoutParams();
            viewfinderParams.topMargin = AppUtils2.getStatusBarHeight(this);
            viewfinderView.setLayoutParams(viewfinderParams);
        }

        // The "input_invoice_msg" extra turns on invoice mode, which shows the bottom bar with the
        // manual-entry button. The first-time hint also shows in that mode, until its OK button
        // has stored the "scan_invoice_first" preference.
        boolean isInputInvoiceMsg = getIntent().getBooleanExtra("input_invoice_msg", false);
        invoiceBottomLayout.setVisibility(isInputInvoiceMsg ? View.VISIBLE
                : View.GONE);
        boolean scanFirst = PreferenceHelper.getInstance(currentActivity).getBoolean(
                "scan_invoice_first", false);
        scanFirstLayout.setVisibility(isInputInvoiceMsg && !scanFirst ? View.VISIBLE
                : View.GONE);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setTitle(R.string.title_scan);
        // The same extra picks which prompt text the viewfinder draws.
        boolean isInputInvoiceMsg = getIntent().getBooleanExtra("input_invoice_msg", false);
        viewfinderView.setText(isInputInvoiceMsg ? R.string.lable_scan_invoice_text
                : R.string.lable_scan_text);
        viewfinderView.setRate(1f);

        ViewInjector.inject(lightButton);
        ViewInjector.inject(pictureButton);

        // The layout has its own title bar, so the action bar is hidden when one exists.
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.hide();
        }
    }

    @Override
    public void onClick(View v) {
        // Handles the invoice-mode buttons, the torch toggle and the gallery picker; any other id
        // does nothing.
        switch (v.getId()) {
            case R.id.btn_input_invoice_msg:
                // Returns RESULT_OK with input_invoice_msg set to true and no "result" text, so
                // the caller receives the manual-entry choice instead of a scan.
                Intent intent0 = new Intent();
                Bundle bundle = new Bundle();
                bundle.putBoolean("input_invoice_msg", true);
                intent0.putExtras(bundle);
                setResult(RESULT_OK, intent0);
                finish();
                break;
            case R.id.tv_activity_scan_ok:
                // Storing the flag keeps the hint hidden on later launches, because initView reads
                // it.
                PreferenceHelper.getInstance(currentActivity).putBoolean(
                        "scan_invoice_first", true);
                scanFirstLayout.setVisibility(View.GONE);
                break;
            case R.id.ib_light:
                toggleLight(v);
                break;
            case R.id.ib_picture:
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        "image/*");
                // Request code 4095 is also used for the camera permission; onActivityResult and
                // onRequestPermissionsResult each handle it only in their own callback.
                startActivityForResult(intent, 4095);
                break;

            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        // Without the preview view there is no surface to attach to, so the camera is not opened.
        if (surfaceView == null) {
            return;
        }
        surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            // activity在paused时但不会stopped,因此surface仍旧存在；
            // surfaceCreated()不会调用，因此在这里初始化camera
            initCamera(surfaceHolder);
        } else {
            // 重置callback，等待surfaceCreated()来初始化camera
            surfaceHolder.addCallback(this);
            // SURFACE_TYPE_PUSH_BUFFERS is the surface type the camera preview needs on old
            // Android versions; newer versions set it themselves and ignore this call.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        // Nothing in this class assigns other values, so each CaptureActivityHandler gets null for
        // both.
        decodeFormats = null;
        characterSet = null;

        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        audioService.getRingerMode();
        // Vibration is switched on each time the screen resumes.
        vibrateEnabled = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping the handler before the camera closes, and nulling it, makes the next initCamera
        // build a fresh handler.
        if (captureHandler != null) {
            captureHandler.quit();
            captureHandler = null;
        }
        CameraManager.get().closeCamera();
    }

    @Override
    protected void onDestroy() {
        // Stops the inactivity timer before the activity is torn down.
        inactivityTimer.shutdown();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request 4095, which initCamera passes to the camera permission check, is handled
        // here. When the permission is granted, the camera opens the same way onResume does. When
        // it is denied, a toast is shown and the screen closes, because scanning needs the camera.
        if (requestCode == 4095) {
            if (AppUtils2.isAllGranted(grantResults)) {
                // Null when onResume found no preview view, so there is nothing to open the camera
                // on.
                if (surfaceHolder == null) {
                    return;
                }
                if (hasSurface) {
                    initCamera(surfaceHolder);
                } else {
                    surfaceHolder.addCallback(this);
                    surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
                }
            } else {
                showToast(R.string.sign_toast_please_start_pic);
                finish();
            }
        }
    }

    /**
     * Public entry that receives a decoded Result; the bitmap is ignored and only the text goes to
     * finishWithResult.
     */
    public void handleDecode(Result rawResult, Bitmap barcode) {
        finishWithResult(rawResult.getText());
    }

    /**
     * Opens the camera on the given surface, then creates the decode handler. If checkPermissions
     * returns false it returns without opening, and onRequestPermissionsResult retries with code
     * 4095. An IOException leaves the screen open with no camera. A RuntimeException shows the
     * permission toast and finishes.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            if (!AppUtils2.checkPermissions(this, 4095, new String[]{Manifest.permission.CAMERA})) {
                return;
            }
            CameraManager.get().openCamera(surfaceHolder);
        } catch (IOException ioe) {
            return;
        } catch (RuntimeException e) {
            showToast(getString(R.string.sign_toast_please_start_pic));
            finish();
            return;
        }
        // The null check keeps a single handler across repeated calls; onPause clears it so the
        // next call makes a new one.
        if (captureHandler == null) {
            captureHandler = new CaptureActivityHandler(this, decodeFormats,
                    characterSet);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The guard opens the camera only on the first creation after the surface was gone.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag makes the next onResume register the callback again and wait for
        // surfaceCreated.
        hasSurface = false;

    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    /**
     * Returns null before initCamera has run and after onPause.
     */
    public Handler getHandler() {
        return captureHandler;
    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Decodes a gallery image picked with request 4095. The Uri becomes a file path, and
        // decodeFile runs on a new thread so that loading and scanning the image stay off the UI
        // thread. The outcome is posted to resultHandler as message 300 with the text, or 303 on
        // failure.
        logDebug("requestCode==" + requestCode);
        super.onActivityResult(requestCode, resultCode, data);
        // 照片的原始资源地址
        if (resultCode == Activity.RESULT_OK && requestCode == 4095) {
            if (data == null) {
                return;
            }
            Uri mImageUri = data.getData();
            String path = FileUtils2.PathResolver.getPath(currentActivity, mImageUri);
            // The final copy lets the anonymous Runnable capture the path.
            final String finalPath = path;
            new Thread(new Runnable() {

                @Override
                public void run() {
                    Result result = decodeFile(finalPath);
                    if (result != null) {
                        Message msg = resultHandler.obtainMessage();
                        msg.what = 300;
                        msg.obj = result.getText();
                        resultHandler.sendMessage(msg);
                    } else {
                        Message message = resultHandler.obtainMessage();
                        message.what = 303;
                        message.obj = "Scan failed!";
                        resultHandler.sendMessage(message);
                    }
                }
            }).start();

        }
    }

    /**
     * Plays the bundled beep asset and, when vibrateEnabled is true, vibrates for 200 ms.
     */
    private void playBeepAndVibrate() {
        SoundPlayer.play(this, "sound/beep.ogg");
        if (vibrateEnabled) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(200L);
        }
    }

    /**
     * 查询二维码图片
     */
    public Result decodeFile(String path) {
        // Returns null for a null or empty path and also when reading or decoding throws, since
        // every exception is caught and only printed; the caller treats null as a failed scan.
        if (TextUtils.isEmpty(path))
            return null;

        Result result = null;
        Map<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
        hints.put(DecodeHintType.CHARACTER_SET, "UTF8"); // 设置二维码内容的编码

        try {
            BitmapPathSource mSource = new BitmapPathSource(path);
            //图像数据转换，使用了混合模式
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(mSource));
            // Only QR codes are read from a picture; other barcode formats in the image are not
            // detected.
            QRCodeReader qrReader = new QRCodeReader();
            result = qrReader.decode(bitmap, hints);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * Shared exit for camera and gallery scans that always beeps and finishes. Null or empty text
     * shows a failure toast and sets no result, so the caller gets the default RESULT_CANCELED.
     * Otherwise it returns RESULT_OK with the text under "result".
     */
    private void finishWithResult(String text) {
        inactivityTimer.onActivity();
        playBeepAndVibrate();
        if (TextUtils.isEmpty(text)) {
            showToast(R.string.toast_scan_failure);
        } else {
            Intent resultIntent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("result", text);
            resultIntent.putExtras(bundle);
            setResult(RESULT_OK, resultIntent);
        }
        finish();
    }

    /**
     * Built in a field initialiser on the main thread, so messages sent from the decode thread are
     * handled on the UI thread. Message 300 carries the decoded text and finishes the screen.
     * Message 303 only shows a toast, so the user stays on the scanner. Returning false also lets
     * the Handler's own handleMessage run, and that does nothing here.
     */
    private Handler resultHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 300:
                    finishWithResult((String) msg.obj);
                    break;
                case 303:
                    showToast(R.string.toast_scan_failure);
                    break;
            }
            return false;
        }
    });

    /**
     * Flips flashOn, switches the torch through CameraFlash and calls refreshCamera. Any exception
     * is printed and swallowed, and the button's selected state still follows flashOn.
     */
    private void toggleLight(View view) {
        Camera camera = CameraManager.get().getCamera();
        try {
            flashOn = !flashOn;
            if (flashOn) {
                CameraFlash.turnOn(camera);
            } else {
                CameraFlash.turnOff(camera);
            }
            CameraManager.get().refreshCamera();
        } catch (Exception e) {
            e.printStackTrace();
        }
        view.setSelected(flashOn);
    }

}
