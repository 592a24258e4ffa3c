/*
 * Shows the logged-in user's company, its name and code, a switch for whether staff may find it,
 * and an exit or dismiss button, and sends changes to the server. initData reads the cached login
 * user to choose which controls show, then asks for the switch state. allowCallback sets the
 * switch and, when it shows the invite row, starts InviteCodeGetter, whose code replaces the code
 * text. Confirming the dialog sets MainActivity.instance.removing and sends dismissCompany. On
 * success the activity registers itself as the application's chat callback: its onSuccess clears
 * chat history and returns to login, and the error handlers clear removing.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.yodoo.crec.android.R;
import com.zcw.togglebutton.ToggleButton;

import net.quanotec.app.base.common.Constants.ErrorMessages;
import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.api.ApiClient;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.db.UserDao2;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.util.InputDialogUtils;
import net.quanotec.app.yodoosaas.util.InviteCodeGetter;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.IOSDialog;

public class MyCompanyActivity extends BaseActivity implements DialogInterface.OnClickListener, EMCallBack, ToggleButton.OnToggleChanged, HttpRequest.ResultCallback, InviteCodeGetter.InviteCodeCallback {
    /**
     * Shared confirmation dialog for both exit and dismiss; onClick sets its text per button, and
     * initData sets its buttons once.
     */
    private IOSDialog dialog;
    @ViewInject(id = R.id.rl_allow_staff)
    private RelativeLayout allowStaffLayout;

    @ViewInject(id = R.id.tb_allow)
    private ToggleButton allowToggle;

    @ViewInject(id = R.id.tv_allow)
    private TextView allowText;

    @ViewInject(id = R.id.tv_org_code)
    private TextView orgCodeText;

    @ViewInject(id = R.id.tv_company_name)
    private TextView companyNameText;

    @ViewInject(id = R.id.btn_exit_company)
    private Button exitButton;

    @ViewInject(id = R.id.btn_dismiss_company)
    private Button dismissButton;

    @ViewInject(id = R.id.ll_computer)
    private LinearLayout computerLayout;

    @ViewInject(id = R.id.rl_company_name)
    private RelativeLayout companyNameLayout;

    /**
     * Name typed in the edit dialog, kept so orgNameCallback can store and show it after the
     * server accepts it.
     */
    private String newOrgName;

    @ViewInject(id = R.id.line_invite_code)
    private View inviteCodeLine;

    @ViewInject(id = R.id.rl_invite_code)
    private RelativeLayout inviteCodeLayout;

    /**
     * True unless the login user's type is 0. It decides the switch, the computer row, the invite
     * row when the status load fails, and the add button.
     */
    private boolean hasCompany;

    private InviteCodeGetter inviteCodeGetter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_company);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        dialog = new IOSDialog(currentActivity);
        inviteCodeGetter = new InviteCodeGetter(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setTitle(R.string.title_my_company);
        setBackTitleRes(R.string.back);
        User user = YodooApplication.getInstance().getLoginUser();
        int type = user.getType();
        // Type 0 means the user belongs to no company, so the read-only text replaces the switch.
        hasCompany = type != 0;
        if (hasCompany) {
            allowText.setVisibility(View.GONE);
            allowToggle.setVisibility(View.VISIBLE);
        } else {
            allowText.setVisibility(View.VISIBLE);
            allowToggle.setVisibility(View.GONE);
        }
        companyNameText.setText(user.getOrgName());
        orgCodeText.setText(user.getOrgCode());
        // Type 2 shows the dismiss button instead of the exit button.
        boolean admin = type == 2;
        dismissButton.setVisibility(admin ? View.VISIBLE : View.GONE);
        exitButton.setVisibility(admin ? View.GONE : View.VISIBLE);
        computerLayout.setVisibility(hasCompany? View.VISIBLE : View.GONE);
        allowStaffLayout.setClickable(hasCompany);
        allowToggle.setEnabled(hasCompany);
        dialog.setNegativeButton(R.string.btn_cancel, null);
        dialog.setPositiveButton(R.string.btn_sure, this);
        // A success reply means staff search is allowed and an error means it is not; see
        // allowCallback.
        ApiClient.getInstance(currentActivity).loadAllowStatus(true, allowCallback);//获取允许员工搜索
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        allowToggle.setOnToggleChanged(this);
    }

    @Override
    public void onCodeReceived(String code) {
        orgCodeText.setText(code);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_dismiss_company:
                dialog.setMessage(R.string.lable_you_sure_dismiss_org);
                dialog.show();
                break;
            case R.id.btn_exit_company:
                dialog.setMessage(R.string.lable_you_sure_exit_org);
                dialog.show();
                break;
            case R.id.rl_company_name:
                // 4090 is the request code that onActivityResult matches to read the new name.
                InputDialogUtils.showInputDialog(this, R.string.title_edit_org_name, R.string.hint_please_input_org_name, getTrimedText(companyNameText), 25, 4090);
                break;
            case R.id.rl_allow_staff:
                allowToggle.toggle();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        companyNameLayout.isClickable();
        if (MainActivity.instance != null) {
            // removing stays true until onError or onError2 clears it; on success the main screen
            // is finished instead.
            MainActivity.instance.removing = true;
        }
        showLoadingDialog(currentActivity, R.string.Is_sending_a_request).show();
        ApiClient.getInstance(currentActivity).dismissCompany(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // A cancelled dialog or missing data leaves the name unchanged.
        if (resultCode == RESULT_OK && result != null) {
            switch (requestCode) {
                case 4090:
                    newOrgName = getExtraString(result);
                    if (TextUtils.isEmpty(newOrgName)) {
                        showToast(R.string.toast_org_name_error);
                    } else {
                        ApiClient.getInstance(currentActivity).updateOrgName(newOrgName, orgNameCallback);
                    }
                    break;
            }
        }
    }

    @Override
    public void onSuccess() {
        // Chat history is deleted before the UI work is queued. runOnUiThread puts the dialog
        // dismissal, request cancelling and navigation on the main thread, whichever thread
        // reports success.
        EMChatManager.getInstance().deleteAllConversation();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoadingDialog();
                // Cancels outstanding HTTP requests before leaving for the login screen.
                HttpRequest.getHttpClient().cancelAllRequests(true);
                exitToLogin();
            }
        });
    }

    /** The session has ended: the main screen closes and the login opens. */
    private void exitToLogin() {
        if (MainActivity.instance != null) {
            MainActivity.instance.finish();
        }
        openActivity(LoginActivity.class);
        finish();
    }

    @Override
    public void onError(final int errorCode, String message) {
        if (MainActivity.instance != null) {
            MainActivity.instance.removing = false;
        }
        runOnUiThread(new Runnable() {
            public void run() {
                dismissLoadingDialog();
            }
        });
    }

    @Override
    public void onError2(int errorCode, String errorContent) {
        dismissLoadingDialog();
        // These three codes get a dialog with a specific prompt. Every other code is looked up in
        // ErrorMessages, with a generic network toast when no text is found.
        if (errorCode == 11034 || errorCode == 110034 || errorCode == 110035) {
            IOSDialog dialog = new IOSDialog(currentActivity);
            int messageId = 0;
            switch (errorCode) {
                case 110034:
                    messageId = R.string.lable_exit_org_has_unverify_prompt;
                    break;
                case 110035:
                    messageId = R.string.lable_exit_org_has_approvaling_prompt;
                    break;
                case 11034:
                    messageId = R.string.lable_exit_org_has_approval_prompt;
                    break;
                default:
                    messageId = R.string.lable_exit_org_has_work_prompt;
                    break;
            }
            dialog.setMessage(messageId);
            dialog.setPositiveButton(R.string.btn_sure, null);
            dialog.show();
        } else {
            String message = ErrorMessages.getMessage(errorCode);
            if (!TextUtils.isEmpty(message)) {
                showToast((CharSequence) message);
            } else {
                showToast(R.string.quanotec_toast_net_exception);
            }
        }
        // Clearing removing here as well as in onError means each failure path of the dismiss
        // request resets it.
        if (MainActivity.instance != null) {
            MainActivity.instance.removing = false;
        }
    }

    @Override
    public void a(View v, boolean isOn) {
        // The new state is sent with no callback. The add button call passes false only when the
        // user has no company and the switch is off.
        ApiClient.getInstance(currentActivity).updateAllowStatus(isOn, null);
        if (MainActivity.instance != null) {
            MainActivity.instance.hideAddButton(isOn || hasCompany);
        }
    }

    /**
     * Callback for the staff-search status request. On success the switch is on and the invite row
     * shows. On error the switch is off and the invite row shows only for users with a company.
     * Each path that shows the row also requests the code.
     */
    private HttpRequest.ResultCallback<String> allowCallback = new HttpRequest.ResultCallback<String>() {
        @Override
        public void onSuccess2(String result) {
            allowToggle.setToggle(true);
            allowText.setText(R.string.lable_allow);
            inviteCodeLine.setVisibility(View.VISIBLE);
            inviteCodeLayout.setVisibility(View.VISIBLE);
            inviteCodeGetter.requestCode(MyCompanyActivity.this);
        }

        @Override
        public void onError2(int errorCode, String errorContent) {
            allowToggle.setToggle(false);
            allowText.setText(R.string.lable_not_allow);
            if (hasCompany) {
                inviteCodeLine.setVisibility(View.VISIBLE);
                inviteCodeLayout.setVisibility(View.VISIBLE);
                inviteCodeGetter.requestCode(MyCompanyActivity.this);
            } else {
                inviteCodeLine.setVisibility(View.GONE);
                inviteCodeLayout.setVisibility(View.GONE);
            }
        }

    };

    /**
     * On success it updates the stored current user and the application's copy, then the label. On
     * error nothing changes, so the old name stays.
     */
    private HttpRequest.ResultCallback<String> orgNameCallback = new HttpRequest.ResultCallback<String>() {
        @Override
        public void onSuccess2(String result) {
            User user = UserDao2.getInstance(currentActivity).getCurrentUser();
            user.setOrgName(newOrgName);
            YodooApplication.getInstance().setUser(user);
            companyNameText.setText(newOrgName);
        }

        @Override
        public void onError2(int errorCode, String errorContent) {

        }
    };

    public void refreshUser(String hxId) {
        // Registers this activity with the application as its chat callback; onSuccess, onError
        // and onProgress below are the EMCallBack methods it offers.
        YodooApplication.getInstance().setChatCallback(this);
    }

    @Override
    public void onSuccess2(Object result) {
        // Reached when dismissCompany succeeds; the reply is cast to String.
        refreshUser((String) result);
    }

    @Override
    public void onProgress(int progress, String status) {

    }

    @Override
    public void onError(int code) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels InviteCodeGetter when the screen is destroyed, so a pending code request is
        // stopped.
        inviteCodeGetter.cancel();
    }

}
