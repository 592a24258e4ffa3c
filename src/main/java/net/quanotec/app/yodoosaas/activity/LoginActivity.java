/*
 * Drives a phone-number-and-password login screen. Checked input goes to ApiClient.login with this
 * activity as the callback. onSuccess2 signs into EMChatManager and passes the User to
 * loginWithUser, which reloads UserController and opens MainActivity. onError2 branches on the
 * returned code to verification, profile completion, company selection, an account picker or an
 * inline error. The loginInProgress flag is set by login and cleared when the loading dialog is
 * cancelled, and loginWithUser, onError2, enterMain and showLoginError return early without it, so
 * a response that arrives after a cancel is dropped.
 */
package net.quanotec.app.yodoosaas.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.google.gson.reflect.TypeToken;
import com.yodoo.crec.android.R;

import java.util.List;

import net.quanotec.app.base.common.Constants.ErrorMessages;
import net.quanotec.app.yodoosaas.AppContext;
import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.api.ApiClient;
import net.quanotec.app.yodoosaas.api.BillApi;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.controller.UserController;
import net.quanotec.app.yodoosaas.entity.CountryAreaCode;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.entity.UserColleague;
import net.quanotec.app.yodoosaas.util.ActivityUtils2;
import net.quanotec.app.yodoosaas.util.AppUtils2;
import net.quanotec.app.yodoosaas.util.JsonUtils;
import net.quanotec.app.yodoosaas.view.IOSDialog;
import net.quanotec.app.yodoosaas.view.LoadingDialog;
import net.quanotec.app.yodoosaas.view.UserSelectDialog;

/**
 * 用户登录
 * 
 */
public class LoginActivity extends BaseActivity implements
        DialogInterface.OnCancelListener, TextWatcher, HttpRequest.ResultCallback
{
    
    private EditText usernameInput;
    
    private EditText passwordInput;
    
    /**
     * Trimmed values captured by login; onActivityResult writes them back into the inputs when the
     * verification screen returns.
     */
    private String username;
    
    private String password;
    
    private Button loginButton;
    
    private TextView errorNote;
    
    /**
     * True from a login request until its loading dialog is cancelled; nothing shown here resets
     * it on success or error.
     */
    private boolean loginInProgress;
    
    private LoadingDialog loadingDialog;
    
    private IOSDialog iosDialog;
    
    /**
     * Sent as the first argument of every login call, and login refuses to run when it is empty;
     * loadCountryList replaces this default with the first fetched entry.
     */
    private String countryAreaCode = "86";
    
    private TextView countryCodeView;
    
    /**
     * Keeps fetchCountryArea to one request at a time; it is cleared only by the Runnable handed
     * to wrapCallback.
     */
    private boolean countryRequesting = false;
    
    @Override
    public void onSuccess2(Object data)
    {
        // Chat sign-in uses the user's easemob id and token with a null callback, so its outcome
        // is not observed here; it runs even when loginInProgress is false, whereas loginWithUser
        // then returns early.
        EMChatManager.getInstance().login(((User) data).getEasemobId(), ((User) data).getToken(), null);
        loginWithUser((User)data);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Cancels all requests still pending on the shared HTTP client before this screen is used.
        HttpRequest.getHttpClient().cancelAllRequests(true);
        // On Lollipop and later the layout extends under a transparent status bar.
        if (AppUtils2.hasLollipop())
        {
            Window window = getWindow();
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }
    
    @Override
    public void initView(Bundle savedInstanceState)
    {
        usernameInput = (EditText)findViewById(R.id.username);
        passwordInput = (EditText)findViewById(R.id.password);
        errorNote = (TextView)findViewById(R.id.tv_error_note);
        loginButton = (Button)findViewById(R.id.btn_login);
        countryCodeView = (TextView)findViewById(R.id.tv_country_areacode);
        // Confirmation dialog used by onError2 for code 60107: OK opens CompanySelectActivity,
        // Cancel only closes it.
        iosDialog = new IOSDialog(LoginActivity.this);
        iosDialog.setNegativeButton(R.string.cancel, null);
        iosDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                openActivity(CompanySelectActivity.class);
            }
        });
    }

    @Override
    public void initData(Bundle bundle) {
        getBackButton().setVisibility(View.GONE);
        // Stays disabled until afterTextChanged sees both fields non-empty.
        loginButton.setEnabled(false);
        usernameInput.requestFocus();
        getRightButton().setVisibility(View.GONE);
        initTitleBar();
        loadCountryList();
    }

    @Override
    public void initListener(Bundle bundle)
    {
        usernameInput.addTextChangedListener(this);
        passwordInput.addTextChangedListener(this);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // 60 is the request code onError2 uses to open AccountVerifyActivity after error 1003.
        if (requestCode == 60)
        { //账号注册验证页面跳转过来
            if (loadingDialog != null)
            {
                loadingDialog.dismiss();
            }
            // Empty saved values mean there is nothing to retry, so the session is logged out.
            if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password))
            {
                // The username must be set before the password, because afterTextChanged clears
                // the password field whenever the username field changes.
                usernameInput.setText(username);
                passwordInput.setText(password);
                usernameInput.setSelection(username.length());
                passwordInput.setSelection(password.length());
                
                // A successful verification retries the login, and login re-reads the restored
                // fields; any other result logs out.
                if (resultCode != Activity.RESULT_OK)
                {
                    AppContext.getInstance().logout((EMCallBack) null);
                }
                else
                {
                    login(null);
                }
            }
            else
            {
                AppContext.getInstance().logout((EMCallBack) null);
            }
        }
    }
    
    @Override
    public void onBackClick(View v)
    {
        super.onBackClick(v);
    }
    
    @Override
    public void onBackPressed()
    {
        // The back key exits the app instead of returning to an earlier screen.
        exitApp();
    }
    
    /**
     * '忘记密码'点击事件
     * 
     * @param view
     */
    public void forgetPassword(View view)
    {
        logDebug("forget password==");
        Bundle bundle = new Bundle();
        // RegisterActivity receives isForgetPwd=true in its bundle from this path.
        bundle.putBoolean("isForgetPwd", true);
        openActivity(RegisterActivity.class, bundle);
    }
    
    /**
     * '注册账号'点击事件
     * 
     * @param view
     */
    public void register(View view)
    {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isForgetPwd", false);
        openActivity(RegisterActivity.class);
    }
    
    /**
     * '登录'点击事件
     * 
     * @param view
     */
    public void login(View view)
    {
        hideKeyboard();
        errorNote.setVisibility(View.INVISIBLE);
        
        // The network check comes first, so the fields are not read or validated while offline.
        if (!ActivityUtils2.isNetworkAvailable(this))
        {
            showToast(R.string.network_isnot_available);
            return;
        }
        
        username = getTrimedText(usernameInput).trim();
        password = getTrimedText(passwordInput).trim();
        
        // Checks run in this order and stop at the first failure: area code, empty username,
        // mobile-number format, empty password; for example an empty username with an empty
        // password only reports the username.
        if (TextUtils.isEmpty(countryAreaCode))
        {
            showToast(R.string.toast_country_code);
            return;
        }
        if (TextUtils.isEmpty(username))
        {
            showToast(R.string.User_name_cannot_be_empty);
            return;
        }
        if (!AppUtils2.isMobile(username))
        {
            showToast(R.string.toast_mobile_numer_error);
            return;
        }
        if (TextUtils.isEmpty(password))
        {
            showToast(R.string.Password_cannot_be_empty);
            return;
        }
        
        // Set before the dialog gets its cancel listener, so cancelling from then on clears it and
        // the response is ignored.
        loginInProgress = true;
        
        loadingDialog = showLoadingDialog(currentActivity, R.string.Is_landing);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setOnCancelListener(this);
        // The dialog is shown only if showLoadingDialog did not already show it.
        if (!loadingDialog.isShowing())
        {
            loadingDialog.show();
        }
        
	    // The application is marked logged out before the request is sent.
	    YodooApplication.getInstance().setLoggedIn(false);
        ApiClient.getInstance(currentActivity).login(countryAreaCode, username, password, this);
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        errorNote.setVisibility(View.INVISIBLE);
        // The value returned by getToken is what gets filled into an empty username field.
        String oid = YodooApplication.getInstance().getToken();
        // 账号输入框为空时填入上次登录账号，光标在密码输入框
        if (TextUtils.isEmpty(getTrimedText(usernameInput)) && !TextUtils.isEmpty(oid))
        {
            passwordInput.requestFocus();
            // Setting the username fires afterTextChanged, which also clears the password field.
            usernameInput.setText(oid);
        }
        else if (!TextUtils.isEmpty(getTrimedText(usernameInput)))
        {
            passwordInput.requestFocus();
        }
        else
        {
            usernameInput.requestFocus();
        }
    }

    @Override
    public void finish() {
        hideKeyboard();
        super.finish();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after)
    {
        
    }
    
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        
    }
    
    @Override
    public void afterTextChanged(Editable s)
    {
        // Identity comparison of the Editable finds the edited field; clearing the password then
        // fires this method once more for the password field, which does not clear again.
        if (s == usernameInput.getEditableText())
        {
            passwordInput.setText(null);
        }
        String username = getTrimedText(usernameInput);
        String password = getTrimedText(passwordInput);
        // For example username "138…" with an empty password leaves the button disabled.
        loginButton.setEnabled(!TextUtils.isEmpty(username)
                && !TextUtils.isEmpty(password));
    }
    
    @Override
    public void onCancel(DialogInterface dialog)
    {
        // Only the flag changes; the pending request is not cancelled, and its later response is
        // discarded by the early returns.
        loginInProgress = false;
    }
    
    /**
     * 用户登录
     * 
     * @param user
     */
    public void loginWithUser(final User user)
    {
        if (!loginInProgress)
        {
            return;
        }
        
        try
        {
            // A reload failure is printed and ignored, so the main screen still opens.
            UserController.getInstance().reload();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        enterMain(user);
    }
    
    /**
     * 登录错误提示
     * 
     * @param error
     * @param errorInfo
     */
    @Override
    public void onError2(int error, String errorInfo)
    {
        if (!loginInProgress)
        {
            return;
        }
        // The loading dialog is dismissed before any branch, so dialogs and screens opened below
        // are not hidden behind it.
        if (!isFinishing() && loadingDialog != null && loadingDialog.isShowing())
        {
            loadingDialog.dismiss();
        }
        
        switch (error)
        {
            case 1003:
            { // 账号未验证
                Bundle bundle = new Bundle();
                bundle.putString("phone", username);
                // The result comes back to onActivityResult with request code 60.
                openActivityForResult(AccountVerifyActivity.class, bundle, 60);
                break;
            }
            case 60106:
            { // 未完善注册信息的员工
                Bundle bundle = new Bundle();
                bundle.putInt("error_code", 60106);
                // The "data" field of the error JSON is forwarded unparsed as CompleteUser.
                bundle.putString("CompleteUser", JsonUtils.getValue(errorInfo, "data"));
                openActivity(CompleteUserInfoActivity.class, bundle);
                break;
            }
            case 60107:
            {
                errorInfo = JsonUtils.getValue(errorInfo, "msg");
                // A non-empty msg is shown for confirmation first; with no msg the company
                // selection opens directly.
                if (!TextUtils.isEmpty(errorInfo))
                {
                    iosDialog.setMessage(errorInfo);
                    iosDialog.show();
                }
                else
                {
                    openActivity(CompanySelectActivity.class);
                }
                break;
            }
            case 60108:
            case 60109:
            {
                Bundle bundle = new Bundle();
                bundle.putInt("appvole_error_code", error);
                // Both codes open RegisterCompleteActivity, but only 60108 parses "data" into a
                // UserColleague, stores its token via setPassword and adds an orgCode, falling
                // back to the company's orgCode when the user's own is empty.
                if (error == 60108)
                {
                    try
                    {
                        UserColleague uc = JsonUtils.fromJson(JsonUtils.getValue(errorInfo, "data"), UserColleague.class);
                        YodooApplication.getInstance().setPassword(uc.getToken());
                        String orgCode = uc.getOrgCode();
                        bundle.putString("orgCode", TextUtils.isEmpty(orgCode) ? uc.getCompany().getOrgCode() : orgCode);
                    }
                    catch (Exception e)
                    {
                        // On a parse error the screen still opens, just without orgCode.
                        logDebug("json format exception");
                        e.printStackTrace();
                    }
                }
                openActivity(RegisterCompleteActivity.class, bundle);
                break;
            }
	        case 201:
	        {
                // Code 201 carries several accounts in "data"; the picker lets the user choose one
                // while loginInProgress stays true.
                final List<User> userList = (List<User>)JsonUtils.fromJson(JsonUtils.getValue(errorInfo, "data"), new TypeToken<List<User>>() {}.getType());
                UserSelectDialog dialog = new UserSelectDialog(this, userList);
                dialog.setOnUserSelectListener(new UserSelectDialog.OnUserSelectListener()
                {
                    @Override
                    public void onUserSelect(int which, User popUser)
                    {
                        // The negative button closes the picker without further action.
                        if (which == DialogInterface.BUTTON_NEGATIVE)
                        {
                            return;
                        }
                        final int status = popUser.getStatus();
                        YodooApplication.getInstance().setPassword(popUser.getToken());
                        YodooApplication.getInstance().setUserList(userList);
                        // Status 1 continues the login with the chosen account; any other status
                        // opens RegisterCompleteActivity with 60110 for status 2 and 60108
                        // otherwise, e.g. status 3 gives 60108.
                        if (status != 1)
                        {
                            Bundle bundle = new Bundle();
                            String orgCode = popUser.getOrgCode();
                            bundle.putString("orgCode", TextUtils.isEmpty(orgCode) ? popUser.getCompany().getOrgCode() : orgCode);
                            bundle.putInt("appvole_error_code", status == 2 ? 60110 : 60108);
                            bundle.putString("CompleteUser", JsonUtils.toJson(popUser));
                            openActivity(RegisterCompleteActivity.class, bundle);
                        }
                        else
                        {
                            String easemobId = popUser.getEasemobId();
                            YodooApplication.getInstance().setUser(popUser);
                            YodooApplication.getInstance().setUsername(easemobId);
                            loginWithUser(popUser);
                        }
                    }
                });
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
	        	break;
	        }
            default:
            {
                // Remaining codes show the server's "msg" inline under the form.
                showLoginError(error, JsonUtils.getValue(errorInfo, "msg"));
            }
        }
    }
    
    private void enterMain(User user)
    {
        if (!loginInProgress)
        {
            return;
        }
        
        // ApiClient is told about the successful login before the main screen opens.
        ApiClient.getInstance(this).onLoginSuccess();
        // The user's remark is stored in the static emptyText field of YodooApplication.
        YodooApplication.emptyText = user.getRemark();
        if (!isFinishing() && loadingDialog != null && loadingDialog.isShowing())
        {
            loadingDialog.dismiss();
        }
        // 进入主界面
        Bundle bundle = getIntentBundle() != null ? getIntentBundle() : new Bundle();
        bundle.putInt("docStatus", user.getDocStatus());
        bundle.putString("docMsg", user.getDocMsg());
        openActivity(MainActivity.class, bundle);
        // finish also runs hideKeyboard through the override below.
        finish();
    }
    
    private void showLoginError(int error, String msg)
    {
        if (!loginInProgress)
        {
            return;
        }
        if (!isFinishing() && loadingDialog != null && loadingDialog.isShowing())
        {
            loadingDialog.dismiss();
        }
        // Message priority is the server msg, then ErrorMessages for the code, then the generic
        // network-exception string; for example an empty msg and a code with no entry gives the
        // generic string.
        errorNote.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(msg))
        {
            errorNote.setText(msg);
        }
        else
        {
            String errorMsg = ErrorMessages.getMessage(error);
            if (!TextUtils.isEmpty(errorMsg))
            {
                errorNote.setText(errorMsg);
            }
            else
            {
                errorNote.setText(R.string.quanotec_toast_net_exception);
            }
        }
    }
    
    public void countryarea(View view)
    {
        fetchCountryArea();
    }
    
    public void fetchCountryArea()
    {
        // A tap while a request is running is ignored.
        if (countryRequesting)
        {
            return;
        }
        countryRequesting = true;
        HttpRequest.ResultCallback callback = wrapCallback(new HttpRequest.ResultCallback()
        {
            @Override
            public void onSuccess2(Object data)
            {
                // This path casts the response to a single CountryAreaCode and stores its code
                // both here and through setCountryArea.
                handleResult((CountryAreaCode)data);
            }
            
            public void handleResult(CountryAreaCode data)
            {
                countryAreaCode = data.getCountryAreaCode();
                setCountryArea(data);
            }
            
            @Override
            public void onError2(int error, String message)
            {
            }
        }, new Runnable()
        {
            @Override
            public void run()
            {
                countryRequesting = false;
            }
        });
        BillApi.getInstance(this).getCountryAreaCodes(callback);
    }
    
    public void loadCountryList()
    {
        BillApi.getInstance(this).getCountryAreaCodes(new HttpRequest.ResultCallback()
        {
            @Override
            public void onSuccess2(Object data)
            {
                handleResult((List<CountryAreaCode>)data);
            }
            
            public void handleResult(List<CountryAreaCode> data)
            {
                // An empty list keeps the default "86".
                if (data.size() > 0)
                {
                    setCountryArea(data.get(0));
                }
            }
            
            @Override
            public void onError2(int error, String message)
            {
            }
        });
    }
    
    /**
     * Updates the code sent with login and the displayed code together, so they always match.
     */
    private void setCountryArea(CountryAreaCode data)
    {
        countryAreaCode = data.getCountryAreaCode();
        countryCodeView.setText(data.getCountryAreaCode());        
    }
    
}
