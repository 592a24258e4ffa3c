/*
 * Lets the user choose between the system default language and two fixed languages, held as 0, 1
 * or 2 in languageType and seeded from the "language_type" preference. Tapping a row moves the
 * check mark and reveals the finish button. Finishing applies the language and, when a user is
 * logged in, either saves it and restarts through SplashActivity (API level N and up) or logs in
 * again and, on success, saves it and reopens MainActivity. When that login fails, the page shows
 * an error, cancels pending requests and registers a chat callback whose success restarts the app
 * through the splash screen.
 */
package net.quanotec.app.yodoosaas.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.easemob.EMCallBack;
import com.yodoo.crec.android.R;

import net.quanotec.app.base.common.Constants;
import net.quanotec.app.base.manager.ActivityHolder;
import net.quanotec.app.yodoosaas.AppContext;
import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.api.ApiClient;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.util.PreferenceHelper;
import net.quanotec.app.yodoosaas.util.AppUtils2;

public class LanguageSetting extends BaseActivity implements View.OnClickListener{

    private RelativeLayout systemLanguageLayout;
    private RelativeLayout chineseLayout;
    private RelativeLayout englishLayout;
    private ImageView systemCheck;
    private ImageView chineseCheck;
    private ImageView englishCheck;

    /**
     * 0 is the system row, 1 the chinese row and 2 the english row, the same values stored under
     * "language_type".
     */
    private int languageType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        systemLanguageLayout = (RelativeLayout) findViewById(R.id.rela_language_sys);
        chineseLayout = (RelativeLayout) findViewById(R.id.rela_language_ch);
        englishLayout = (RelativeLayout) findViewById(R.id.rela_language_en);
        systemCheck = (ImageView) findViewById(R.id.img_language_sys);
        chineseCheck = (ImageView) findViewById(R.id.img_language_ch);
        englishCheck = (ImageView) findViewById(R.id.img_language_en);

        setBackTitleRes(R.string.back);
        setTitle(R.string.lable_language);
        getRightButton().setText(R.string.finish);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Falls back to 0, the system row, when nothing has been saved yet.
        languageType = PreferenceHelper.getInstance(getApplicationContext()).getInt("language_type", 0);
        updateLanguageCheck(languageType);
        // updateLanguageCheck has just shown the finish button, so it is hidden again here; it
        // only appears once the user taps a different row.
        getRightButton().setVisibility(View.GONE);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        systemLanguageLayout.setOnClickListener(this);
        englishLayout.setOnClickListener(this);
        chineseLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rela_language_sys:
                // Tapping the row that is already selected returns before updateLanguageCheck, so
                // it does not reveal the finish button.
                if (languageType==0) {
                    return;
                }
                languageType = 0;
                break;
            case R.id.rela_language_en:
                if (languageType==2) {
                    return;
                }
                languageType = 2;
                break;
            case R.id.rela_language_ch:
                if (languageType==1) {
                    return;
                }
                languageType = 1;
                break;
        }
        updateLanguageCheck(languageType);

    }

    private void updateLanguageCheck(int languageType) {
        // Every call shows the finish button, which is why initData hides it again afterwards.
        getRightButton().setVisibility(View.VISIBLE);
        switch (languageType) {
            case 1:
                systemCheck.setVisibility(View.GONE);
                chineseCheck.setVisibility(View.VISIBLE);
                englishCheck.setVisibility(View.GONE);
                break;
            case 2:
                systemCheck.setVisibility(View.GONE);
                chineseCheck.setVisibility(View.GONE);
                englishCheck.setVisibility(View.VISIBLE);
                break;
            // Any value other than 1 or 2, including the default 0, checks the system row.
            default:
                systemCheck.setVisibility(View.VISIBLE);
                chineseCheck.setVisibility(View.GONE);
                englishCheck.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onRightBtnClick(View v) {
        super.onRightBtnClick(v);
        // 设置语言
        AppUtils2.setLanguage(this,languageType);
        User user= AppContext.getInstance().getUser();
        if(user!=null){
            // On API level N and up the choice is saved at once and the app restarts; older
            // versions log in again first and save only after that succeeds.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                PreferenceHelper.getInstance(this).putInt("language_type", languageType);
                // MainActivity is looked up in the registry by its simple name and finished, so an
                // instance built with the old language isn't left behind; it may not be
                // registered, hence the null check.
                Activity activity = ActivityHolder.ActivityRegistry.activities.get(MainActivity.class.getSimpleName());
                if (activity != null) {
                    activity.finish();
                }
                startActivity(new Intent().setClass(LanguageSetting.this, SplashActivity.class));
                //关闭当前页面
                finish();
            } else {
                showLoadingDialog(this).show();
                // Logs in again with the stored area code, mobile number and password; the loading
                // dialog stays up until one of the callbacks dismisses it.
                ApiClient.getInstance(this).login(user.getCountryAreaCode(), user.getMobile(), AppContext.getInstance().getPassword(), loginCallback);
            }
        }
    }
    private HttpRequest.ResultCallback<User> loginCallback = new HttpRequest.ResultCallback<User>() {
        @Override
        public void onSuccess2(User result) {
            dismissLoadingDialog();
            try {
                //保存语言类型
                PreferenceHelper.getInstance(LanguageSetting.this).putInt("language_type", languageType);

                //跳转到首页
                Bundle extras=new Bundle();
                // MainActivity receives "changeLanguage" set to true in its extras, marking that
                // it was opened after a language change.
                extras.putBoolean("changeLanguage",true);
                //本页面登录成功
                Activity activity = ActivityHolder.ActivityRegistry.activities.get(MainActivity.class.getSimpleName());
                if (activity != null) {
                    activity.finish();
                }
                openActivity(MainActivity.class, extras);
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError2(int errorCode, String msg) {
            dismissLoadingDialog();
            // An error code without a known message falls back to the generic network toast.
            String errorMsg = Constants.ErrorMessages.getMessage(errorCode);
            if (!TextUtils.isEmpty(errorMsg)) {
                showToast(errorMsg);
            } else {
                showToast(R.string.quanotec_toast_net_exception);
            }

            // 取消当前请求并设置环信回调
            HttpRequest.getHttpClient().cancelAllRequests(true);
            YodooApplication.getInstance().setChatCallback(chatCallback);
        }
    };


    /** The failed relogin ended the session; the app restarts through the splash screen, which opens the login. */
    private void onChatLoginSuccess() {
        Activity activity = ActivityHolder.ActivityRegistry.activities.get(MainActivity.class.getSimpleName());
        if (activity != null) {
            activity.finish();
        }
        startActivity(new Intent().setClass(LanguageSetting.this, SplashActivity.class));
        finish();
    }

    EMCallBack chatCallback = new EMCallBack() {

        @Override
        public void onSuccess() {
            // runOnUiThread keeps the activity switch on the main thread, whatever thread the chat
            // SDK calls back on.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onChatLoginSuccess();
                }
            });
        }

        @Override
        public void onError(int code, String message) {
        }

        @Override
        public void onProgress(int progress, String status) {

        }
    };

}
