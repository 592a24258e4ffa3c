/*
 * Shows the current user's messages of type "0" from the local message table in a swipe-menu list,
 * with an empty-state layout when there are none. The list is reloaded from the database on every
 * onResume, so a status change made by tapping a row appears when the user returns from the web
 * view. Swiping a row offers delete. The chosen message is kept in pendingMessage until the
 * confirmation dialog's positive button removes it from both the adapter and the database. Pull to
 * refresh only stops the spinner.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.yodoo.crec.android.R;

import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.base.swipemenulistview.SwipeMenu;
import net.quanotec.app.base.swipemenulistview.SwipeMenuCreator;
import net.quanotec.app.base.swipemenulistview.SwipeMenuItem;
import net.quanotec.app.base.swipemenulistview.SwipeMenuListView;
import net.quanotec.app.yodoosaas.adapter.MessageSysAdapter;
import net.quanotec.app.yodoosaas.db.FkbMessgeDao;
import net.quanotec.app.yodoosaas.db.UserDao2;
import net.quanotec.app.yodoosaas.entity.FkbSysMessage;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.airline.ColorResources;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.IOSDialog;
import net.quanotec.app.yodoosaas.view.SwipRefreshListView;

public class MessageSysActivity extends BaseActivity implements DialogInterface.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener,
        SwipeMenuListView.OnMenuItemClickListener, SwipeMenuCreator {

    @ViewInject(id = R.id.lay_undata)
    private LinearLayout emptyLayout;

    @ViewInject(id = R.id.lay_data)
    private LinearLayout dataLayout;

    @ViewInject(id = R.id.refresh_message_sys)
    private SwipeRefreshLayout refreshLayout;

    @ViewInject(id = R.id.lv_message_sys)
    private SwipRefreshListView listView;

    private IOSDialog deleteDialog;

    private MessageSysAdapter adapter;

    /**
     * Set by the swipe menu and read by the dialog's positive button; it is not cleared after a
     * delete.
     */
    private FkbSysMessage pendingMessage;

	private User user;
	private FkbMessgeDao messageDao;
	private List<FkbSysMessage> messages = new ArrayList<FkbSysMessage>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_message_sys);
    }

    @Override
    public void initView(Bundle bundle) {
        adapter = new MessageSysAdapter(this);
        deleteDialog = new IOSDialog(this);
        messageDao = new FkbMessgeDao(this);
    }

    @Override
    public void initData(Bundle bundle) {
        setTitle(R.string.message_system_txt);
        setBackTitleRes(R.string.back);
        UserDao2 userDao = UserDao2.getInstance(this);
		user = userDao.getCurrentUser();
        // This activity is the positive listener; the negative button has no listener.
        deleteDialog.setMessage(R.string.toast_you_sure_delete_expense);
        deleteDialog.setPositiveButton(R.string.btn_sure, MessageSysActivity.this);
        deleteDialog.setNegativeButton(R.string.btn_cancel, null);

        listView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the adapter from the database on every resume and shows either the list or the
        // empty layout.
        List<FkbSysMessage> datas = loadMessages();
        adapter.clear();
        adapter.addAll(datas);
        dataLayout.setVisibility(adapter.getCount() == 0 ? View.GONE : View.VISIBLE);
        emptyLayout.setVisibility(adapter.getCount() != 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void initListener(Bundle bundle) {
        listView.setOnItemClickListener(this);
        listView.setOnMenuItemClickListener(this);
        listView.setMenuCreator(this);
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Status 0 rows are marked 1 in the database before the web view opens with sharing
		// disabled. The in-memory item keeps status 0 until the next onResume reload.
		FkbSysMessage message = (FkbSysMessage) parent.getItemAtPosition(position);
		if (null == message)
			return;
		String title = message.getTitle();
		String msgContent = message.getMsgContent();
		String msgWebUrl = message.getUrl();

		if (message.getStatus() == 0) {
			ContentValues cv = new ContentValues();
			cv.put("status", 1);
			messageDao.updateMessage(message.getMsgId(), cv);
		}

		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putString("conetnt", msgContent);
		bundle.putString("message_web_url", msgWebUrl);
		bundle.putBoolean("isShare", false);
		openActivity(WebViewActivity.class, bundle);
    }

    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        // Only remembers the row and asks for confirmation; nothing is deleted until the dialog's
        // positive button is pressed.
        FkbSysMessage message = adapter.getItem(position);
        pendingMessage = message;
        deleteDialog.show();
        return false;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The adapter row is removed first so the empty-state layout updates at once. The database
        // row is then deleted by its id passed as a string.
        if (pendingMessage == null)
            return;
        adapter.remove(pendingMessage);
        dataLayout.setVisibility(adapter.getCount() == 0 ? View.GONE : View.VISIBLE);
        emptyLayout.setVisibility(adapter.getCount() != 0 ? View.GONE : View.VISIBLE);
		messageDao.deleteMessages("" + pendingMessage.getMsgId());
    }

    @Override
    public void onRefresh() {
        // Nothing is reloaded here; the refresh indicator is simply stopped.
        refreshLayout.setRefreshing(false);
    }
    @Override
    public void create(SwipeMenu menu) {
        // Each row gets a single delete item, so onMenuItemClick ignores index.
        Resources res = getResources();

        // create "delete" item
        SwipeMenuItem deleteItem = new SwipeMenuItem(this);
        // set item background
        deleteItem.setBackground(ColorResources.DELETE_BACKGROUND);
        // set item width
        deleteItem.setWidth(res.getDimensionPixelSize(R.dimen.delete_item_width));
        // set item title
        deleteItem.setTitleColor(Color.WHITE);
        deleteItem.setTitle(R.string.btn_delete);
        // set item title fontsize
        deleteItem.setTitleSize(16);
        // add to menu
        menu.addMenuItem(deleteItem);

    }
    
    private List<FkbSysMessage> loadMessages() {
		messages.clear();
		// user must already be set, so this runs only after initData has read the current user.
		messages = messageDao.getMessagesBetween(user.getMobile(), "0");
        return messages;
    }
}
