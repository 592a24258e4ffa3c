/*
 * Lists the stored invite messages. initData reads them from InviteMessgeDao and wraps them in
 * NewFriendsAdapter. It then sets the type of the "item_new_friends" entry in the application's
 * Easemob user map to 0.
 */
package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.yodoo.crec.android.R;

import java.util.List;

import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.adapter.NewFriendsAdapter;
import net.quanotec.app.yodoosaas.db.InviteMessgeDao;
import net.quanotec.app.yodoosaas.domain.EasemobUser;
import net.quanotec.app.yodoosaas.domain.InviteMessage;

/**
 * 申请与通知页面
 * 
 */
public class NewFriendsMsgActivity extends BaseActivity {
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_friends_msg);
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		listView = (ListView) findViewById(R.id.list);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		setTitle(R.string.Application_and_notify);
		// The messages are read once, when data is set up, and are not reloaded while the screen
		// stays open.
		InviteMessgeDao dao = new InviteMessgeDao(this);
		List<InviteMessage> msgs = dao.getInviteMessages();
		NewFriendsAdapter adapter = new NewFriendsAdapter(this, 1, msgs);
		listView.setAdapter(adapter);
		((EasemobUser) YodooApplication.getInstance().getEasemobUsers().get("item_new_friends")).setType(0);

	}

	@Override
	public void initListener(Bundle savedInstanceState) {
	}
}
