/*
 * Lets the user pick members to remove from a group. The ids arrive as the "newmembers" string
 * array, and every id except the current user's is loaded through UserDao2 into a checkable
 * GroupMemberAdapter. Each change to a check updates the delete button's count and the strip of
 * selected users. save returns the checked ids under "newmembers" with RESULT_OK and closes.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.yodoo.crec.android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.quanotec.app.yodoosaas.adapter.GroupMemberAdapter;
import net.quanotec.app.yodoosaas.db.UserDao2;
import net.quanotec.app.yodoosaas.util.ActivityUtils;
import net.quanotec.app.yodoosaas.util.ViewInject;

/**
 * 删除成员
 */
public class DeleteMemberActivity extends BaseActivity {
    @ViewInject(id = R.id.lv_contact)
    private ListView memberListView;

    private GroupMemberAdapter memberAdapter;

    @ViewInject(id = R.id.ll_user_container)
    private LinearLayout memberContainer;
    @ViewInject(id = R.id.btn_save)
    private Button saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_member);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // An anonymous adapter subclass, so that every change to a check refreshes the button
        // label and the selected-user strip from getSelectedMembers.
        memberAdapter = new GroupMemberAdapter(currentActivity) {
            @Override
            public void onCheckChanged() {
                List<String> checkedEasemobIds = getSelectedMembers();
                int selectedCount = checkedEasemobIds.size();
                // With none checked the label is plain; with, for example, 2 checked it is
                // btn_delete_ formatted with 2.
                saveButton.setText(selectedCount == 0 ? getString(R.string.btn_delete)
                        : getString(R.string.btn_delete_, selectedCount));
                ActivityUtils.showSelectedUsers(DeleteMemberActivity.this, memberContainer, checkedEasemobIds);
            }
        };
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setBackTitleRes(R.string.back);
        setTitle(getIntentBundle().getString("title"));
        saveButton.setText(R.string.btn_delete);
        saveButton.setEnabled(true);
        String[] members = getIntentBundle().getStringArray("newmembers");
        List<String> tempMembers = new ArrayList<String>();
        if (members != null) {
            tempMembers.addAll(Arrays.asList(members));
        }
        List userList = new ArrayList<>();
        UserDao2 dao = UserDao2.getInstance(currentActivity);
        for (String easemobId : tempMembers) {
            // Each id is compared with the current user's id, so the current user never appears in
            // the list and cannot be removed.
            if (!easemobId.equals(dao.getCurrentUser().getEasemobId())) {
                userList.add(dao.getUser(easemobId));
            }
        }
        memberAdapter.addAll(userList);
        memberListView.setAdapter(memberAdapter);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
    }

    // 事件
    public void save(View view) {
        // Returns the checked ids, not the remaining members, under the same "newmembers" key the
        // activity was started with.
        List<String> newMembers = getSelectedMembers();
        String[] mms = newMembers.toArray(new String[newMembers.size()]);
        Intent intent = new Intent();
        intent.putExtra("newmembers", mms);
        setResult(RESULT_OK, intent);
        finish();
    }

    // 获取选中的环信id ,多选
    private List<String> getSelectedMembers() {
        List<String> easemobIds = new ArrayList<>();
        // Walks checkedStates index by index against the adapter items and skips repeated ids, so
        // each id appears once, in list order.
        int size = memberAdapter.checkedStates.length;
        for (int i = 0; i < size; i++) {
            String easemobId = memberAdapter.getItem(i).getEasemobId();
            if (memberAdapter.checkedStates[i]) {
                if (!easemobIds.contains(easemobId)) {
                    easemobIds.add(easemobId);
                }
            }
        }
        return easemobIds;
    }

}
