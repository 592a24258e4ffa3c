/*
 * Runs a camera scanning screen: the first resume checks camera permission, the preview surface is
 * shown, and once the surface exists the camera is opened through QRCameraManager and a
 * QRScanHandler is started to decode frames. Decoded text comes back through handleDecoded, which
 * plays a beep, notifies the inactivity timer and passes the text to a static result callback;
 * with no callback set, the activity finishes instead. The back button reports a null result to
 * that callback and clears it. The hasSurface flag is shared by the resume path, the permission
 * result and the surface callbacks, so the camera is opened only once a surface exists.
 */
package ctrip.android.baseqrcodelib;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import ctrip.android.baseqrcodelib.camera.QRCameraManager;
import ctrip.android.baseqrcodelib.decoding.InactivityTimer;
import ctrip.android.baseqrcodelib.decoding.QRScanHandler;
import ctrip.android.baseqrcodelib.widget.QRFinderView;
import ctrip.foundation.util.LogUtil;

import java.io.IOException;

public class BaseQRScanActivity extends Activity implements SurfaceHolder.Callback {

	public interface IBaseQRScanResultInterface {

		/**
		 * qr scan finished
		 * @param result
		 */
		void qrscanFinishedWithResult(String result);
	}

	private static final float BEEP_VOLUME = 1.0f;
	private static final int REQUEST_PERMISSION_CAMERA_CODE = 1;

	/**
	 * Static, so one callback is shared by every instance of this activity; it is set through
	 * setBaseQRScanResultInterface and cleared only by the back button.
	 */
	private static IBaseQRScanResultInterface scanResultInterface;

	private QRScanHandler handler;
	private QRFinderView qrfinderView;
	private Button backBtn;
	private CheckBox flashLightCkBox;
	private Context context;
	/**
	 * True between surfaceCreated and surfaceDestroyed; it decides whether prepareCamera runs at
	 * once or waits for surfaceCreated.
	 */
	private boolean hasSurface = false;
	private SurfaceView previewSurfaceView;
	private MediaPlayer mediaPlayer;
	private InactivityTimer inactivityTimer;
	/**
	 * Only the first resume checks permission; later resumes go straight to showPreview.
	 */
	private boolean isFirstIn = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_qrscan);
		context = this;
		inactivityTimer = new InactivityTimer(this);
		prepareBeepSound();
		hasSurface = false;
		previewSurfaceView = (SurfaceView) findViewById(R.id.preview_surfaceview);
		// Kept hidden until permission is settled; making it visible lets its surface be created,
		// which fires surfaceCreated.
		previewSurfaceView.setVisibility(View.GONE);
		qrfinderView = (QRFinderView) findViewById(R.id.qrfinder_view);

		backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// Reports a null result and clears the callback, so a later result cannot reach a
				// stale listener.
				if (scanResultInterface != null) {
					scanResultInterface.qrscanFinishedWithResult(null);
					scanResultInterface = null;
				}
				finish();
			}
		});


		flashLightCkBox = (CheckBox) findViewById(R.id.flashlight_ckbox);
		flashLightCkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				QRCameraManager cameraManager = QRCameraManager.getInstance(context);
				if(isChecked){
					cameraManager.enableFlashlight();
				}else{
					cameraManager.disableFlashlight();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		inactivityTimer.shutdown();
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isFirstIn){
			isFirstIn = false;
			// If permission is still being requested, showPreview is left to
			// onRequestPermissionsResult.
			if (checkCameraPermission()){
				showPreview();
			}
		}else{
			showPreview();
		}
	}

	private void showPreview(){
		previewSurfaceView.setVisibility(View.VISIBLE);
		SurfaceHolder surfaceHolder = previewSurfaceView.getHolder();
		// When the surface already exists the camera opens now; otherwise this activity registers
		// for surface callbacks and surfaceCreated opens it.
		if (hasSurface) {
			prepareCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(BaseQRScanActivity.this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
	}
	private boolean checkCameraPermission(){
		boolean isHavePermission = false;
		// Below Android M, permissions are granted at install time. On M and later, this returns
		// false while a request is pending.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			if (context != null && context.checkSelfPermission(Manifest.permission.CAMERA) !=
					PackageManager.PERMISSION_GRANTED){
				requestPermissions(new String[]{ Manifest.permission.CAMERA },REQUEST_PERMISSION_CAMERA_CODE);
				isHavePermission = false;
			}else {
				isHavePermission = true;
			}
		}else {
			isHavePermission = true;
		}
		return isHavePermission;
	}




	private void prepareCamera(SurfaceHolder surfaceHolder) {
		try {
			QRCameraManager.getInstance(context).openDriver(surfaceHolder);
		} catch (Exception e) {
			QRCameraManager.getInstance(context).setCameraPermissionDeny();
			Toast.makeText(context,"no permission",Toast.LENGTH_SHORT).show();
			return;
		}
		// Quits the previous handler before replacing it, so two handlers never drive the same
		// camera.
		if (handler != null) {
			handler.quitSynchronously();
		}
		handler = new QRScanHandler(this, null, null);
	}




	public void drawViewfinder() {
		qrfinderView.drawViewfinder();
	}

	public QRFinderView getViewfinderView() {
		return qrfinderView;
	}

	public Handler getHandler() {
		return handler;
	}
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Guards against opening the camera twice for the same surface.
		if (!hasSurface) {
			hasSurface = true;
			prepareCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
		// Unchecking fires the listener, which turns the flashlight off before the driver is
		// closed.
		flashLightCkBox.setChecked(false);
		// The handler is stopped before closeDriver, so it cannot act on a camera that is being
		// released.
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		try {
			QRCameraManager.getInstance(context).closeDriver(previewSurfaceView,this);
		} catch (Exception e) {
			LogUtil.e("QRCameraManager","surfaceDestroyed",e);
		}
	}



	public static void setBaseQRScanResultInterface(IBaseQRScanResultInterface scanResultInterface) {
		BaseQRScanActivity.scanResultInterface = scanResultInterface;
	}


	/**
	 * With a callback set, the result is only passed on and the activity is not finished here.
	 */
	private void handleScanResult(String result){
		if (scanResultInterface != null){
			scanResultInterface.qrscanFinishedWithResult(result);
		}else {
			this.finish();
		}
	}


	private void playBeepSoundAndVibrate() {
		if (mediaPlayer != null) {
			mediaPlayer.start();
		}
	}


	private void prepareBeepSound() {
		AudioManager audioService = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// The beep is prepared only in normal ringer mode; in silent or vibrate mode mediaPlayer
		// stays null and playBeepSoundAndVibrate does nothing.
		if (audioService.getRingerMode() == AudioManager.RINGER_MODE_NORMAL && mediaPlayer == null) {
			((Activity) context).setVolumeControlStream(AudioManager.STREAM_SYSTEM);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_SYSTEM);
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					// Rewinds after each play so the next start plays the sound from the
					// beginning.
					mp.seekTo(0);
				}
			});

			try {
				Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/"
										+ R.raw.common_voice_1);
				mediaPlayer.setDataSource(context, uri);
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				// A sound that fails to load leaves mediaPlayer null, which disables the beep.
				mediaPlayer = null;
			}
		}
	}

	public void handleDecoded(Result rawResult, Bitmap barcode) {
		playBeepSoundAndVibrate();
		inactivityTimer.onActivity();
		String result = rawResult.getText();
		BarcodeFormat barcodeFormat = rawResult.getBarcodeFormat();
		handleScanResult(result);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQUEST_PERMISSION_CAMERA_CODE){
			// The preview is shown whether or not permission was granted.
			previewSurfaceView.setVisibility(View.VISIBLE);
			// the result arrays are empty when the request was interrupted
			if (permissions.length > 0 && grantResults.length > 0
					&& Manifest.permission.CAMERA.equals(permissions[0]) && grantResults[0] == PackageManager.PERMISSION_GRANTED){
				SurfaceHolder surfaceHolder = previewSurfaceView.getHolder();
				if (hasSurface) {
					prepareCamera(surfaceHolder);
				} else {
					surfaceHolder.addCallback(BaseQRScanActivity.this);
					surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
				}
			}else {
				// Denial still calls prepareCamera; if opening the camera throws, its catch branch
				// records the denial and shows the toast.
				prepareCamera(previewSurfaceView.getHolder());
			}
		}
	}
}
