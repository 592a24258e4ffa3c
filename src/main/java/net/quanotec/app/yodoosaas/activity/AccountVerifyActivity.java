/*
 * Checks a phone number with an SMS captcha before the current device is added. The get-captcha
 * button first calls checkPhone: success shows the unregistered toast, and the error path disables
 * the button and calls sendCaptcha with this activity as callback. Once a captcha arrives, it is
 * kept in memory and saved through ActivityUtils, and a 60-second countdown starts. The next
 * button calls checkPhone again; only error code 1014 goes on to compare the input with either
 * stored captcha and then calls addDevice. verifyCallback then returns RESULT_OK and closes the
 * screen.
 */
package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.yodoo.crec.android.R;

import net.quanotec.app.base.common.Constants.ErrorMessages;
import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.api.ApiClient;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.entity.Device;
import net.quanotec.app.yodoosaas.util.ActivityUtils;
import net.quanotec.app.yodoosaas.util.AppUtils2;
import net.quanotec.app.yodoosaas.util.ViewInject;

/**
 * The activity is the callback for sendCaptcha: onSuccess2 receives the captcha and onError2
 * re-enables the button.
 */
public class AccountVerifyActivity extends BaseActivity implements TextWatcher, View.OnClickListener, HttpRequest.ResultCallback<String> {

    @ViewInject(R.id.tv_phone)
    private TextView phoneText;
    @ViewInject(R.id.et_captcha)
    private EditText captchaInput;
    @ViewInject(R.id.btn_captcha)
    private Button captchaButton;
    @ViewInject(R.id.btn_next)
    private Button nextButton;

    /**
     * In-memory copy, checked together with the copy saved by ActivityUtils, so either one can
     * match the input.
     */
    private String lastCaptcha;    //最近一次获取的验证码

    /**
     * 倒计时器
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            // Runs about every second; for example 59000 ms remaining shows 59.
            captchaButton.setText(getString(R.string.lable_reget_captcha_prompt, millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            // Re-enables the button after the full 60 seconds so the user can ask for a new
            // captcha.
            captchaButton.setEnabled(true);
            captchaButton.setText(R.string.lable_resend_captcha);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_verify);

    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setTitle(R.string.title_mobile_verify);
        setBackTitleRes(R.string.back);
        String phone = getIntentBundle().getString("phone");
        phoneText.setText(phone);
        captchaButton.setEnabled(true);

    }

    @Override
    public void initData(Bundle savedInstanceState) {
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        captchaInput.addTextChangedListener(this);
    }

    @Override
    public void onBackPressed() {
        // Clears the chat callback before leaving; the back arrow also goes through here because
        // onBackClick calls onBackPressed.
        YodooApplication.getInstance().setChatCallback((EMCallBack) null);
        super.onBackPressed();
    }

    @Override
    public void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // The number comes from the displayed label filled from the Intent extra "phone", not from
        // anything the user typed.
        final String phone = getTrimedText(phoneText);
        switch (view.getId()) {
            case R.id.btn_captcha:
                if (!AppUtils2.isMobileNumber(phone)) {
                    showToast(R.string.toast_mobile_numer_error);
                    return;
                }
                final ApiClient apiClient = ApiClient.getInstance(currentActivity);
                apiClient.checkPhone(phone, false, new HttpRequest.ResultCallback<String>() {
                    @Override
                    public void onSuccess2(String result) {
                        showUnregistered(result);
                    }

                    public void showUnregistered(String result) {
                        showToast(R.string.toast_phone_unregister);
                    }

                    @Override
                    public void onError2(int code, String msg) {
                        // Disabled before sending to block repeat requests; it comes back through
                        // onError2 if sending fails, or through the timer's onFinish.
                        captchaButton.setEnabled(false);
                        apiClient.sendCaptcha(phone, AccountVerifyActivity.this);
                    }
                });
                break;
            case R.id.btn_next:
                if (!AppUtils2.isMobileNumber(phone)) {
                    showToast(R.string.toast_mobile_numer_error);
                } else {
                    verifyCaptcha(phone);
                }
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Next is enabled only while the trimmed captcha input is non-empty.
        nextButton.setEnabled(!TextUtils.isEmpty(getTrimedText(captchaInput)));
    }

    @Override
    public void onSuccess2(String result) {
        onCaptchaSent(result);
    }

    public void onCaptchaSent(String captcha) {
        final String mobile = getTrimedText(phoneText);
        // Saved under the mobile number so verifyCaptcha can read it back with getCaptcha even
        // when lastCaptcha is empty.
        ActivityUtils.saveCaptcha(this, mobile, captcha);
        lastCaptcha = captcha;
        countDownTimer.start();
    }

    @Override
    public void onError2(int code, String msg) {
        captchaButton.setEnabled(true);
    }

    /**
     * 校验验证码
     */
    private void verifyCaptcha(final String phone) {
        ApiClient.getInstance(currentActivity).checkPhone(phone, false, new HttpRequest.ResultCallback<String>() {

            @Override
            public void onSuccess2(String result) {
                showUnregistered(result);
            }

            public void showUnregistered(String result) {
                showToast(R.string.toast_phone_unregister);
            }

            @Override
            public void onError2(int code, String msg) {
                // Only code 1014 leads to the captcha comparison; any other code shows its mapped
                // message, or a generic network toast when none exists.
                if (code == 1014) {
                    String captcha = ActivityUtils.getCaptcha(AccountVerifyActivity.this,
                            phone);
                    // When neither the in-memory nor the saved captcha exists, the user is told to
                    // request one first.
                    if (TextUtils.isEmpty(lastCaptcha) && TextUtils.isEmpty(captcha)) {// 没有从缓存也可从内存中找到
                        showToast(R.string.toast_first_captcha_error);
                    } else {// 先与最近一次比较，在与缓存中比较
                        String input = getTrimedText(captchaInput);
                        // The input must be non-empty and equal to either the last received
                        // captcha or the saved one; otherwise the device is not added.
                        if (TextUtils.isEmpty(input) || (!input.equals(lastCaptcha) && !input.equals(captcha))) {
                            showToast(R.string.toast_captcha_error);
                            return;
                        }
                        Device device = AppUtils2.getDevice(currentActivity);
                        // Sends the current device's info; verifyCallback handles the reply.
                        ApiClient.getInstance(currentActivity).addDevice(device, verifyCallback);
                    }
                } else {
                    String errorInfo = ErrorMessages.getMessage(code);
                    if (TextUtils.isEmpty(errorInfo)) {
                        showToast(R.string.quanotec_toast_net_exception);
                    } else {
                        showToast(errorInfo);
                    }
                }
            }
        });
    }

    private HttpRequest.ResultCallback<String> verifyCallback = new HttpRequest.ResultCallback<String>() {
        @Override
        public void onSuccess2(String result) {
            onVerified(result);
        }

        @Override
        public void onError2(int code, String msg) {
        }

        public void onVerified(String registId) {
            // Only success closes the screen with RESULT_OK; an error leaves the user on this
            // screen with no message.
            setResult(RESULT_OK);
            finish();
        }
    };


}
