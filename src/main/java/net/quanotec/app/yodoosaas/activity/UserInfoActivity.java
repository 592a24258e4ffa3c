/*
 * Looks up a contact by the easemobId extra in UserDao2 and fills a profile card with avatar,
 * nickname, remark, organisation name, mobile and e-mail. When no user matches, initData closes
 * the screen with a toast. Otherwise it keeps the found user in a field that onClick reads to
 * start a chat or dial the mobile number. Both buttons are hidden when the id is the signed-in
 * user's own, and the call button also when there is no mobile.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.db.UserDao2;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.util.AvatarLoader;
import net.quanotec.app.yodoosaas.util.ChatHelper;

/**
 * Profile card of a colleague found by "easemobId": avatar, name, post, company, phone, e-mail;
 * for someone else, buttons to chat or call.
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

	private ImageView avatarView;
	private TextView nameText;
	private TextView postText;
	private TextView companyText;
	private TextView mobileText;
	private TextView emailText;
	private Button chatButton;
	private Button callButton;

	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		avatarView = (ImageView) findViewById(R.id.iv_avatar);
		nameText = (TextView) findViewById(R.id.tv_name);
		postText = (TextView) findViewById(R.id.tv_post);
		companyText = (TextView) findViewById(R.id.tv_company);
		mobileText = (TextView) findViewById(R.id.tv_mobile);
		emailText = (TextView) findViewById(R.id.tv_email);
		chatButton = (Button) findViewById(R.id.btn_send_message);
		callButton = (Button) findViewById(R.id.btn_call);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		setTitle(R.string.title_user_info);
		setBackTitleRes(R.string.back);
		String easemobId = getIntentBundle().getString("easemobId");
		UserDao2 userDao = UserDao2.getInstance(currentActivity);
		user = userDao.getUserByEasemobId(easemobId);
		// Ends early so the views below are never filled from a null user. The return also skips
		// setting up the buttons.
		if (user == null) {
			showToast(R.string.toast_user_not_found);
			finish();
			return;
		}
		AvatarLoader.displayAvatar(this, user, avatarView, true);
		nameText.setText(user.getNickname());
		postText.setText(user.getRemark());
		companyText.setText(user.getOrgName());
		mobileText.setText(user.getMobile());
		emailText.setText(user.getEmail());

		// No chat or call with oneself.
		boolean self = easemobId != null && easemobId.equals(userDao.getEasemobId());
		chatButton.setVisibility(self ? View.GONE : View.VISIBLE);
		// The call button also needs a mobile number: a null or empty one hides it, because
		// dialing would otherwise start from tel: with nothing after it.
		callButton.setVisibility(self || TextUtils.isEmpty(user.getMobile()) ? View.GONE : View.VISIBLE);
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		chatButton.setOnClickListener(this);
		callButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send_message:
			ChatHelper.startChat(currentActivity, user.getEasemobId(), EMMessage.ChatType.Chat);
			break;
		case R.id.btn_call:
			// ACTION_DIAL opens the dialer with the number filled in and leaves placing the call
			// to the user.
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + user.getMobile())));
			break;
		}
	}
}
