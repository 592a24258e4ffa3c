/*
 * Lets the user pick a new owner from the members of a group stored in the local database, leaving
 * out the current user. Member ids come from GroupDao2 and are resolved to User rows through
 * UserDao2, and ids with no local user are skipped. A search header above the list feeds typed
 * text to the adapter's filter, and tapping a member returns that member's id as a one-element
 * array under "newmembers".
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.yodoo.crec.android.R;

import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.yodoosaas.adapter.SwitchOwnerAdapter;
import net.quanotec.app.yodoosaas.db.GroupDao2;
import net.quanotec.app.yodoosaas.db.UserDao2;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.ChooseHeaderView;

/**
 * 选择成员
 *
 */
public class SwitchOwnerActivity extends BaseActivity implements TextWatcher, AdapterView.OnItemClickListener {
    private ChooseHeaderView searchHeader;

    private SwitchOwnerAdapter adapter;

    @ViewInject(value = R.id.lv_contact)
    private ListView contactList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_owner);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        adapter = new SwitchOwnerAdapter(currentActivity);
        searchHeader = new ChooseHeaderView(this, this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setTitle(R.string.title_switch_owner);
        setBackTitleRes(R.string.back);
        searchHeader.bindListView(contactList);
        // The caller must pass a "groupId" in the intent bundle; the group's member id list may be
        // null, which leaves the list empty.
        String groupId = getIntentBundle().getString("groupId");
        List<String> well = GroupDao2.getInstance(currentActivity).getGroup(groupId).getUserIms();

        List<User> userList = new ArrayList<User>();

        UserDao2 db = UserDao2.getInstance(currentActivity);
        if (well != null) {
            for (String im : well) {
                // The current user is excluded, so a group owner cannot pick themselves.
                if (!im.equals(db.getCurrentUser().getEasemobId())) {
                    User user = db.getUserByIm(im);
                    if (user != null) {
                        userList.add(user);
                    }
                }
            }
        }
        adapter.setOwners(userList);
        adapter.addAll(userList);
        // The header is added before setAdapter and marked not selectable, so taps on it never
        // reach onItemClick.
        contactList.addHeaderView(searchHeader.getView(), null, false);
        contactList.setAdapter(adapter);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        contactList.setOnItemClickListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Each edit to the search text re-runs the adapter's filter on the member list.
        adapter.getFilter().filter(s);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // With a header present, getItemAtPosition on the AdapterView already allows for the
        // header offset, so position maps to the right User.
        String[] members = new String[]{((User)adapterView.getItemAtPosition(position)).getEasemobId()};
        Intent intent = new Intent();
        intent.putExtra("newmembers", members);
        setResult(RESULT_OK, intent);
        finish();
    }

}
