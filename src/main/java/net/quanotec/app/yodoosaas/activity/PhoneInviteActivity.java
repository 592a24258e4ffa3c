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
import net.quanotec.app.yodoosaas.util.AppUtils;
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
        setBackButton(R.string.back);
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

    /**
     * Editing the name clears the phone, so a phone is always entered after the name it belongs
     * to.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (s == nameInput.getEditableText()) {
            phoneInput.setText(null);
        }

        String name = getInputText(nameInput);
        String phone = getInputText(phoneInput);
        // Adding is allowed only when both fields are filled and the phone passes the phone check.
        boolean enabled = !(TextUtils.isEmpty(name) || TextUtils.isEmpty(phone))
                && AppUtils.isValidPhone(getInputText(phoneInput));

        addButton.setEnabled(enabled);
    }

    /**
     * Sends the invite using the current field values.
     */
    public void add(View v) {
        ApiClient.getInstance(context).inviteByPhone(
                getInputText(nameInput), getInputText(phoneInput), this);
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
    public void onSuccess(Object data) {
        onInviteSuccess((String) data);
    }

    /**
     * The toast names the invitee from the input, which still holds the sent name since it is read
     * before finishing.
     */
    public void onInviteSuccess(String data) {
        showToast((CharSequence) getString(R.string.toast_invite_success, getInputText(nameInput)));
        finish();
    }

    /**
     * Errors leave the page open with the inputs unchanged.
     */
    @Override
    public void onError(int errCode, String msg) {
    }

}
