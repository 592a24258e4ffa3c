/*
 * Collects a feedback message with the user's phone and email, checks them, and posts them through
 * ApiClient. The screen closes only when the reply's statusCode is 200. It also shows three
 * contact labels: tapping the phone or email label opens a two-item BottomMenu (copy, then call or
 * send), while the WeChat label acts straight away. bottomMenu is built in initView and wired in
 * initListener, so initView has to run first. The content box is capped at 500 characters, and
 * afterTextChanged keeps the remaining-count label and the submit button in step with it.
 */
package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.api.ApiClient;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.db.UserDao2;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.util.AppUtils2;
import net.quanotec.app.yodoosaas.util.JsonUtils;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.BottomMenu;

public class FeedbackActivity extends BaseActivity implements TextWatcher,
        View.OnClickListener, BottomMenu.OnItemClickListener {

    @ViewInject(id = R.id.et_phone)
    private EditText phoneEdit;

    @ViewInject(id = R.id.et_email)
    private EditText emailEdit;

    @ViewInject(id = R.id.et_content)
    private EditText contentEdit;

    @ViewInject(id = R.id.tv_count)
    private TextView countText;

    @ViewInject(id = R.id.tv_phone)
    private TextView phoneText;

    @ViewInject(id = R.id.tv_email)
    private TextView emailText;

    @ViewInject(id = R.id.tv_wechat)
    private TextView wechatText;

    @ViewInject(id = R.id.btn_submit)
    private Button submitButton;

    /**
     * Shared by the phone and email labels; its two texts are set again on each tap, so the label
     * tapped last decides what the items say.
     */
    private BottomMenu bottomMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Must exist before initListener, which registers this activity as its item listener.
        bottomMenu = new BottomMenu(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setTitle(R.string.title_feedback);
        setBackTitleRes(R.string.back);

        // The cap of 500 is the same figure afterTextChanged subtracts from, so the counter
        // reaches 0 exactly at the limit.
        contentEdit.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(500)});

        // Called by hand because the watcher is only attached later, in initListener; without it
        // the counter and the button state would keep their layout defaults until the first
        // keystroke.
        afterTextChanged(contentEdit.getText());
        int textColor = getResources().getColor(R.color.def_blue);
        // The activity is passed as the click listener, which is why onClick also has cases for
        // the tv_phone, tv_email and tv_wechat ids.
        AppUtils2.setClickableText(getString(R.string.lable_phone_),
                getString(R.string.lable_yodoo_tel), this, textColor,
                phoneText);
        AppUtils2.setClickableText(getString(R.string.lable_email_),
                getString(R.string.lable_yodoo_email), this, textColor,
                emailText);
        AppUtils2.setClickableText(getString(R.string.lable_wechat_),
                getString(R.string.lable_yodoo_wechat), this, textColor,
                wechatText);

        // Prefills phone and email from the stored user, so most users only type the message.
        User user = UserDao2.getInstance(currentActivity).getUser();
        String phone = user.getMobile();
        String email = user.getEmail();
        phoneEdit.setText(phone);
        emailEdit.setText(email);
        // Moves the cursor to the end of the prefilled text; the isEmpty guard also keeps length()
        // from being called on a null value.
        if (!TextUtils.isEmpty(phone)) {
            phoneEdit.setSelection(phone.length());
        }
        if (!TextUtils.isEmpty(email)) {
            emailEdit.setSelection(email.length());
        }

    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        contentEdit.addTextChangedListener(this);
        bottomMenu.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // Each field is trimmed first, so a value made only of spaces counts as empty in
                // the checks below.
                String phone = getTrimedText(phoneEdit);
                String email = getTrimedText(emailEdit);
                String content = getTrimedText(contentEdit);
                // Checks run in a fixed order: phone, then email, then content. The first failure
                // shows its own toast and returns, so only one problem is reported per tap.
                if (TextUtils.isEmpty(phone)) {
                    showToast(R.string.feedback_tel_null);
                    return;
                }
                if (!TextUtils.isEmpty(phone) &&!AppUtils2.isValidPhone(phone)) {
                    showToast(R.string.toast_feedback_tel_error);
                    return;
                }
                if (TextUtils.isEmpty(email)) {
                    showToast(R.string.feedback_email_null);
                    return;
                }
                if (!TextUtils.isEmpty(email)&&!AppUtils2.isValidEmail(email)) {
                    showToast(R.string.toast_feedback_email_error);
                    return;
                }
                if (TextUtils.isEmpty(content)) {
                    showToast(R.string.toast_feedback_content_empty);
                    return;
                }
                // Reached only when all five checks pass; note that submitFeedback takes email
                // first and phone last.
                showLoadingDialog(this);
                submitFeedback(email, content, phone);
                break;
            case R.id.tv_phone:
                // Item one is always Copy, and item two names the action together with the number.
                // onItemClick maps position 1 to copying and position 2 to calling.
                bottomMenu.setFirstTextRes(R.string.btn_copy);
                String call = getString(R.string.btn_call_phone,
                        getString(R.string.lable_yodoo_tel));
                bottomMenu.setSecondText(call);
                bottomMenu.showFor(v);
                break;
            case R.id.tv_email:
                bottomMenu.setFirstTextRes(R.string.btn_copy);
                String send = getString(R.string.btn_send_email,
                        getString(R.string.lable_yodoo_email));
                bottomMenu.setSecondText(send);
                bottomMenu.showFor(v);
                break;
            case R.id.tv_wechat:
                // WeChat skips the menu, so onItemClick has no case for it.
                AppUtils2.openWeChat(this);
                break;
        }

    }

    /**
     * The counter uses the trimmed content, but the button is enabled from the raw text s, so
     * content of only spaces enables the button while the counter still shows 500; onClick then
     * rejects it as empty. Example: "  ok  " gives count 2 and shows 498.
     */
    @Override
    public void afterTextChanged(Editable s) {
        int count = getTrimedText(contentEdit).length();
        countText.setText(String.valueOf(500 - count));
        submitButton.setEnabled(!TextUtils.isEmpty(s));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Positions are 1-based: 1 is Copy and 2 is the call or send item; the view id tells which
     * contact label the action belongs to.
     */
    @Override
    public void onItemClick(View view, int pos) {
        if (pos == 1) {
            switch (view.getId()) {
                case R.id.tv_phone:
                    AppUtils2.copy(getString(R.string.lable_yodoo_tel), currentActivity);
                    showToast(R.string.toast_copied);
                    break;
                case R.id.tv_email:
                    AppUtils2.copy(getString(R.string.lable_yodoo_email),
                            currentActivity);
                    showToast(R.string.toast_copied);
                    break;
            }
        } else if (pos == 2) {
            switch (view.getId()) {
                case R.id.tv_phone:
                    // 53 is the request code that onRequestPermissionsResult looks for, so the two
                    // values must stay equal.
                    AppUtils2.callPhone(getString(R.string.lable_yodoo_tel),
                            currentActivity, 53);
                    break;
                case R.id.tv_email:
                    AppUtils2.sendEmail(currentActivity, new String[]{getString(R.string.lable_yodoo_email)});
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Other request codes are left to the superclass call above; a denied result only shows a
        // toast.
        if (requestCode == 53) {
            if (!AppUtils2.isGranted(grantResults)) {
                showToast(R.string.toast_not_permission);
            } else {
                // Retries the call using the same configured number string used for the first
                // attempt.
                AppUtils2.callPhone(getString(R.string.lable_yodoo_tel), currentActivity,
                        53);
            }
        }
    }

    /**
     * The three values are passed straight through in the same order: email, content, mobile.
     */
    private void submitFeedback(String email, String content, String mobile) {
        ApiClient.getInstance(this).sendFeedback(email, content, mobile,
                new HttpRequest.ResultCallback() {
                    @Override
                    public void onSuccess2(Object data) {
                        // The success payload is cast to String and parsed as JSON; a payload of
                        // any other type would throw ClassCastException here.
                        handleResponse((String) data);
                    }

                    @Override
                    public void onError2(int errorCode, String msg) {
                        showToast(msg);
                    }

                    public void handleResponse(String response) {
                        // A statusCode of 200 closes the screen after the toast; any other code
                        // shows the server's msg and keeps the form, so nothing typed is lost.
                        int sc = JsonUtils.getInt(response, "statusCode");
                        String msg = JsonUtils.getString(response, "msg");
                        if (sc == 200) {
                            showToast(R.string.toast_feedback_success);
                            finish();
                        } else {
                            showToast(msg);
                        }
                    }
                });
    }

}
