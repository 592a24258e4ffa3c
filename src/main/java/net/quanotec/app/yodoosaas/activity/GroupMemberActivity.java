/*
 * Lets the user pick one member of a group other than themself and returns that member's IM id to
 * the caller as the activity result. initData shows a loading dialog and asks GroupDao2 to load
 * groups, with this activity as the callback. onSuccess2 hands over to loadMembers, which takes
 * the group named by the "groupId" extra from the DAO, maps its IM ids to locally known users and
 * fills the adapter. Text reaching afterTextChanged filters the list, and tapping a row finishes
 * with RESULT_OK and a one-element "newmembers" array.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.yodoo.crec.android.R;

import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.yodoosaas.adapter.SwitchOwnerAdapter;
import net.quanotec.app.yodoosaas.api.HttpRequest.ResultCallback;
import net.quanotec.app.yodoosaas.db.GroupDao2;
import net.quanotec.app.yodoosaas.db.UserDao2;
import net.quanotec.app.yodoosaas.entity.Group;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.ChooseHeaderView;

/**
 * 请选择群成员：界面
 */
public class GroupMemberActivity extends BaseActivity implements TextWatcher,
        OnItemClickListener, ResultCallback {


    @ViewInject(R.id.lv_contact)
    private ListView listView;

    // 适配器
    private SwitchOwnerAdapter memberAdapter;

    // 头部视图
    private ChooseHeaderView headerView;


    @Override
    public void onSuccess2(Object result) {
        // The result is cast without a check, so the DAO must deliver a List<Group> here.
        loadMembers((List<Group>) result);
    }

    @Override
    public void onError2(int code, String message) {
        // On failure only the dialog is dismissed, and the list stays empty.
        dismissLoadingDialog();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_member);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        memberAdapter = new SwitchOwnerAdapter(currentActivity);
        headerView = new ChooseHeaderView(this, this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // 默认设置
        setTitle(R.string.title_choose_group_member);
        setBackTitleRes(R.string.back);

        // 添加头部视图
        headerView.setListView(listView);
        // The header is added as not selectable, so tapping it does not reach onItemClick as a
        // member pick.
        listView.addHeaderView(headerView.getView(), null, false);

        // 数据填充
        listView.setAdapter(memberAdapter);
        // This dialog is dismissed either in loadMembers or in onError2, whichever the load ends
        // with.
        showLoadingDialog(this).show();
        // 加载群组成员列表 (its own answer: the group settings keep listening to the group list)
        GroupDao2.getInstance(this).loadGroups(this);

    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        // 项目点击
        listView.setOnItemClickListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // 根据输入内容进行过滤
        memberAdapter.getFilter().filter(s);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Going through parent.getItemAtPosition lets the header-wrapping adapter map the
        // position, so the header row does not shift the lookup.
        User member = (User) parent.getItemAtPosition(position);
        // The caller reads the chosen id under the "newmembers" key, as an array even though only
        // one member can be chosen.
        String[] newmembers = new String[]{member.getEasemobId()};
        Intent intent = new Intent();
        intent.putExtra("newmembers", newmembers);
        setResult(RESULT_OK, intent);
        finish();
    }


    public void loadMembers(List<Group> groups) {
        dismissLoadingDialog();
        // Member ids come from the DAO's copy of the group named by the "groupId" extra, not from
        // the list passed in.
        String groupId = getIntentBundle().getString("groupId");
        List<String> imNames = GroupDao2.getInstance(currentActivity).getGroup(groupId)
                .getUserIms();

        // 取出除当前用户外的群组成员并填充列表
        List<User> members = new ArrayList<User>();
        UserDao2 dao = UserDao2.getInstance(currentActivity);

        if (imNames != null) {
            for (String username : imNames) {
                // The current user is skipped, so ids [a, me, b] give at most users a and b.
                if (!username.equals(dao.getCurrentUser().getEasemobId())) {
                    // The user may be looked up as null if the id is not in the local user store,
                    // and then it is not added to the list.
                    User userItem = dao.getUserByEasemobId(username);
                    if (userItem != null) {
                        members.add(userItem);
                    }
                }
            }

        }
        // The adapter is cleared before the new members are added, so a second load replaces the
        // list instead of doubling it.
        memberAdapter.setOwners(members);
        memberAdapter.clear();
        memberAdapter.addAll(members);
    }
}
