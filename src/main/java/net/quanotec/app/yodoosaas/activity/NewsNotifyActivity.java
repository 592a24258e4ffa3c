/*
 * Shows three notification switches and keeps them in step with the SettingsModel held by
 * UserController. initData copies the stored values onto the switches, and the toggle callback a
 * writes each change back to the model. setNotifyEnabled makes the detail and tone switches depend
 * on the receive switch.
 */
package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.yodoo.crec.android.R;
import com.zcw.togglebutton.ToggleButton;

import net.quanotec.app.yodoosaas.controller.UserController;
import net.quanotec.app.yodoosaas.model.SettingsModel;
import net.quanotec.app.yodoosaas.util.ViewInject;

/**
 * 消息通知页面
 */
public class NewsNotifyActivity extends BaseActivity implements View.OnClickListener, ToggleButton.OnToggleChanged {

	// 接收通知
	@ViewInject(id = R.id.tb_receive_notify)
	private ToggleButton tbReceiveNotify;

	// 通知显示消息详情
	@ViewInject(id = R.id.tb_message_detail)
	private ToggleButton tbMessageDetail;

	// 消息提示音
	@ViewInject(id = R.id.tb_message_tone)
	private ToggleButton tbMessageTone;

	@ViewInject(id = R.id.rl_message_detail)
	private View rlMessageDetail;

	@ViewInject(id = R.id.rl_message_tone)
	private View rlMessageTone;

	@ViewInject(id = R.id.tv_detail_prompt)
	private TextView tvDetailPrompt;

	@ViewInject(id = R.id.line_detail)
	private View lineDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_notify);
	}

	@Override
	public void initView(Bundle savedInstanceState) {

	}

	@Override
	public void initData(Bundle savedInstanceState) {
		setTitle(R.string.title_news_notify);
		setBackTitleRes(R.string.back);
		UserController userController = UserController.getInstance();
		SettingsModel settingsModel = userController.getSettings();
		boolean receiveNotify = settingsModel.isReceiveNotify();
		boolean messageDetail = settingsModel.isMessageDetail();
		boolean messageTone = settingsModel.isMessageTone();
		tbReceiveNotify.setToggle(receiveNotify);
		tbMessageDetail.setToggle(messageDetail);
		tbMessageTone.setToggle(messageTone);
		// Applied after the three setToggle calls, so with receiving off the child switches end up
		// disabled and shown as off.
		setNotifyEnabled(receiveNotify);

	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		tbReceiveNotify.setOnToggleChanged(this);
		tbMessageDetail.setOnToggleChanged(this);
		tbMessageTone.setOnToggleChanged(this);

	}

	/**
	 * Shared toggle callback for all three switches, told apart by view id. Each case saves the
	 * new state to the settings model.
	 */
	@Override
	public void a(View view, boolean toggleStatus) {
		UserController userController = UserController.getInstance();
		SettingsModel settingsModel = userController.getSettings();
		switch (view.getId()) {

		// The detail prompt follows this switch directly: on shows the prompt and hides the
		// divider line.
		case R.id.tb_message_detail:
			setDetailVisible(toggleStatus);
			settingsModel.setMessageDetail(toggleStatus);
			break;
		case R.id.tb_message_tone:
			settingsModel.setMessageTone(toggleStatus);
			break;
		case R.id.tb_receive_notify:
			settingsModel.setReceiveNotify(toggleStatus);
			setNotifyEnabled(toggleStatus);
			break;

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_receive_notify:
			tbReceiveNotify.a();
			break;
		case R.id.rl_message_detail:
			tbMessageDetail.a();
			break;
		case R.id.rl_message_tone:
			tbMessageTone.a();
			break;
		}

	}

	private void setNotifyEnabled(boolean enabled) {
		// Turning receiving off only shows the child switches as off; their stored values stay in
		// the model. For example, a stored tone of true shows as off and then returns to on when
		// receiving is enabled again.
		if (!enabled) {
			tbMessageDetail.setToggle(false);
			tbMessageTone.setToggle(false);
		} else {
			UserController userController = UserController.getInstance();
			SettingsModel settingsModel = userController.getSettings();
			tbMessageDetail.setToggle(settingsModel.isMessageDetail());
			tbMessageTone.setToggle(settingsModel.isMessageTone());
		}
		tbMessageDetail.setEnabled(enabled);
		tbMessageTone.setEnabled(enabled);
		// The detail and tone rows also stop taking clicks, so they cannot change the disabled
		// switches.
		rlMessageDetail.setClickable(enabled);
		rlMessageTone.setClickable(enabled);
		// The prompt shows only when receiving is on and tbMessageDetail.c() returns true.
		setDetailVisible(tbMessageDetail.c() && enabled);
	}

	private void setDetailVisible(boolean enabled) {
		// The prompt and the divider line are always in opposite states: one visible, the other
		// gone.
		tvDetailPrompt.setVisibility(enabled ? View.VISIBLE : View.GONE);
		lineDetail.setVisibility(enabled ? View.GONE : View.VISIBLE);
	}
}
