/*
 * Lists the user's chat groups in a pull-to-refresh list and opens a group chat when a row is
 * tapped. Each refresh asks GroupDao2 to load the groups with the activity itself as the callback.
 * onSuccess2 passes the result to showGroups, and onError2 only stops the spinner. The right title
 * button opens a contact picker under request code 63. The number of ids picked decides between a
 * one-to-one chat and creating a group first. Scrolling switches the swipe gesture on or off, so a
 * refresh can start only with the list at its very top.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.easemob.chat.EMMessage;
import com.yodoo.crec.android.R;

import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.yodoosaas.adapter.GroupAdapter;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.db.GroupDao2;
import net.quanotec.app.yodoosaas.entity.Group;
import net.quanotec.app.yodoosaas.util.ChatHelper;
import net.quanotec.app.yodoosaas.util.ContactPicker;
import net.quanotec.app.yodoosaas.view.ChooseHeaderView;

/**
 * 群组
 */
public class GroupsActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, TextWatcher, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, HttpRequest.ResultCallback {
    private ListView listView;
    private GroupAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private ChooseHeaderView headerView;

    @Override
    public void onSuccess2(Object o) {
        // The loaded object is cast straight to a list of groups; the load started in onRefresh is
        // what delivers it here.
        showGroups((List<Group>)o);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groups);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        headerView = new ChooseHeaderView(this, this);
        listView = (ListView) findViewById(R.id.list);
        // Starts with an empty list; rows arrive later through showGroups.
        adapter = new GroupAdapter(this, R.layout.row_group, new ArrayList<Group>());

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_group);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setTitle(R.string.title_my_groups);
        setBackTitleRes(R.string.back);
        getRightButton().setVisibility(View.VISIBLE);
        getRightButton().setText(R.string.btn_create_group);

        headerView.bindListView(listView);
        // The header is added before setAdapter, which older ListView versions require. Passing
        // false makes it not selectable, so a tap on it never reaches onItemClick.
        listView.addHeaderView(headerView.getView(), null, false);
        listView.setAdapter(adapter);

        // Loads the groups as soon as the list is wired up.
        onRefresh();
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        listView.setOnItemClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        listView.setOnScrollListener(this);
    }

    @Override
    public void onRightBtnClick(View v) {
        super.onRightBtnClick(v);
        // 63 is the request code that onActivityResult matches to read the picked contacts.
        ContactPicker.pickContacts(currentActivity, 63);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if(resultCode != RESULT_OK) return;
        switch (requestCode) {
            case 63: // 选择联系人返回
                if(data != null) {
                    String[] ids = ContactPicker.getSelectedIds(data);
                    if (ids == null || ids.length == 0) {
                        showToast(R.string.toast_min_choose_one_people);
                    } else if (ids.length == 1) {
                        ChatHelper.startChat(currentActivity, ids[0], EMMessage.ChatType.Chat);
                        finish();
                    } else {
                        createGroups(ids);
                    }
                }
                break;
            case 79:
                // A result for request code 79 just reloads the list.
                onRefresh();
                break;
        }
    }

    //创建群组
    private void createGroups(String[] userIds) {
        // The loading dialog stays up until the create call answers, either way.
        showLoadingDialog(currentActivity, R.string.lable_creating).show();
        GroupDao2.getInstance(currentActivity).createGroup(userIds, new HttpRequest.ResultCallback() {
            @Override
            public void onSuccess2(Object o) {
                onGroupCreated((Group) o);
            }

            public void onGroupCreated(Group group) {
                dismissLoadingDialog();
                // Reloads the list so the new group shows up, then opens its group chat by its
                // Easemob id.
                onRefresh();
                ChatHelper.startChat(currentActivity, group.getEasemobId(), EMMessage.ChatType.GroupChat);
            }

            @Override
            public void onError2(int errCode, String message) {
                // On failure only the dialog is closed; no message is shown and the list is
                // unchanged.
                dismissLoadingDialog();
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Narrows the shown rows to the typed text through the adapter's own filter.
        adapter.getFilter().filter(s);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition goes through the list's header-wrapping adapter, so the header row is
        // counted and the position maps to the right group.
        Group group = (Group) parent.getItemAtPosition(position);
        ChatHelper.startChat(currentActivity, group.getEasemobId(), EMMessage.ChatType.GroupChat);
    }

    @Override
    public void onRefresh() {
        // Results come back to this activity's onSuccess2 or onError2.
        GroupDao2.getInstance(currentActivity).loadGroups((HttpRequest.ResultCallback) this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads each time the screen returns to the front, for example after a chat is closed.
        onRefresh();
    }

    public void showGroups(List<Group> groups) {
        refreshLayout.setRefreshing(false);
        // The source list is set first and then the shown rows are replaced, so both hold the same
        // groups.
        adapter.setSourceList(groups);
        adapter.clear();
        adapter.addAll(groups);
    }

    @Override
    public void onError2(int errCode, String message) {
        // Stops the spinner so a failed load does not leave it running; the current rows are kept.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Refresh is allowed only while the header is the first visible item at offset zero. After
        // scrolling down one row, firstVisibleItem is 1, so a downward swipe scrolls the list
        // instead of refreshing.
        if (firstVisibleItem == 0 && headerView.getView().getY() == 0) {
            refreshLayout.setEnabled(true);
        } else {
            refreshLayout.setEnabled(false);
        }
    }
}
