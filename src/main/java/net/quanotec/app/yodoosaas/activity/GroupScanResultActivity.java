/*
 * Shows the outcome of scanning a group QR code and lets the user join the group. initData reads
 * the "group_scan_success" flag and a serialized Group from the intent. On failure it shows a
 * rescan prompt. On success it shows the group and, if the application's group map lacks it, adds
 * it there for now. The join button asks GroupDao2 to add the current user with this activity as
 * the callback. Success leads to enterGroupChat, and an error removes the entry that was added for
 * now.
 */
package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMMessage.ChatType;
import com.yodoo.crec.android.R;

import java.util.Map;

import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.api.HttpRequest.ResultCallback;
import net.quanotec.app.yodoosaas.db.GroupDao2;
import net.quanotec.app.yodoosaas.db.UserDao2;
import net.quanotec.app.yodoosaas.entity.Group;
import net.quanotec.app.yodoosaas.util.AvatarLoader;
import net.quanotec.app.yodoosaas.util.ChatHelper;
import net.quanotec.app.yodoosaas.util.ViewInject;

/**
 * 扫描群二维码结果
 */
public class GroupScanResultActivity extends BaseActivity implements
        OnClickListener, ResultCallback {

    @ViewInject(R.id.iv_group_avatar)
    private ImageView avatarView;

    @ViewInject(R.id.tv_group_name)
    private TextView nameView;

    @ViewInject(R.id.tv_group_count)
    private TextView countView;

    @ViewInject(R.id.tv_prompt)
    private TextView promptView;

    @ViewInject(R.id.btn_join)
    private Button joinButton;


    /**
     * True only when the intent flagged success; onClick uses it to choose between joining and
     * going back to rescan.
     */
    private boolean scanSuccess;

    /**
     * The group's IM id. It stays null on a failed scan, which onError2 checks.
     */
    private String groupId;

    /**
     * Records whether the group was already in the application map before this screen added it, so
     * onError2 removes only an entry this screen put there.
     */
    private boolean alreadyMember;

    @Override
    public void onSuccess2(Object result) {
        enterGroupChat((Group) result);
    }

    @Override
    public void onError2(int code, String message) {
        dismissLoadingDialog();
        // The map entry is undone only if this screen added it.
        if (!alreadyMember && groupId != null) {
            YodooApplication.getInstance().getGroups().remove(groupId);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_scan_result);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setTitleVisible(false);
        setBackTitleRes(R.string.back);

        Bundle data = getIntentBundle();
        scanSuccess = data.getBoolean("group_scan_success", false);
        Group group = (Group) data.getSerializable("group");


        // A missing Group object is treated the same as a failed scan.
        if ((!scanSuccess) || group == null) {
            joinButton.setText(R.string.btn_rescan);
            promptView.setText(R.string.lable_scan_failure_rescan);
            countView.setVisibility(View.INVISIBLE);
            avatarView.setImageResource(R.drawable.img_scan_failure);
            nameView.setText(R.string.lable_scan_failure);
        } else {
            joinButton.setText(R.string.btn_join_the_group);
            promptView.setText(R.string.lable_confirm_join_group);
            countView.setVisibility(View.VISIBLE);
            // 显示群信息
            Map<String, Group> groups = YodooApplication.getInstance()
                    .getGroups();
            groupId = group.getEasemobId();
            int userCount = group.getUserCount();
            String groupName = group.getGroupName();
            // Membership is checked before the put below, since after it containsKey would always
            // be true.
            alreadyMember = groups.containsKey(groupId);
            if (!alreadyMember) {
                // The scanned group is put into the application map ahead of the join request, and
                // onError2 takes it out again if the request fails.
                groups.put(groupId, group);
            }
            AvatarLoader.loadAvatar(this, groupId, avatarView);
            nameView.setText(groupName);
            countView.setText(getString(R.string.lable_group_total_people,
                                           userCount));

        }

    }

    @Override
    public void initListener(Bundle savedInstanceState) {
    }

    @Override
    public void onClick(View v) {
        // On a failed scan, the same button acts as "rescan".
        if (v.getId() == R.id.btn_join) {
            if (scanSuccess) {
                // 扫描二维码提交请求申请群
                if (alreadyMember) {
                    // An existing member gets only a toast, and no request is sent.
                    showToast(R.string.toast_join_group_exists_prompt);
                } else {
                    joinGroup(new String[]{UserDao2.getInstance(currentActivity)
                            .getCurrentUser().getEasemobId()});
                }
            } else {
                // 返回设置标识，之后重新扫描
                setResult(RESULT_OK);
                // RESULT_OK without data tells the caller to scan again.
                finish();
            }

        }
    }


    /**
     * 加入群
     */
    private void joinGroup(String[] newMembers) {
        showLoadingDialog(currentActivity, R.string.being_added).show();
        // This activity is the callback, so the outcome arrives at onSuccess2 or onError2.
        GroupDao2.getInstance(currentActivity).addMembers(groupId, newMembers, this);

    }

    /**
     * Uses the groupId field rather than the id inside the returned group. The join is logged with
     * the owner's IM id, the group id and the current user's IM id.
     */
    public void enterGroupChat(Group group) {
        dismissLoadingDialog();
        UserDao2 dao = UserDao2.getInstance(this);
        // 记录加入群的动作数据
        GroupDao2.getInstance(this).recordAction("GROUP_ADD_MEMBER",
                dao.getEasemobIdById(group.getOwnerId()), groupId,
                new String[]{dao.getCurrentUser().getEasemobId()});

        // 关闭聊天界面
        if (ChatActivity.currentInstance != null) {
            // Any open chat screen is closed first, so the new group chat is not stacked on top of
            // it.
            ChatActivity.currentInstance.finish();
        }

        // 进入群聊页面并关闭当前页面
        ChatHelper.openChat(currentActivity, groupId, ChatType.GroupChat);
        // This screen finishes after the chat is opened, so back does not return to the scan
        // result.
        finish();
    }
}
