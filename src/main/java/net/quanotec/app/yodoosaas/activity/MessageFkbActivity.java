/*
 * Lists the current user's messages of type "1" from the local message table in a RecyclerView.
 * initData must follow initView, because loading needs the DAO created there and the user read
 * just before it. Tapping a row marks an unread message as read in the database and opens it in
 * the web view screen with sharing enabled.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.ContentValues;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.yodoo.crec.android.R;

import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.yodoosaas.adapter.MessageFkbAdapter;
import net.quanotec.app.yodoosaas.db.FkbMessgeDao;
import net.quanotec.app.yodoosaas.db.UserDao2;
import net.quanotec.app.yodoosaas.entity.FkbSysMessage;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.util.ViewInject;

public class MessageFkbActivity extends BaseActivity implements MessageFkbAdapter.OnItemClickListener {

    @ViewInject(id = R.id.recycler_view_msg_fkb)
    private RecyclerView recyclerView;

    private MessageFkbAdapter adapter;

	private User user;
	private FkbMessgeDao messageDao;
	/**
	 * Replaced by the DAO's list in loadMessages. The adapter receives that same list, so the
	 * position in onItemClick indexes the rows shown.
	 */
	private List<FkbSysMessage> messages = new ArrayList<FkbSysMessage>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_message_fkb);
    }

    @Override
    public void initView(Bundle bundle) {
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        messageDao = new FkbMessgeDao(this);
    }

    @Override
    public void initData(Bundle bundle) {
        setTitle(R.string.message_fkb_txt);
        setBackTitleRes(R.string.back);
        UserDao2 userDao = UserDao2.getInstance(this);
		user = userDao.getCurrentUser();
        List<FkbSysMessage> datas = loadMessages();
        adapter = new MessageFkbAdapter(this, datas);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
    }

    @Override
    public void initListener(Bundle bundle) {
    }

    @Override
    public void onItemClick(int position) {
		FkbSysMessage message = messages.get(position);
		if (null == message)
			return;
		String title = message.getTitle();
		String msgContent = message.getMsgContent();
		String msgWebUrl = message.getUrl();

		// Status 0 means unread. Only the database row is set to 1; the in-memory message keeps
		// its old status.
		if (message.getStatus() == 0) {
			ContentValues cv = new ContentValues();
			cv.put("status", 1);
			messageDao.updateMessage(message.getMsgId(), cv);
		}

		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putString("conetnt", msgContent);
		bundle.putString("message_web_url", msgWebUrl);
		bundle.putBoolean("isShare", true);
		openActivity(WebViewActivity.class, bundle);

    }
    private List<FkbSysMessage> loadMessages() {
		messages.clear();
		// Needs user to be set first, so it runs only from initData after getCurrentUser.
		messages = messageDao.getMessagesBetween(user.getMobile(), "1");
        return messages;
    }
}
