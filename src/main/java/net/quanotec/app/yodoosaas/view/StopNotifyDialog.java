/*
 * A bottom-anchored dialog that switches message notifications off or back on. setState sets the
 * stop button's label, colour and prompt to match the given state. A click on that button writes
 * the matching notify flag to the settings from UserController, tells the StateListener and closes
 * the dialog; the cancel button only closes it. The dialog does not change its own state after a
 * click, so callers pick the state with setState before showing it.
 */
package net.quanotec.app.yodoosaas.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.controller.UserController;
import net.quanotec.app.yodoosaas.model.SettingsModel;

public class StopNotifyDialog extends Dialog {
	private Button stopButton;
	private TextView promptView;
	/**
	 * Action the stop button performs next; the constructor sets STOP through setState.
	 */
	private State state = State.STOP;
	private StateListener stateListener;

	public static enum State {
		STOP, RECOVERY
	};

	public static interface StateListener {
		void onStateChanged(State state);
	}

	public StopNotifyDialog(Context context) {
		super(context, R.style.bottom_menu);
		initContent(context);
	}

	private void initContent(Context context) {
		setContentView(createContentView(context));
		// Must follow setContentView, since setState writes to stopButton and promptView.
		setState(State.STOP);
	}

	private View createContentView(Context context) {
		View content = View.inflate(context, R.layout.view_stop_notify_dialog, null);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				UserController controller = UserController.getInstance();
				SettingsModel settings = controller.getSettings();
				switch (view.getId()) {
				case R.id.btn_stop:
					// Acts on the stored state, not on the button text.
					switch (state) {
					case STOP:
						// 停用消息
						settings.setNotifyEnabled(false);
						if (stateListener != null) {
							stateListener.onStateChanged(State.STOP);
						}
						break;
					case RECOVERY:
						// 恢复消息
						settings.setNotifyEnabled(true);
						if (stateListener != null) {
							stateListener.onStateChanged(State.RECOVERY);
						}
						break;
					}
				// The stop case has no break after its inner switch, so it falls into here and
				// both buttons dismiss the dialog.
				default:
					dismiss();
					break;
				}

			}
		};
		((Button) content.findViewById(R.id.btn_cancel)).setOnClickListener(listener);
		stopButton = (Button) content.findViewById(R.id.btn_stop);
		stopButton.setOnClickListener(listener);
		promptView = (TextView) content.findViewById(R.id.tv_prompt);
		return content;
	}

	public void setState(State state) {
		switch (state) {
		case STOP:
			stopButton.setText(R.string.btn_stop_mobile_notify);
			// Colours are opaque ARGB values.
			stopButton.setTextColor(0xffd11d1d);
			setPromptResId(R.string.lable_stop_mobile_notify_prompt);
			break;
		case RECOVERY:
			stopButton.setText(R.string.btn_recovery_mobile_notify);
			stopButton.setTextColor(0xff333333);
			setPromptResId(R.string.lable_recovery_mobile_notify_prompt);
			break;
		}
		// Stored after the views are updated; the next click acts on it.
		this.state = state;
	}

	public void setPromptText(String text) {
		promptView.setText(text);
	}

	public void setPromptResId(int resid) {
		setPromptText(getContext().getString(resid));
	}

	@Override
	public void show() {
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// Full width and bottom gravity are set on every show, before the window appears.
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.gravity = Gravity.BOTTOM;
		window.setAttributes(params);
		super.show();
	}

	public void setStateListener(StateListener listener) {
		this.stateListener = listener;
	}
}
