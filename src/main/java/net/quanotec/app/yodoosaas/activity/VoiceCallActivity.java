/*
 * Runs one voice call screen, either dialing out or ringing for an incoming call, and fills in the
 * fields it shares with CallActivity (soundPool, ringtone, audioManager, callStatus,
 * callDuration). initView binds the views, initData chooses the outgoing or incoming path from the
 * intent and starts the ring, and initListener sends every button to onClick. The call state
 * listener registered in initData gets its callbacks from the call library and posts each UI
 * change back with runOnUiThread. The answered and hungUp flags, set by the buttons, decide which
 * text and CallStatus the disconnect branch picks before the screen closes itself.
 */
package net.quanotec.app.yodoosaas.activity;

import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chat.EMCallStateChangeListener;
import com.easemob.chat.EMChatManager;
import com.easemob.exceptions.EMServiceNotReadyException;
import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.controller.UserController;

public class VoiceCallActivity extends CallActivity implements View.OnClickListener {

	private LinearLayout voiceControlLayout;// 语音通话时底部控制父布局
	private ImageView muteIcon;
	private ImageView handsfreeIcon;
	/**
	 * Tracks the speaker toggle. onClick flips it, and ACCEPTED reroutes audio only while it is
	 * false, so a speaker chosen before the answer is kept.
	 */
	private boolean handsfreeOn;
	private boolean muted;

	/**
	 * Stream id returned by playRingSound. It stays 0 until the delayed runnable in initData has
	 * run.
	 */
	private int ringStreamId;// 去电铃声的ID

	private TextView nickView;// 被通话方的昵称
	private TextView durationView; // 显示通话时间
	private Chronometer callTimer; // 显示通话时间
	private TextView stateText;

	private LinearLayout comingCallLayout;// 有来电时顶部布局
	private Button refuseButton;
	private Button answerButton;
	private Button hangupButton;
	/**
	 * Set only after answerCall returns without error on an incoming call. The disconnect branch
	 * reads it to tell a normal end from an unanswered call.
	 */
	private boolean answered;
	/**
	 * Assigned only on the outgoing path, so on an incoming call CONNECTING sets a null text.
	 */
	String connectingText;
	/**
	 * Set when this side presses hang-up, so the disconnect branch keeps the "hanging up" text
	 * instead of saying the other side hung up.
	 */
	private boolean hungUp = false;

	/**
	 * Created with the activity on the main thread, so the delayed ring and the delayed finish
	 * both run on the UI thread.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A recreated instance closes at once and skips setContentView, because nothing here
		// restores a call from the bundle.
		if (savedInstanceState != null) {
			finish();
			return;
		}
		setContentView(R.layout.activity_voice_call);
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		// Marks the call screen as showing. onDestroy clears the flag again.
		UserController.getInstance().inCallScreen = true;
		comingCallLayout = (LinearLayout) findViewById(R.id.ll_coming_call);
		refuseButton = (Button) findViewById(R.id.btn_refuse_call);
		answerButton = (Button) findViewById(R.id.btn_answer_call);
		hangupButton = (Button) findViewById(R.id.btn_hangup_call);
		muteIcon = (ImageView) findViewById(R.id.iv_mute);
		handsfreeIcon = (ImageView) findViewById(R.id.iv_handsfree);
		stateText = (TextView) findViewById(R.id.tv_call_state);
		nickView = (TextView) findViewById(R.id.tv_nick);
		durationView = (TextView) findViewById(R.id.tv_calling_duration);
		callTimer = (Chronometer) findViewById(R.id.chronometer);
		voiceControlLayout = (LinearLayout) findViewById(R.id.ll_voice_control);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// 设置状态栏背景色
		getTitleBar().setBackgroundColor(Color.TRANSPARENT);
		// Lets the call screen turn the display on, show above the lock screen and stay lit for
		// the whole call.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		// The listener is registered before makeVoiceCall runs, so state changes caused by dialing
		// reach it.
		registerCallListener();
		callId = java.util.UUID.randomUUID().toString();
		username = getIntent().getStringExtra("username");
		isComingCall = getIntent().getBooleanExtra("isComingCall", false);
		nickView.setText(username);
		if (!isComingCall) {
			// One stream on the ring channel is enough, because only the outgoing tone plays
			// through it.
			soundPool = new SoundPool(1, AudioManager.STREAM_RING, 0);
			soundId = soundPool.load(this, R.raw.gc, 1);// 加载去电铃声
			comingCallLayout.setVisibility(View.INVISIBLE);
			hangupButton.setVisibility(View.VISIBLE);
			connectingText = getResources().getString(
					R.string.Are_connected_to_each_other);
			stateText.setText(connectingText);
			// playRingSound runs 300 ms later on the handler. Its stream id is kept so that
			// ACCEPTED and hang-up can stop the tone.
			handler.postDelayed(new Runnable() {
				public void run() {
					ringStreamId = playRingSound();
				}
			}, 300);
			try {
				// 拨打VOIP电话
				EMChatManager.getInstance().makeVoiceCall(username);
			} catch (EMServiceNotReadyException e1) {
				// If the service is not ready, no call is placed and the error text is shown on
				// the UI thread.
				e1.printStackTrace();
				String notConnectedText = getResources().getString(
						R.string.Is_not_yet_connected_to_the_server);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showErrorMessage(notConnectedText);
					}
				});
			}
		} else { // 有电话进来
			// Incoming path. The mute and speaker controls stay hidden until answer, and the
			// default system ringtone plays through the speaker on the system stream.
			voiceControlLayout.setVisibility(View.INVISIBLE);
			Uri ringUri = Uri.parse("android.resource://" + getPackageName()
					+ "/2131558401");
			ringUri = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
			audioManager.setMode(AudioManager.MODE_RINGTONE);
			audioManager.setSpeakerphoneOn(true);
			ringtone = RingtoneManager.getRingtone(this, ringUri);
			ringtone.setStreamType(AudioManager.STREAM_SYSTEM);
			ringtone.play();
		}
		// Both paths start with the speaker icon off and the route set by updateAudioRoute, which
		// matches handsfreeOn being false.
		handsfreeIcon.setImageResource(R.drawable.icon_speaker_normal);
		updateAudioRoute();
		handsfreeOn = false;
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		refuseButton.setOnClickListener(this);
		answerButton.setOnClickListener(this);
		hangupButton.setOnClickListener(this);
		muteIcon.setOnClickListener(this);
		handsfreeIcon.setOnClickListener(this);
	}

	/**
	 * call state listener
	 */
	void registerCallListener() {
		// Only CONNECTING, CONNECTED, ACCEPTED and DISCONNNECTED change the screen; every other
		// state is ignored.
		callStateListener = new EMCallStateChangeListener() {

			@Override
			public void onCallStateChanged(CallState callState, CallError error) {
				switch (callState) {
				case CONNECTING: // 正在连接对方
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							stateText.setText(connectingText);
						}
					});
					break;
				case CONNECTED: // 双方已经建立连接
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							stateText.setText(getResources().getString(
									R.string.have_connected_with));
						}
					});
					break;

				// On accept, the outgoing tone stops and direct or relay mode is shown. The timer
				// starts from now, and the normal route is restored unless hands-free is on.
				case ACCEPTED: // 电话接通成功
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								// soundPool is null on incoming calls. Any error while stopping
								// the tone is swallowed so the rest of the accept still runs.
								if (soundPool != null)
									soundPool.stop(ringStreamId);// 去电铃声停掉
							} catch (Exception e) {
							}
							if (!handsfreeOn)
								updateAudioRoute();
							// 电话接通成功,显示这样已点对点方式或者中转方式
							TextView tv = (TextView) findViewById(R.id.tv_is_p2p);
							tv.setText(EMChatManager.getInstance()
									.isDirectCall() ? R.string.direct_call
									: R.string.relay_call);
							callTimer.setVisibility(View.VISIBLE);
							// The base is set to now, so the chronometer counts from acceptance;
							// 65 s later it reads 01:05.
							callTimer.setBase(SystemClock.elapsedRealtime());
							// duration start
							callTimer.start();
							stateText.setText(getResources().getString(
									R.string.In_the_call));
							// The disconnect branch checks this NORMAL to tell a finished outgoing
							// call from a cancelled one.
							callStatus = CallStatus.NORMAL;
						}
					});
					break;

				case DISCONNNECTED: // 通话结束
					runOnUiThread(new Runnable() {

						// After 200 ms it releases the call, starts an 800 ms fade on the root
						// layout and calls finish right after starting the fade.
						private void finishDelayed() {
							handler.postDelayed(new Runnable() {

								@Override
								public void run() {
									releaseCall(0);

									// finish this activity with an animation
									AlphaAnimation animation = new AlphaAnimation(
											1.0f, 0.0f);
									animation.setDuration(800);
									VoiceCallActivity.this.findViewById(
											R.id.root_layout).startAnimation(
											animation);
									finish();
								}
							}, 200);
						}

						@Override
						public void run() {
							// The timer stops first so callDuration keeps the last displayed time,
							// for example 03:27.
							callTimer.stop();
							callDuration = callTimer.getText().toString();
							String refusedText = getResources().getString(
									R.string.The_other_party_refused_to_accept);
							String connectionFailedText = getResources().getString(
									R.string.Connection_failure);
							String offlineText = getResources()
									.getString(
											R.string.The_other_party_is_not_online);
							String busyText = getResources().getString(
									R.string.The_other_is_on_the_phone_please);
							String noAnswerText = getResources()
									.getString(
											R.string.The_other_party_did_not_answer_new);
							String hangUpText = getResources().getString(
									R.string.hang_up);
							String otherHungUpText = getResources().getString(
									R.string.The_other_is_hang_up);
							String unansweredText = getResources().getString(
									R.string.did_not_answer);
							String cancelledText = getResources().getString(
									R.string.Has_been_cancelled);
							// Error codes are checked before the flags. A transport failure
							// changes only the text and leaves callStatus as it was.
							if (error == CallError.REJECTED) {
								callStatus = CallStatus.BEREFUESD;
								stateText.setText(refusedText);
							} else if (error == CallError.ERROR_TRANSPORT) {
								stateText.setText(connectionFailedText);
							} else if (error == CallError.ERROR_INAVAILABLE) {
								callStatus = CallStatus.OFFLINE;
								stateText.setText(offlineText);
							} else if (error == CallError.ERROR_BUSY) {
								callStatus = CallStatus.BUSY;
								stateText.setText(busyText);
							} else if (error == CallError.ERROR_NORESPONSE) {
								callStatus = CallStatus.NORESPONSE;
								stateText.setText(noAnswerText);
							} else {
								// With no error: answered gives NORMAL. An unanswered incoming
								// call gives UNANSWERED. An outgoing call gives CANCED unless
								// ACCEPTED had already set NORMAL.
								if (answered) { // 对方已接听后挂断
									callStatus = CallStatus.NORMAL;
									// If this side pressed hang-up, the "hanging up" text set in
									// onClick stays.
									if (!hungUp)
										stateText.setText(otherHungUpText);
								} else if (isComingCall) { // 非正常挂断
									callStatus = CallStatus.UNANSWERED;
									stateText.setText(unansweredText);
								} // 去电
								else {
									if (callStatus != CallStatus.NORMAL) {
										callStatus = CallStatus.CANCED;
										stateText.setText(cancelledText);
									} else {
										stateText.setText(hangUpText); 
									}
								}
							}

							// Every disconnect path ends by closing the screen through
							// finishDelayed.
							finishDelayed();
						}
					});
					break;

				default:
					break;
				}
			}
		};

		EMChatManager.getInstance().addCallStateChangeListener(callStateListener);
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 拒绝接听 按钮
		case R.id.btn_refuse_call:
			// Each action button disables itself first, so a second tap cannot send a second
			// request.
			refuseButton.setEnabled(false);
			if (ringtone != null)
				ringtone.stop();
			// If rejectCall throws, the call is released and the screen closes at once. Otherwise
			// closing waits for DISCONNNECTED. REFUESD is set in both cases.
			try {
				// 拒绝接听
				EMChatManager.getInstance().rejectCall();
			} catch (Exception e1) {
				e1.printStackTrace();
				releaseCall(0);
				finish();
			}
			callStatus = CallStatus.REFUESD;
			break;

		// 接听 按钮
		case R.id.btn_answer_call:
			answerButton.setEnabled(false);
			if (ringtone != null)
				ringtone.stop();
			// answerCall is sent only for an incoming call. answered is set after it returns, so a
			// failure never marks the call as answered.
			if (isComingCall) {
				try {
					stateText.setText(getResources().getString(
							R.string.label_chatting));
					// 对方来电，调用accept
					EMChatManager.getInstance().answerCall();
					answered = true;
				} catch (Exception e) {
					e.printStackTrace();
					releaseCall(0);
					finish();
					return;
				}
			}
			// Swaps the incoming-call layout for the hang-up button and the mute and speaker
			// controls.
			comingCallLayout.setVisibility(View.INVISIBLE);
			hangupButton.setVisibility(View.VISIBLE);
			voiceControlLayout.setVisibility(View.VISIBLE);
			updateAudioRoute();
			break;

		// 挂断 按钮
		case R.id.btn_hangup_call:
			// Stops the outgoing tone and the timer at once. hungUp keeps the disconnect branch
			// from reporting that the other side hung up.
			hangupButton.setEnabled(false);
			if (soundPool != null)
				soundPool.stop(ringStreamId);
			callTimer.stop();
			hungUp = true;
			stateText.setText(getResources().getString(R.string.hanging_up));
			try {
				// 结束通话
				EMChatManager.getInstance().endCall();
			} catch (Exception e1) {
				e1.printStackTrace();
				releaseCall(0);
				finish();
			}
			break;

		// 静音 按钮
		case R.id.iv_mute:
			// Toggles the microphone mute and the icon together, with muted holding the current
			// state.
			if (muted) { // muted to normal
				muteIcon.setImageResource(R.drawable.icon_mute_normal);
				// 设置mic状态
				audioManager.setMicrophoneMute(false);
				muted = false;
			} else { // normal to muted
				muteIcon.setImageResource(R.drawable.icon_mute_on);
				// 设置mic状态
				audioManager.setMicrophoneMute(true);
				muted = true;
			}
			break;

		// 是否免提 按钮
		case R.id.iv_handsfree:
			// Turning hands-free off restores the route through updateAudioRoute; turning it on
			// calls setSpeakerOn.
			if (handsfreeOn) {
				handsfreeIcon.setImageResource(R.drawable.icon_speaker_normal);
				// 关闭免提
				updateAudioRoute();
				handsfreeOn = false;
			} else {
				handsfreeIcon.setImageResource(R.drawable.icon_speaker_on);
				setSpeakerOn();
				handsfreeOn = true;
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		UserController.getInstance().inCallScreen = false;
	}

	@Override
	public void onBackPressed() {
		// Back ends the call and closes at once without waiting for the disconnect event, saving
		// the timer text as callDuration first.
		EMChatManager.getInstance().endCall();
		callDuration = callTimer.getText().toString();
		releaseCall(0);
		finish();
	}
}
