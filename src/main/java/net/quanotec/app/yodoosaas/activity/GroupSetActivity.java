/*
 * Group settings screen. It shows members, name and owner, holds the pin and do-not-disturb
 * switches, and offers rename, owner transfer, member add and remove, QR sharing, clearing
 * history, and leaving or dissolving the group. initData makes the activity GroupDao2's callback;
 * refreshed group lists then reach onSuccess2, onGroupListChanged and showGroup, which rebuilds
 * the member grid. Every dialog confirmation reaches onClick(DialogInterface, int), told apart by
 * which dialog it came from. View clicks go to onClick(View), and picker results come back through
 * onActivityResult by request code. Network actions show a loading dialog and log an action once
 * they succeed.
 */
package net.quanotec.app.yodoosaas.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage.ChatType;
import com.yodoo.crec.android.R;
import com.zcw.togglebutton.ToggleButton;

import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.yodoosaas.adapter.GroupMemberGridAdapter;
import net.quanotec.app.yodoosaas.api.HttpRequest.ResultCallback;
import net.quanotec.app.yodoosaas.controller.ConversationController;
import net.quanotec.app.yodoosaas.db.ConversationDao;
import net.quanotec.app.yodoosaas.db.GroupDao2;
import net.quanotec.app.yodoosaas.db.InviteMessgeDao;
import net.quanotec.app.yodoosaas.db.UserDao2;
import net.quanotec.app.yodoosaas.entity.Group;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.util.ChatHelper;
import net.quanotec.app.yodoosaas.util.ContactPicker;
import net.quanotec.app.yodoosaas.util.DrawableUtil;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.ClearRecodeDialog;
import net.quanotec.app.yodoosaas.view.ClearRecodeDialog.OnClearListener;
import net.quanotec.app.yodoosaas.view.EditDialog;
import net.quanotec.app.yodoosaas.view.ExpandGridView;
import net.quanotec.app.yodoosaas.view.IOSDialog;
import net.quanotec.app.yodoosaas.view.LoadingDialog;

/**
 * 群设置
 */
@SuppressLint("NewApi")
public class GroupSetActivity extends BaseActivity implements
        DialogInterface.OnClickListener, OnTouchListener, ToggleButton.a_2, ResultCallback, OnClearListener {

    /**
     * Set in onCreate to the latest instance created.
     */
    protected static GroupSetActivity instance;

    // 视图对象
    @ViewInject(R.id.tv_member_count)
    private TextView memberCountView;
    @ViewInject(R.id.tv_group_name)
    private TextView groupNameView;
    @ViewInject(R.id.tv_owner)
    private TextView ownerView;
    @ViewInject(R.id.btn_exit_group)
    private Button exitButton;
    @ViewInject(R.id.rl_owner)
    private View ownerRow;
    @ViewInject(R.id.gridview)
    private ExpandGridView memberGrid;

    @ViewInject(R.id.tb_top)
    private ToggleButton topToggle;

    @ViewInject(R.id.tb_disturb)
    private ToggleButton disturbToggle;

    /**
     * Null until showGroup first runs, which is why onTouch and onBackPressed check it before
     * reading editMode.
     */
    private GroupMemberGridAdapter memberAdapter;

    // 成员变量
    private String groupId;
    private GroupDao2 groupDao;

    // 子组件对象
    private EditDialog nameDialog;
    private IOSDialog ownerDialog;
    private IOSDialog exitDialog;
    private IOSDialog clearDialog;
    private ClearRecodeDialog clearRecordDialog;

    // 成员变量
    private int lastClickedId;
    /**
     * Chosen through the owner picker result (207) and used when ownerDialog is confirmed, then
     * again in onGroupListChanged to log the transfer.
     */
    private int newOwnerId;
    /**
     * Set when the transfer is confirmed and cleared by the next group list refresh, so only that
     * refresh logs MODIFY_GROUP_OWNER.
     */
    private boolean ownerChanged;

    public String groupKey = null;

    @Override
    public void onSuccess2(Object result) {
        // The result is cast without a check; onGroupListChanged reads the group from the DAO, not
        // from this list.
        onGroupListChanged((List<Group>) result);
    }

    /**
     * Errors from refreshes and owner changes are ignored here, and no loading dialog is
     * dismissed.
     */
    @Override
    public void onError2(int code, String message) {

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView, so the static reference is available as soon as creation
        // starts.
        instance = this;
        setContentView(R.layout.activity_group_set);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // 初始化子组件对象
        exitDialog = new IOSDialog(currentActivity);
        clearDialog = new IOSDialog(currentActivity);
        nameDialog = new EditDialog(currentActivity);
        ownerDialog = new IOSDialog(currentActivity);
        clearRecordDialog = new ClearRecodeDialog(currentActivity);

        // The DAO is fetched once here and used by all later handlers.
        groupDao = GroupDao2.getInstance(currentActivity);
    }

    @SuppressLint("NewApi")
    @Override
    public void initData(Bundle savedInstanceState) {
        // 默认设置
        setTitle(R.string.title_group_set);
        setBackTitleRes(R.string.back);

        // 配置退出对话框
        exitDialog.setMessage(R.string.lable_exit_group_prompt);
        exitDialog.setNegativeButton(R.string.btn_cancel, null);
        exitDialog.setPositiveButton(R.string.btn_sure, this);

        // 配置清空对话框
        clearDialog.setMessage(R.string.clear_all_records);
        clearDialog.setNegativeButton(R.string.btn_cancel, null);
        clearDialog.setPositiveButton(R.string.btn_sure, this);

        // 配置编辑名对话框
        nameDialog.setNegativeButton(R.string.btn_cancel, null);
        nameDialog.setPositiveButton(R.string.btn_sure, this);

        // 配置转移对话框
        ownerDialog.setNegativeButton(R.string.btn_cancel, null);
        ownerDialog.setPositiveButton(R.string.btn_sure, this);

        // 获取群信息并显示
        groupId = getIntentBundle().getString("groupId");

        boolean top = groupDao.isTop(groupId);
        topToggle.setToggle(top);

        boolean disturb = groupDao.isDisturb(groupId);
        disturbToggle.setToggle(disturb);

        // 联网刷新群列表，并显示群信息
        groupDao.setCallback(this);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        // 成员网格监听
        memberGrid.setOnTouchListener(this);

        // 置顶
        topToggle.setOnToggleChanged(this);

        // 免打扰
        disturbToggle.setOnToggleChanged(this);

        // 清除聊天记录
        clearRecordDialog.setOnClearListener(this);


    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dialogs are told apart by their identity. The last else covers clearDialog and any other
        // dialog that calls this listener.
        if (dialog == exitDialog) {
            // 退出事件
            dissolveGroup(groupId);
        } else if (dialog == nameDialog) {
            Group group = groupDao.getGroup(groupId);
            String groupname = group.getGroupName();
            String description = group.getDescription();
            // The typed text is used only if the last view click was the name row; otherwise the
            // stored name is sent unchanged along with the description.
            if (lastClickedId == R.id.rl_group_name) {
                groupname = nameDialog.getInputText();
            }
            // An empty name is refused with a toast, and no request is sent.
            if (TextUtils.isEmpty(groupname)) {
                showToast(R.string.Group_name_cannot_be_empty);
            } else {
                // 修改群名称
                renameGroup(groupId, groupname, description);
            }
        } else if (dialog == ownerDialog) {
            // The flag must be set before the request, because the refreshed list arriving at
            // onSuccess2 is what logs the transfer.
            ownerChanged = true;
            groupDao.changeOwner(newOwnerId, groupId, this);
        } else {
            // This branch is reached by the clear-records confirmation.
            groupDao.clearRecords(groupId);

        }
    }

    /**
     * Dispatches by view id, then stores that id in lastClickedId for the name dialog
     * confirmation.
     */
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btn_clean_recode:
                // The clear options dialog is anchored at the button, and its choice returns
                // through onClear.
                clearRecordDialog.showFor(v);
                break;
            case R.id.btn_exit_group:
                // 退出群
                boolean isOwner = groupDao.getGroup(groupId)
                        .getOwnerId() == UserDao2.getInstance(currentActivity)
                        .getCurrentUser().getId();
                // The owner is warned that the group will be dissolved, while other members see
                // the plain exit prompt.
                exitDialog
                        .setMessage(isOwner ? R.string.dissolution_group_hint
                                : R.string.lable_exit_group_prompt);
                exitDialog.show();
                break;
            case R.id.rl_disturb:
                // A tap on the row is forwarded to the switch itself.
                disturbToggle.a();
                break;
            case R.id.rl_group_name:
                // 修改群名
                CharSequence hintText = groupNameView.getHint();
                String hint = TextUtils.isEmpty(hintText) ? null : hintText.toString();
                String name = getTrimedText(groupNameView);
                String t = getString(R.string.title_modify_group_name);
                // The entered name comes back in onActivityResult under request code 4081.
                showPickerC(t, hint, name, null, 4081);
                break;
            case R.id.rl_owner:
                // 转移所有者
                Bundle data = new Bundle();
                data.putString("groupId", groupId);
                // The picked user returns under request code 207 and is then confirmed through
                // ownerDialog.
                openActivityForResult(SwitchOwnerActivity.class, data,
                        207);
                break;

            case R.id.rl_qrcode:
                // 分享群二维码
                String inviteBy = UserDao2.getInstance(currentActivity).getCurrentUser().getId() + "";
                // The current user's numeric id is sent as the inviter, and the group's IM id as
                // the "qrcode" key.
                data = new Bundle();
                data.putString("qrcode", groupId);
                data.putString("inviteBy", inviteBy);
                openActivity(GroupQrcodeActivity.class, data);
                break;
            case R.id.rl_top:
                topToggle.a();
                break;
            case R.id.tv_member_count:
                // 查看群成员
                data = new Bundle();
                data.putString("groupId", groupId);
                openActivity(GroupMemberActivity.class, data);
                break;
            default:
                break;
        }
        // Stored after every click, including ids without a case.
        lastClickedId = v.getId();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // 触摸成员网格时退出编辑状态
        if ((event.getAction() != MotionEvent.ACTION_DOWN)
                || memberAdapter == null || (!memberAdapter.editMode)) {
            // Only a touch-down during edit mode is consumed; any other event returns false, so
            // the grid handles it normally.
            return false;
        }
        // Leaving edit mode needs a redraw so the grid items change back to their normal look.
        memberAdapter.editMode = false;
        memberAdapter.notifyDataSetChanged();
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker or a result without data is ignored.
        if (data == null || resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Codes 63 and 255 carry the IM ids chosen through ContactPicker for adding and
            // removing members.
            case 63:
                // 添加成员
                addMembers(ContactPicker.getSelectedIds(data));
                break;
            case 255:
                // 移除成员
                removeMembers(ContactPicker.getSelectedIds(data));
                break;
            case 207:
                // 指定新群主
                String[] ids = ContactPicker.getSelectedIds(data);
                // Only the first selected id is used as the new owner.
                if (ids != null && ids.length > 0) {
                    User member = UserDao2.getInstance(currentActivity)
                            .getUserByEasemobId(ids[0]);
                    // Only stored here; the change is sent when ownerDialog is confirmed.
                    newOwnerId = member.getId();
                    String content = getString(R.string.lable_sure_assignment,
                                               member.getRemark());
                    ownerDialog.setMessageText(content);
                    ownerDialog.show();
                }
                break;
            case 4081:
                Group group = groupDao.getGroup(groupId);
                String description = group.getDescription();
                // The new name comes from the picker's extra string, and the current description
                // is sent along with it.
                String groupname = getExtraString(data);
                if (TextUtils.isEmpty(groupname)) {
                    showToast(R.string.Group_name_cannot_be_empty);
                } else {
                    // 修改群名称
                    renameGroup(groupId, groupname, description);
                }
                break;
        }
    }

    @Override
    public void onBackClick(View v) {
        // The title-bar back button goes through the same edit-mode and chat-reopening logic.
        onBackPressed();
    }


    @Override
    public void onBackPressed() {
        // 处于编辑状态时，先退出编辑状态
        if (memberAdapter != null && memberAdapter.editMode) {
            memberAdapter.editMode = false;
            memberAdapter.notifyDataSetChanged();
            return;
        }
        // 当前聊天界面为空时，启动聊天界面
        if (ChatActivity.currentInstance == null) {
            ChatHelper.openChat(currentActivity, groupId,
                    ChatType.GroupChat);
        }
        super.onBackPressed();
    }

    @Override
    public void a(View v, boolean checked) {
        // The switches are told apart by view id, and groupDao flips its stored flag for the
        // group.
        switch (v.getId()) {
            case R.id.tb_top:
                // 置顶
                groupDao.toggleTop(groupId);
                break;
            case R.id.tb_disturb:
                // 免打扰
                groupDao.toggleDisturb(groupId);
                break;
        }
    }

    @Override
    public void onClear(View v, int days) {
        // Clears the group's records through the DAO and then confirms with a toast.
        groupDao.clearRecords(groupId);
        showToast(R.string.toast_chat_record_clear);
    }

    public void onGroupListChanged(List<Group> groups) {
        // The group is read from the DAO by groupId each time, so the display follows the latest
        // cached data.
        showGroup(groupDao.getGroup(groupId));

        // 记录身份转移
        if (ownerChanged) {
            // The transfer is logged with the new owner's IM id, resolved from newOwnerId.
            UserDao2 userDao = UserDao2.getInstance(currentActivity);
            String newOwnerName = userDao.getEasemobIdById(newOwnerId);
            groupDao.recordAction("MODIFY_GROUP_OWNER", groupId, null, newOwnerName);
        }

        // Reset on every refresh, so a later refresh does not log the transfer again.
        ownerChanged = false;

    }

    /**
     * 显示群相关信息
     */
    public void showGroup(Group group) {

        // 显示群头像和群成员列表
        List<String> memberList = group.getUserIms();
        // A group with no member list shows as an empty grid.
        List<String> showMembers = memberList == null ? new ArrayList<String>()
                : memberList;
        String owner = UserDao2.getInstance(this).getEasemobIdById(
                group.getOwnerId());
        // Moves the owner to the front when present and not already first, so [a, owner, b]
        // becomes [owner, a, b].
        if (showMembers.size() > 0 && (!TextUtils.equals(owner, showMembers.get(0)))
                && showMembers.contains(owner)) {
            showMembers.remove(owner);
            showMembers.add(0, owner);
        }
        // A new adapter replaces the old one on each refresh.
        memberAdapter = new GroupMemberGridAdapter(this,
                R.layout.item_user_grid, showMembers, group, 6);
        memberGrid.setAdapter(memberAdapter);
        memberCountView.setText(getString(R.string.lable_group_member,
                group.getUserCount()));

        // 显示群名称
        String groupName = group.getGroupName();
        String hint = getString(R.string.lable_unnaming);

        // A group that has not been renamed shows a blank name with an "unnamed" hint.
        if (!group.isRenamed()) {
            groupNameView.setText(null);
            groupNameView.setHint(hint);
        } else {
            groupNameView.setText(groupName);
            groupNameView.setHint(null);
        }
        ownerView.setText(group.getOwnerName());

        // 根据是否群主进行设置
        boolean isowner = group.getOwnerId() == UserDao2.getInstance(currentActivity)
                .getCurrentUser().getId();
        // Only the owner can open the owner transfer row, and only the owner sees the arrow on it.
        ownerRow.setClickable(isowner);
        exitButton.setText(isowner ? R.string.btn_dismiss_group
                : R.string.btn_exit_group);
        Drawable rightDrawable = isowner ? DrawableUtil.getDrawable(currentActivity,
                R.drawable.draw_arrow_gray_right) : null;
        ownerView.setCompoundDrawables(null, null, rightDrawable, null);

        // This also closes the loading dialog for the rename, add and remove actions, whose
        // success paths call showGroup.
        dismissLoadingDialog();
    }

    /**
     * 修改群名称
     */
    private void renameGroup(final String groupId, final String groupname,
                             final String description) {
        // Closed on either outcome, in onGroupRenamed or in onError2.
        LoadingDialog dialog = showLoadingDialog(currentActivity);
        dialog.setMessage(R.string.Is_sending_a_request);
        dialog.show();

        groupDao.renameGroup(groupId, groupname, description,
                new ResultCallback() {

                    @Override
                    public void onSuccess2(Object result) {
                        onGroupRenamed((Group) result);

                    }

                    public void onGroupRenamed(Group group) {
                        showGroup(group);
                        dismissLoadingDialog();
                        // Logs the rename with the name returned by the server response.
                        groupDao.recordAction("MODIFY_GROUP_NAME", GroupSetActivity.this.groupId, group.getGroupName(), (String) null);
                    }

                    @Override
                    public void onError2(int code, String message) {
                        dismissLoadingDialog();
                    }
                });
    }

    /**
     * 退出或解散群
     */
    private void dissolveGroup(final String groupId) {
        showLoadingDialog(currentActivity).show();
        // The chat screen is flagged before the request, and onError2 clears the flag if the
        // request fails.
        if (ChatActivity.currentInstance != null) {
            ChatActivity.currentInstance.leftGroup = true;
        }
        groupDao.dissolveGroup(groupId, new ResultCallback() {
            @Override
            public void onSuccess2(Object result) {
                onGroupDissolved((Group) result);
            }

            public void onGroupDissolved(Group group) {
                // The group is read again from the DAO, and the current user is compared with its
                // owner to decide whether to show the dissolve toast.
                group = groupDao.getGroup(GroupSetActivity.this.groupId);
                boolean ownerLeft = group.getOwnerId() == UserDao2
                        .getInstance(currentActivity).getCurrentUser().getId();
                if (ownerLeft) {
                    showToast(getString(
                            R.string.lable_your_delete_group_name_message,
                            group.getGroupName()));
                }

                // 从数据库中删除并关闭当前的聊天
                deleteConversation2(groupId);
                dismissLoadingDialog();
                // RESULT_OK tells the caller that the group was left or dissolved.
                setResult(RESULT_OK);
                finish();
                // The chat for this group is also closed, since the user is no longer in the
                // group.
                if (ChatActivity.currentInstance != null) {
                    ChatActivity.currentInstance.finish();
                }
            }

            @Override
            public void onError2(int code, String message) {
                // The flag set before the request is undone, because the user is still in the
                // group.
                if (ChatActivity.currentInstance != null) {
                    ChatActivity.currentInstance.leftGroup = false;
                }
                dismissLoadingDialog();
            }
        });
    }

    /**
     * 添加群成员
     */
    private void addMembers(final String[] newmembers) {
        // 新建对话框
        showLoadingDialog(currentActivity, R.string.being_added).show();
        // 联网添加成员
        groupDao.addMembers(groupId, newmembers, new ResultCallback() {
            @Override
            public void onSuccess2(Object result) {
                onMembersAdded((Group) result);
            }

            // On success the grid refreshes, the added IM ids are logged, any open chat is closed
            // and the group chat is reopened. The settings screen then finishes.
            public void onMembersAdded(Group group) {
                showGroup(group);
                groupDao.recordAction("GROUP_ADD_MEMBER", groupId, newmembers);
                // 关闭聊天界面
                if (ChatActivity.currentInstance != null) {
                    ChatActivity.currentInstance.finish();
                }

                ChatHelper.openChat(currentActivity, groupId, ChatType.GroupChat);
                finish();
            }

            @Override
            public void onError2(int code, String message) {
                dismissLoadingDialog();
            }
        });
    }


    /**
     * 移除群组人员
     */
    private void removeMembers(final String[] removemembers) {

        // showGroup on success or onError2 closes this dialog.
        showLoadingDialog(currentActivity, R.string.deleting).show();
        groupDao.removeMembers(groupId, removemembers,
                new ResultCallback() {
                    @Override
                    public void onSuccess2(Object result) {
                        onMembersRemoved((Group) result);
                    }

                    public void onMembersRemoved(Group group) {
                        showGroup(group);
                        // The removed IM ids are logged against the group once the server
                        // confirms.
                        groupDao.recordAction("GROUP_REMOVE_MEMBER", groupId,
                                removemembers);
                    }

                    @Override
                    public void onError2(int code, String message) {
                        dismissLoadingDialog();
                    }
                });
    }

    /**
     * 删除会话及相关的本地记录
     */
    private void deleteConversation2(final String username) {
        // 在新线程中删除数据库聊天记录
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on a background thread. It deletes the IM conversation, then the invite
                // messages, then the local conversation list entry and its database row, all keyed
                // by the group's IM id.
                EMChatManager.getInstance().deleteConversation(
                        username, true, true);
                new InviteMessgeDao(GroupSetActivity.this.currentActivity)
                        .deleteInviteMessage(username);

                // 从本地会话列表中进行移除
                ConversationController.removeConversation(currentActivity, username);
                ConversationDao.getInstance(GroupSetActivity.this.currentActivity)
                        .deleteConversation(username);
            }
        }).start();
    }

}
