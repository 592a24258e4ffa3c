/*
 * Fetches an invite code from ApiClient on either of two paths. The String path reports to an
 * InviteCodeCallback. The QRCodeMsg path reports to an InviteCodeListener and reads the expiry
 * from the response. With autoRefresh on, a success starts a CountDownTimer that ticks once a
 * second. When the timer finishes, it re-requests on the QRCodeMsg path, so refresh requests
 * always go to the listener. Both paths share autoRefresh, countDownTimer and expireTime.
 */
package net.quanotec.app.yodoosaas.util;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.format.DateUtils;

import net.quanotec.app.yodoosaas.api.ApiClient;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.entity.QRCodeMsg;

public class InviteCodeGetter implements HttpRequest.ResultCallback<String> {

	private Context context;
	private boolean autoRefresh;
	private CountDownTimer countDownTimer;
	private InviteCodeCallback callback;
	private InviteCodeListener listener;
	/**
	 * Countdown length in milliseconds. It starts at one day and is replaced by the failure time
	 * of each QRCodeMsg received.
	 */
	private long expireTime = DateUtils.DAY_IN_MILLIS;
	
	public InviteCodeGetter(Context context) {
		this.context = context;
	}
	
	@Override
	public void onSuccess2(String code) {
		handleCode(code);
	}
	
	/**
	 * The timer is created only once here, so it keeps the expireTime in effect at that moment.
	 * Later successes cancel and restart that same timer.
	 */
	public void handleCode(String code) {
		if (autoRefresh) {
			if (countDownTimer == null) {
				countDownTimer = startCountDown();
			} else {
				countDownTimer.cancel();
			}
			countDownTimer.start();
		}
		if (callback != null) {
			callback.onCodeReceived(code);
		}
	}

	@Override
	public void onError2(int errorType, String errorMsg) {
		if (callback != null) {
			callback.onError(errorType);
		}
	}
	
	public void requestCode( InviteCodeCallback callback) {
		requestCode( 0, true, callback);
	}
	
	public void requestCode( int location, boolean autoRefresh, InviteCodeCallback callback) {
		this.callback = callback;
		this.autoRefresh = autoRefresh;
		ApiClient.getInstance(context).request(location, this);
	}

	
	public void requestCode(int location, InviteCodeListener listener){
		requestCode(0,location,true,listener);
	}
	
	public void requestCode(int type, int location, boolean autoRefresh, InviteCodeListener listener) {
		this.listener = listener;
		this.autoRefresh = autoRefresh;
		ApiClient.getInstance(context).request(type, location, qrCodeCallback);
	}
	
	/**
	 * Only stops the countdown, which ends auto-refresh; callbacks still fire if a response
	 * arrives.
	 */
	public void cancel() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
	}

	private CountDownTimer startCountDown() {
		// Reads expireTime when the timer is built. onFinish always re-requests with type 0 and
		// autoRefresh true, using the listener field even when the first request used the callback
		// path.
		countDownTimer = new CountDownTimer(expireTime, 1000) {
			@Override
			public void onFinish() {
				requestCode(0, listener);
			}

			@Override
			public void onTick(long millisUntilFinished) {
				if (listener != null) {
					listener.onTick(millisUntilFinished);
				}
			}
		};
		return countDownTimer;
	}
	
	HttpRequest.ResultCallback<QRCodeMsg> qrCodeCallback = new HttpRequest.ResultCallback<QRCodeMsg>() {

		@Override
		public void onSuccess2(QRCodeMsg t) {
			handleCodeMessage(t);
		}
		
		public void handleCodeMessage(QRCodeMsg qrCode) {
			if (qrCode != null) {
				// A null message keeps the previous expireTime, but the listener still receives
				// null.
				expireTime = qrCode.getFailureTime();
			}
			if (autoRefresh) {
				if (countDownTimer != null) {
					countDownTimer.cancel();
					countDownTimer = null;
				}
				// A new timer is built on every success, so an updated expireTime takes effect;
				// the old timer is cancelled first so two countdowns never overlap.
				countDownTimer = startCountDown();
				countDownTimer.cancel();
				countDownTimer.start();
			}
			if (listener != null) {
				listener.onSuccess(qrCode);
			}
		}

		@Override
		public void onError2(int errorCode, String errorDesc) {
			if (listener != null) {
				listener.onError(errorCode);
			}
		}
		
	};
	
	public static interface InviteCodeCallback {
		void onCodeReceived(String code);
		void onError(int errorType);
	}
	
	public static interface InviteCodeListener {
		void onError(int errorCode);
		void onSuccess(QRCodeMsg qrCode);
		void onTick(long millisUntilFinished);
	}

}
