/*
 * A form for creating a group chat. Save (the right button) needs a non-empty name; it takes the
 * members from "newmembers" in the intent bundle and the logged-in user's id, then calls
 * GroupDao2.createGroup with this activity as the callback. On success the new group goes back as
 * a JSON string under "group" with RESULT_OK, and the screen closes. On error only the loading
 * dialog is dismissed. The public checkbox switches the open-invite row.
 */
package net.quanotec.app.yodoosaas.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.db.GroupDao2;
import net.quanotec.app.yodoosaas.entity.Group;
import net.quanotec.app.yodoosaas.util.JsonUtils;
import net.quanotec.app.yodoosaas.util.ViewInject;

public class CreateGroupActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, HttpRequest.ResultCallback {

    @ViewInject(R.id.et_group_name)
    private EditText groupNameEdit;
    @ViewInject(R.id.et_group_introduction)
    private EditText introductionEdit;
    @ViewInject(R.id.cb_public)
    private CheckBox publicCheckBox;
    @ViewInject(R.id.ll_open_invite)
    private LinearLayout openInviteLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBackVisibility(false);
        setContentView(R.layout.activity_create_group);
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setTitle(R.string.The_new_group_chat);
        getRightButton().setVisibility(View.VISIBLE);
        getRightButton().setText(R.string.button_save);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {

        publicCheckBox.setOnCheckedChangeListener(this);
    }

    /**
     * The right button works as Save.
     */
    @Override
    public void onRightBtnClick(View view) {
        super.onRightBtnClick(view);
        String name = getTrimedText(groupNameEdit);
        String desc = getTrimedText(introductionEdit);

        // Only the name is required; an empty introduction is passed on as it is.
        if (TextUtils.isEmpty(name)) {
            showToast(R.string.Group_name_cannot_be_empty);
            return;
        }

        Bundle b = getIntentBundle();
        // If the extra is absent, getStringArray returns null, and that null goes to createGroup
        // unchanged.
        String[] members = b.getStringArray("newmembers");
        int yoooId = YodooApplication.getInstance().getLoginUser().getId();

        // The loading dialog stays up until onSuccess2 or onError2 dismisses it.
        showLoadingDialog(currentActivity, R.string.lable_creating).show();
        GroupDao2.getInstance(currentActivity).createGroup(yoooId, name, desc, members, this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        openInviteLayout.setVisibility(isChecked ? View.INVISIBLE
                : View.VISIBLE);
    }

    @Override
    public void onSuccess2(Object object) {
        // The cast expects the callback to deliver a Group.
        returnGroup((Group) object);
    }

    @Override
    public void onError2(int status, String msg) {
        // The status and message are not shown. The form stays filled in, so the user can press
        // Save again.
        dismissLoadingDialog();
    }

    public void returnGroup(final Group group) {
        dismissLoadingDialog();
        Intent intent = new Intent();
        // The group travels as a JSON string, so the caller has to parse the "group" extra back
        // into a Group.
        intent.putExtra("group", JsonUtils.toJson(group));
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
