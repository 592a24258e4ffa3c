/*
 * A page that invites a contact by name and phone number. Both inputs share one TextWatcher that
 * clears the phone when the name changes. It enables the add button only when both fields are
 * filled and the phone passes AppUtils2.isValidPhone. add sends the trimmed values through
 * ApiClient.inviteByPhone, and on success it shows a toast with the name and closes the page.
 */
package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.api.ApiClient;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.util.AppUtils2;
import net.quanotec.app.yodoosaas.util.ViewInject;

/**
 * 手机号邀请页面
 *
 */
public class PhoneInviteActivity extends BaseActivity implements
        TextWatcher, HttpRequest.ResultCallback {
    @ViewInject(id = R.id.et_add_name)
    private EditText nameInput;

    @ViewInject(id = R.id.et_add_phone)
    private EditText phoneInput;

    @ViewInject(id = R.id.btn_add)
    private Button addButton;

    @ViewInject(id = R.id.tv_prompt)
    private TextView promptText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_invite);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setTitle(R.string.title_phone_invite);
        setBackTitleRes(R.string.back);
        promptText.setText(Html.fromHtml(getString(R.string.lable_phone_invite_prompt)));
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        nameInput.addTextChangedListener(this);
        phoneInput.addTextChangedListener(this);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only a name edit clears the phone. setText runs this watcher again for the phone field,
        // which does not match the name editable, so it does not loop.
        if (s == nameInput.getEditableText()) {
            phoneInput.setText(null);
        }

        String name = getTrimedText(nameInput);
        String phone = getTrimedText(phoneInput);
        // Both fields are trimmed first, so input made only of spaces leaves the button disabled.
        boolean enabled = !(TextUtils.isEmpty(name) || TextUtils.isEmpty(phone))
                && AppUtils2.isValidPhone(getTrimedText(phoneInput));

        addButton.setEnabled(enabled);
    }

    /**
     * Sends the trimmed name and phone, with this activity as the callback for the reply.
     */
    public void add(View v) {
        ApiClient.getInstance(currentActivity).inviteByPhone(
                getTrimedText(nameInput), getTrimedText(phoneInput), this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {

    }

    @Override
    public void onSuccess2(Object data) {
        onInviteSuccess((String) data);
    }

    public void onInviteSuccess(String data) {
        // The name is read again from the input for the toast, and the activity closes after it.
        showToast((CharSequence) getString(R.string.toast_invite_success, getTrimedText(nameInput)));
        finish();
    }

    @Override
    public void onError2(int errCode, String msg) {
    }

}
