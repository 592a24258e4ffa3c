/*
 * Lets the user pick people group by group from an expandable list and returns the picks to the
 * caller. Groups come from GroupDao2's local list, or from an asynchronous load that answers
 * through onSuccess2. updateGroups hands them to the adapter and keeps a copy in the same order.
 * The adapter's groupChecked and childChecked flags hold the selection: onGroupClick sets them a
 * whole group at a time, and collectSelectedUsers reads them back by position against that copy.
 * Users in selectedUsers are never returned, and save puts the rest in the "newmembers" extra.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.yodoo.crec.android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.adapter.ExpandableUserAdapter;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.db.GroupDao2;
import net.quanotec.app.yodoosaas.entity.Group;
import net.quanotec.app.yodoosaas.util.ActivityUtils;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.ChooseHeaderView;

/**
 * 按群组选择人员
 */
public class ChooseByGroupActivity extends BaseActivity implements
        SwipeRefreshLayout.OnRefreshListener, TextWatcher, ExpandableListView.OnGroupClickListener, HttpRequest.ResultCallback {

    @ViewInject(id = R.id.lv_group)
    private ExpandableListView groupListView;

    private ExpandableUserAdapter memberAdapter;


    @ViewInject(id = R.id.ll_user_container)
    private LinearLayout userContainer;
    @ViewInject(id = R.id.btn_save)
    private Button saveButton;

    private ChooseHeaderView headerView;

    /**
     * 已是群成员，且不可取消选择的成员
     */
    private List<String> selectedUsers = new ArrayList<>();

    /**
     * Reached after loadGroups when the local list was empty; the result is cast to a list of
     * Group without a check.
     */
    @Override
    public void onSuccess2(Object result) {
        updateGroups((List<Group>) result);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_by_group);
    }


    @Override
    public void initView(Bundle savedInstanceState) {
        headerView = new ChooseHeaderView(ChooseByGroupActivity.this, this);
        // Each change to the checked flags recounts the picks, so the save button shows the number
        // and userContainer lists them. With 3 picks the button reads btn_sure_ formatted with 3;
        // with none it reads plain btn_sure.
        memberAdapter = new ExpandableUserAdapter(this, selectedUsers) {
            @Override
            public void onSelectionChanged() {
                List<String> newSelections = collectSelectedUsers();

                int count = newSelections.size();
                saveButton.setText(count == 0 ? getString(R.string.btn_sure)
                        : getString(R.string.btn_sure_, count));

                ActivityUtils.showSelectedUsers(ChooseByGroupActivity.this,
                        userContainer, newSelections);
            }
        };
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setTitle(R.string.title_choose_by_group);
        setBackTitleRes(R.string.back);

        headerView.setListView(groupListView);

        // The header is not selectable and is added before setAdapter, which older Android
        // versions require for list headers.
        groupListView.addHeaderView(headerView.getHeaderView(), null, false);
        groupListView.setAdapter(memberAdapter);
        // The default expand arrow is hidden; group rows carry a checkbox that onGroupClick
        // toggles.
        groupListView.setGroupIndicator(null);
        groupListView.setDivider(null);

        // When the screen is started for an existing group, that group's current members go into
        // selectedUsers, which leaves them out of the returned list.
        String groupId = getIntent().getStringExtra("groupId");
        if (groupId != null) {
            Map<String, Group> map = YodooApplication.getInstance().getGroups();
            Group group = map.get(groupId);
            selectedUsers.addAll(group.getUserIms());
        }
        // The signed-in user is added once, so that user is never returned as a new pick.
        String userIm = YodooApplication.getInstance().getUsername();
        if (!selectedUsers.contains(userIm)) {
            selectedUsers.add(userIm);
        }

        // 已选定的成员，不可以取消选择
        String[] lockedMembers = getIntentBundle().getStringArray("newmembers");
        if (lockedMembers != null) {
            // Adding these names to selectedUsers keeps them out of collectSelectedUsers' result.
            // A name listed twice does no harm, since the list is only queried with contains.
            selectedUsers.addAll(Arrays.asList(lockedMembers));
        }

        // 标记原有成员
        String[] oldMembers = getIntentBundle().getStringArray("oldmembers");
        if (oldMembers != null) {
            memberAdapter.checkOldMembers(oldMembers);
        }

        saveButton.setEnabled(true);

        // Groups are loaded only after selectedUsers is filled, because the adapter was built
        // around that same list.
        onRefresh();
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        groupListView.setOnGroupClickListener(this);
    }

    @Override
    public void onRefresh() {
        List<Group> groups = GroupDao2.getInstance(currentActivity).getAllGroups();
        // A null or empty local list triggers loadGroups, whose result comes back through
        // onSuccess2; otherwise the cached groups are shown at once.
        if (groups == null || groups.size() <= 0) {
            GroupDao2.getInstance(currentActivity).loadGroups(false, this);
        } else {
            updateGroups(groups);
        }
    }

    /**
     * Takes a View so it can serve as a click handler. It returns the new picks under "newmembers"
     * as a String array with RESULT_OK and closes the screen.
     */
    public void save(View view) {
        List<String> newSelections = collectSelectedUsers();

        Intent data = new Intent();
        data.putExtra("newmembers",
                newSelections.toArray(new String[newSelections.size()]));
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Walks childChecked row by row, mapping row i to groups.get(i) and column j to that group's
     * j-th user; a flag past the end of the user list is ignored. Users in selectedUsers are
     * skipped, and a user in two groups is added once. For example, if user a is checked in groups
     * 0 and 1, the result holds a once.
     */
    private List<String> collectSelectedUsers() {
        List<String> newSelections = new ArrayList<>();
        for (int i = 0, groupCount = memberAdapter.childChecked.length; i < groupCount; i++) {
            List<String> userIms = groups.get(i).getUserIms();
            for (int j = 0, userCount = memberAdapter.childChecked[i].length;
                 j < userCount; j++) {
                if (userIms != null && userIms.size() > j) {
                    String userIm = userIms.get(j);
                    if (!selectedUsers.contains(userIm)) {
                        if (memberAdapter.childChecked[i][j] && !newSelections.contains(userIm)) {
                            newSelections.add(userIm);
                        }
                    }
                }
            }
        }
        return newSelections;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Toggles the row's checkbox and copies its new state to the group flag and to each child
        // flag of that group, then refreshes the button and the user strip. Returning true marks
        // the click as handled, so the list does not expand or collapse the group.
        CheckedTextView ctv = (CheckedTextView) v.findViewById(android.support.design.R.id.checkbox);
        ctv.toggle();
        memberAdapter.groupChecked[groupPosition] = ctv.isChecked();
        for (int i = 0; i < memberAdapter.childChecked[groupPosition].length; i++) {
            memberAdapter.childChecked[groupPosition][i] = ctv.isChecked();
        }

        memberAdapter.onSelectionChanged();
        return true;
    }

    private List<Group> groups = new ArrayList<>();

    /**
     * 刷新适配器
     * @param groups
     */
    public void updateGroups(List<Group> groups) {
        // Gives the adapter the new groups, then rebuilds the local copy that collectSelectedUsers
        // indexes by position, so both must keep the same order.
        memberAdapter.setGroups(groups);
        this.groups.clear();
        this.groups.addAll(groups);
        memberAdapter.setChildren(this.groups);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Each edit is passed to the adapter's filter.
        memberAdapter.getFilter().filter(s);
    }

    /**
     * A failed load is ignored and the list stays as it was.
     */
    @Override
    public void onError2(int errorCode, String errorMessage) {
    }
}
