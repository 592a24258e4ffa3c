/*
 * Base of the call screens, which fill in username, callStatus, callDuration, soundPool with
 * soundId, and ringtone. This base fetches the AudioManager when created, offers earpiece, speaker
 * and ring routing, and on destroy releases the sounds and puts the audio mode and microphone back
 * to normal. releaseCall turns the end status into a text and stores it as a sent message in the
 * conversation with the other party, at most once per screen.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.SoundPool;
import android.os.Bundle;

import com.easemob.chat.EMCallStateChangeListener;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.yodoo.crec.android.R;

/**
 * Base of the call screens: audio routing, ring sounds and the call record left in the chat.
 */
public abstract class CallActivity extends BaseActivity {

	/** How a call ended. */
	enum CallStatus {
		NORMAL, REFUESD, BEREFUESD, UNANSWERED, OFFLINE, NORESPONSE, BUSY, CANCED
	}

	protected boolean isComingCall;
	protected String username;
	protected String callId;
	protected String callDuration = "00:00";
	protected CallStatus callStatus;
	protected AudioManager audioManager;
	protected SoundPool soundPool;
	protected Ringtone ringtone;
	protected int soundId;
	protected EMCallStateChangeListener callStateListener;
	/**
	 * Set by the first releaseCall that has a username, so later calls add no second record.
	 */
	private boolean released;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	}

	@Override
	protected void onDestroy() {
		if (soundPool != null) {
			soundPool.release();
		}
		if (ringtone != null && ringtone.isPlaying()) {
			ringtone.stop();
		}
		// Normal mode and an unmuted microphone are restored however the call ended.
		audioManager.setMode(AudioManager.MODE_NORMAL);
		audioManager.setMicrophoneMute(false);
		super.onDestroy();
	}

	/**
	 * Plays the outgoing ring in a loop through the earpiece; returns the stream id to stop it.
	 */
	protected int playRingSound() {
		audioManager.setMode(AudioManager.MODE_RINGTONE);
		audioManager.setSpeakerphoneOn(false);
		// Both volumes 0.3, priority 1, loop -1 (endless) and rate 1. soundPool must be created
		// and soundId loaded before this is called.
		return soundPool.play(soundId, 0.3f, 0.3f, 1, -1, 1);
	}

	/**
	 * Routes the call audio to the earpiece.
	 */
	protected void updateAudioRoute() {
		if (audioManager.isSpeakerphoneOn()) {
			audioManager.setSpeakerphoneOn(false);
		}
		audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
	}

	/**
	 * Routes the call audio to the loudspeaker (hands-free).
	 */
	protected void setSpeakerOn() {
		if (!audioManager.isSpeakerphoneOn()) {
			audioManager.setSpeakerphoneOn(true);
		}
		audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
	}

	protected void showErrorMessage(String message) {
		showToast(message);
		finish();
	}

	/**
	 * Ends the call once: leaves a text record of how it ended in the chat with the other party.
	 * callType 0 is a voice call.
	 */
	protected void releaseCall(int callType) {
		// Returning before released is set means that a call made before username is known still
		// lets a later call write the record.
		if (released || username == null) {
			return;
		}
		released = true;
		String text;
		// A call that never got a status is recorded as cancelled, like CANCED through the default
		// branch.
		if (callStatus == null) {
			text = getString(R.string.Has_been_cancelled);
		} else {
			switch (callStatus) {
			case NORMAL:
				text = getString(R.string.call_duration, callDuration);
				break;
			case REFUESD:
				text = getString(R.string.Refused);
				break;
			case BEREFUESD:
				text = getString(R.string.The_other_party_refused_to_accept);
				break;
			case OFFLINE:
				text = getString(R.string.The_other_party_is_not_online);
				break;
			case BUSY:
				text = getString(R.string.The_other_is_on_the_phone_please);
				break;
			case NORESPONSE:
				text = getString(R.string.The_other_party_did_not_answer_new);
				break;
			case UNANSWERED:
				text = getString(R.string.did_not_answer);
				break;
			default:
				text = getString(R.string.Has_been_cancelled);
				break;
			}
		}
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.setReceipt(username);
		message.addBody(new TextMessageBody(text));
		// Marks the record as a voice call only when callType is 0.
		message.setAttribute("is_voice_call", callType == 0);
		// Stores the record in the local conversation rather than sending it through sendMessage.
		EMChatManager.getInstance().saveMessage(message);
	}
}
