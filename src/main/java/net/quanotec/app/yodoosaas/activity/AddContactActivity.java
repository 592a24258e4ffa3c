/*
 * Lets the user look up a chat user by name and send a friend request through the Easemob
 * EMContactManager. The search button trims the typed name, stores it in username and shows it in
 * the user row. addContact then refuses the current user and existing friends, giving a different
 * message for a friend who is on the blacklist. Otherwise it shows a progress dialog and runs the
 * request on a worker thread. run posts the outcome back with runOnUiThread, which dismisses the
 * dialog and shows a toast.
 */
package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chat.EMContactManager;
import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.view.Progress;

/**
 * 添加联系人(手机端输入)
 */
public class AddContactActivity extends BaseActivity implements Runnable {

    /**
     * 输入的username
     */
    private EditText noteEdit;
    /**
     * Stays hidden until a non-empty name is searched, then shows the found name.
     */
    private LinearLayout userLayout;
    private TextView nameText;
    private Progress progressDialog;

    /**
     * Set by the search button and read by run on the worker thread as the user to invite.
     */
    private String username;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_contact);
    }


    /**
     * Takes a View so it fits an XML onClick handler. It checks in order: the user is not
     * yourself, then not already a friend, and only then sends the request.
     */
    public void addContact(View view) {
        String tobeAddUser = getTrimedText(nameText);
        YodooApplication application = YodooApplication.getInstance();
        if (application.getUsername().equals(tobeAddUser)) {
            String fiendUserSelf = getString(R.string.not_add_myself);

            Bundle bundle = new Bundle();
            bundle.putString(DialogActivity.DialogExtras.MESSAGE,
                    fiendUserSelf);
            openActivity(DialogActivity.class, bundle);
            return;
        }
        // 如果已经是好友了
        if (application.getEasemobUsers().containsKey(tobeAddUser)) {
            // 再检查是否在黑名单中
            if (EMContactManager.getInstance().getBlackListUsernames()
                    .contains(tobeAddUser)) {
                Bundle bundle = new Bundle();
                bundle.putString(DialogActivity.DialogExtras.MESSAGE,
                        getString(R.string.toast_add_conact_exsis));
                openActivity(DialogActivity.class, bundle);
                return;
            }


            String fiendExsisUser = getString(R.string.This_user_is_already_your_friend);
            Bundle bundle = new Bundle();
            bundle.putString(DialogActivity.DialogExtras.MESSAGE,
                    fiendExsisUser);
            openActivity(DialogActivity.class, bundle);

            return;
        }
        // The dialog ignores outside touches and is dismissed by whichever runOnUiThread branch
        // run reaches.
        progressDialog = new Progress(this);
        String request = getString(R.string.Is_sending_a_request);
        progressDialog.setMessage(request);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        new Thread(this).start();

    }


    @Override
    public void run() {
        try {
            String reason = getString(R.string.Add_a_friend);
            EMContactManager.getInstance().addContact(username, reason);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                    showToast(getResources().getString(R.string.send_successful));
                }
            });
        } catch (Exception e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                    // The exception message is appended directly to the failure text.
                    showToast(getString(R.string.Request_add_buddy_failure) + e.getMessage());
                }
            });
        }
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        noteEdit = (EditText) findViewById(R.id.edit_note);
        userLayout = (LinearLayout) findViewById(R.id.ll_user);
        nameText = (TextView) findViewById(R.id.name);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setTitle(R.string.add_friend);
        noteEdit.requestFocus();
        getRightButton().setVisibility(View.VISIBLE);
        getRightButton().setText(R.string.btn_search);
    }

    @Override
    public void onRightBtnClick(View v) {
        super.onRightIbClick(v);
        // An empty trimmed name opens a prompt dialog; a non-empty one reveals the user row for
        // adding.
        username = getTrimedText(noteEdit);
        if (TextUtils.isEmpty(username)) {
            Bundle bundle = new Bundle();
            bundle.putString(DialogActivity.DialogExtras.MESSAGE, getString(R.string.Please_enter_a_username));
            openActivity(DialogActivity.class, bundle);
        } else {
            userLayout.setVisibility(View.VISIBLE);
            nameText.setText(username);
        }
    }

    @Override
    public void initListener(Bundle savedInstanceState) {

    }



}
