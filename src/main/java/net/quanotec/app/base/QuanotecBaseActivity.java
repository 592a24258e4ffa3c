/*
 * Base activity whose single view-based setContentView measures the screen, runs ViewInjector and
 * then calls initBase, initView, initData and initListener in that order, each with the bundle
 * saved in onCreate. onCreate registers the activity in a shared map keyed by its simple class
 * name, initialises the shared ImageLoader if needed and opens the "data" preferences. Helpers
 * cover a reused loading dialog and toast, opening activities with a bundle, debug-gated logging
 * and keyboard control. A double back press exits by finishing every registered activity and then
 * killing the process.
 */
package net.quanotec.app.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.yodoo.crec.android.R;

import java.util.Map;

import net.quanotec.app.base.manager.ActivityHolder;
import net.quanotec.app.yodoosaas.dateformat.DateFormats;
import net.quanotec.app.yodoosaas.util.ViewInjector;
import net.quanotec.app.yodoosaas.view.LoadingDialog;

@SuppressLint("NewApi")
public abstract class QuanotecBaseActivity extends AppCompatActivity implements ActivityLauncher {
    /**
     * Filled in setContentView from the display size in pixels, so both stay 0 until a layout has
     * been set.
     */
    public int screenWidth, screenHeight;
    /**
     * Set to this in onCreate; used as the toast context and as the source of the focused view for
     * the keyboard helpers.
     */
    public QuanotecBaseActivity currentActivity;
    @SuppressWarnings("deprecation")
    public ImageLoader imageLoader = ImageLoader.getInstance();
    public SharedPreferences preferences;
    private InputMethodManager inputMethodManager;
    // Log标签
    private String logTag = "BaseActivity";
    private Toast toast;
    /**
     * Counts back presses inside the exit window; exitTimer puts it back to 0 after 2000 ms.
     */
    private int backPressCount;
    private CountDownTimer exitTimer = new CountDownTimer(2000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            // Only the finish callback matters: once it resets the count, a later back press shows
            // the exit prompt again instead of exiting.
            backPressCount = 0;
        }
    };
    /**
     * Read and cleared in onActivityResult when the request code is Integer.MAX_VALUE.
     */
    private ValueCallback<Uri> fileUploadCallback;
    /**
     * Kept so setContentView, which subclasses call after onCreate's parameter is gone, can pass
     * the saved state to the init hooks.
     */
    private Bundle savedBundle;
    private LoadingDialog loadingDialog;
    private View contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be stored before the subclass calls setContentView, otherwise the hooks receive
        // null even on re-creation.
        savedBundle = savedInstanceState;
        currentActivity = this;
        // 设置日志标签名称
        logTag = getClass().getSimpleName();
        // Keyed by simple class name, so a second live instance of the same class replaces the
        // first entry, and exitApp will not finish the replaced one.
        ActivityHolder.ActivityRegistry.activities.put(logTag, this);
        // ImageLoader is a process-wide singleton; the check keeps each new activity from
        // initialising it again.
        if (!imageLoader.isInited()) {
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).threadPoolSize(3).memoryCache(new WeakMemoryCache()).build();
            imageLoader.init(config);
        }
        preferences = getSharedPreferences("data", MODE_APPEND);
    }

    /**
     * 构建图片显示配置
     *
     * @param radius          圆角整数，如：5
     * @param resDefLoading   未使用
     * @param resDefUri       图片当uri为空时的资源
     * @param resDefLoadError 图片加载失败的资源
     */
    public final DisplayImageOptions buildDisplayOptions(int radius, int resDefLoading, int resDefUri, int resDefLoadError) {
        // 0 means "not given" and falls back to the default avatar; resDefLoading is never read.
        if (resDefUri == 0)
            resDefUri = R.drawable.quanotec_img_user_def_avatar;
        if (resDefLoadError == 0)
            resDefLoadError = R.drawable.quanotec_img_user_def_avatar;
        // RGB_565 uses 2 bytes per pixel instead of 4, and corners are rounded by radius pixels.
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(resDefUri)
                .showImageOnFail(resDefLoadError).displayer(new RoundedBitmapDisplayer(radius))
                .bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisc(true).cacheInMemory(true).build();
        return options;
    }

    /**
     * 构建图片显示配置
     */
    public final DisplayImageOptions buildDisplayOptions(int radius, int resId) {
        // One resource fills all three slots; passing 0 makes both the empty-uri and failure
        // images the default avatar.
        return buildDisplayOptions(radius, resId, resId, resId);
    }


    @Override
    public final void setContentView(int layoutResID) {
        // Both overloads are final and this one forwards to the view overload, so the init
        // sequence cannot be skipped; calling either again reruns every hook.
        final View v = LayoutInflater.from(this).inflate(layoutResID, null);
        this.setContentView(v);
    }

    @Override
    public final void setContentView(View view) {
        super.setContentView(view);
        contentView = view;
        Display display = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        screenWidth = point.x;
        screenHeight = point.y;
        // Runs before the hooks so whatever it binds is in place when initView reads it.
        ViewInjector.inject(this);
        initBase(savedBundle);
        initView(savedBundle);
        initData(savedBundle);
        initListener(savedBundle);
    }

    // Utils

    public final View getContentView() {
        return contentView;
    }

    /**
     * Trim Text
     */
    public final String getTrimedText(TextView tv) {
        // A null view yields "" rather than throwing.
        return tv != null ? tv.getText().toString().trim() : "";
    }

    public final LoadingDialog showLoadingDialog(Context context) {
        // -1 marks "no message"; the resource overload then passes a null message.
        return showLoadingDialog(context, -1);
    }

    public final LoadingDialog showLoadingDialog(Context context,
                                                 int resId) {
        String message = null;
        if (resId != -1) {
            message = getString(resId);
        }
        return showLoadingDialog(context, message);
    }

    /**
     * 显示加载框
     */
    public final LoadingDialog showLoadingDialog(Context context, CharSequence message) {
        // The dialog is built once and reused, so the context of the first call fixes its window;
        // a null context falls back to this activity.
        if (null == loadingDialog) {
            loadingDialog = new LoadingDialog(context == null ? this : context);
        }
        try {
            // With a null context the dialog is created but never shown, yet still returned;
            // failures while showing are only printed.
            if (context != null)
                if (!isFinishing()) {
                    loadingDialog.show(message);
                    loadingDialog.setCanceledOnTouchOutside(false);
                    loadingDialog.setCancelable(true);
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return loadingDialog;
    }

    /**
     * 关闭加载框
     */
    public final void dismissLoadingDialog() {
        // Skipped while finishing to avoid touching a window that is going away.
        if (null != loadingDialog && !isFinishing())
            loadingDialog.dismiss();
    }

    /**
     * 打开指定Activity，并回调
     *
     * @param cls         就是你要打开的Activity使用ActivityName.class
     * @param requestCode 请求码
     */
    public QuanotecBaseActivity openActivityForResult(final Class<?> cls, final Bundle bundle, int requestCode) {
        // The bundle goes in twice: its entries as plain extras and the whole bundle under
        // "intent_bundle", which getIntentBundle reads first.
        Intent intent = new Intent(getApplicationContext(), cls);
        if (null != bundle) {
            intent.putExtras(bundle);
            intent.putExtra("intent_bundle", bundle);
        }
        startActivityForResult(intent, requestCode);
        return this;
    }

    public final QuanotecBaseActivity openActivityForResult(final Class<?> cls, int requestCode) {
        return openActivityForResult(cls, null, requestCode);
    }

    /**
     * 打开其他的Activity
     */
    @Override
    public QuanotecBaseActivity openActivity(final Class<?> cls, final Bundle bundle) {
        Intent intent = new Intent(getApplicationContext(), cls);
        if (null != bundle) {
            intent.putExtras(bundle);
            intent.putExtra("intent_bundle", bundle);
        }
        startActivity(intent);
        return this;
    }

    /**
     * 打开其他的Activity
     */
    public final QuanotecBaseActivity openActivity(final Class<?> cls) {
        return openActivity(cls, null);
    }


    /**
     * 获取传递过来的Bundle
     */
    public final Bundle getIntentBundle() {
        // Falls back to all extras when the key is absent, e.g. when another launcher started the
        // activity; can return null when the intent has no extras.
        Bundle bundle = getIntent().getBundleExtra("intent_bundle");
        return bundle != null ? bundle : getIntent().getExtras();
    }

    /**
     * 保存最新收到的Intent
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes getIntentBundle see the newest launch data when an
        // existing instance is reused.
        setIntent(intent);
    }

    // Override

    @Override
    public void onResume() {
        super.onResume();
        onResumeExtra();
    }

    /**
     * 在onResume时调用
     */
    public final void onResumeExtra() {
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 显示Toast
     */
    public final Toast showToast(CharSequence message) {
        // Null or empty text shows nothing and returns the last toast, which may be null.
        if (TextUtils.isEmpty(message)) return toast;
        // One Toast is reused, so rapid calls replace its text instead of queuing several long
        // toasts.
        if (null == toast) {
            toast = Toast.makeText(currentActivity, message, Toast.LENGTH_LONG);
        } else {
            toast.setText(message);
        }
        toast.show();
        return toast;
    }

    public final Toast showToast(int resId, Object... objs) {
        return showToast(getString(resId, objs));
    }

    public final Toast showToast(int resId) {
        return showToast(getString(resId));
    }

    /***************************** 打印相关 Start ***********************************/

    /**
     * 输出日志
     */
    public final void logDebug(final Object msg) {
        // Logging happens only while DateFormats.debug is set; the tag is the subclass's simple
        // name.
        if (!DateFormats.debug || msg == null)
            return;
        Log.d(logTag, msg.toString());
    }

    public final void logError(final Object msg) {
        if (!DateFormats.debug || msg == null)
            return;
        Log.e(logTag, msg.toString());
    }

    /***************************** 打印相关 End ***********************************/

    /**
     * 退出应用程序
     */
    public final void exitApp() {
        // Cancelled so the exit prompt does not stay on screen after the app closes.
        if (null != toast) {
            toast.cancel();
        }
        Map<String, Activity> activities = ActivityHolder.ActivityRegistry.activities;
        // Every mapped activity is finished; the map itself is not cleared here.
        for (String val : activities.keySet()) {
            final Activity activity = activities.get(val);
            if (null != activity) {
                activity.finish();
            }
        }
        finish();
        // The 100 ms delay gives the finish calls a moment to start before the process is killed.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }, 100);
    }

    /**
     * 处理后退
     */
    public final QuanotecBaseActivity handleBackPress() {
        return handleBackPress(null);
    }

    /**
     * 处理后退
     *
     * @param callback 自己处理的
     */
    public final QuanotecBaseActivity handleBackPress(Handler.Callback callback) {
        // Trace: first press moves the count from 0 to 1, shows the prompt and starts the 2 s
        // timer; a second press within 2 s either exits or, with a callback, hands it an empty
        // Message. The count is not reset in those branches, so further presses in the window
        // repeat that action.
        if (backPressCount == 0) {
            backPressCount++;
            showToast(R.string.quanotec_toast_exit_prompt);
            exitTimer.start();
        } else if (null == callback) {
            exitApp();
        } else {
            callback.handleMessage(new Message());
        }
        return this;
    }

    public void hideKeyboard() {
        if (null == inputMethodManager) {
            inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        }
        // Uses the focused view of currentActivity; with no focus nothing is hidden.
        View view = currentActivity.getCurrentFocus();
        if (inputMethodManager == null || view == null) return;
        IBinder windowToken = view.getApplicationWindowToken();
        if (windowToken != null) {
            inputMethodManager.hideSoftInputFromWindow(
                    windowToken,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void showKeyboard() {
        if (null == inputMethodManager) {
            inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        }
        View view = currentActivity.getCurrentFocus();
        if (inputMethodManager == null || view == null) return;
        // SHOW_IMPLICIT asks for the keyboard without forcing it.
        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Integer.MAX_VALUE is reserved for the file upload result; only RESULT_OK delivers a
        // value and clears the callback, other result codes leave it set.
        switch (requestCode) {
            // file upload callback
            case Integer.MAX_VALUE:
                if (null == fileUploadCallback) return;
                if (resultCode == Activity.RESULT_OK) {
                    // Use RESULT_OK only
                    Uri result = data == null ? null : data.getData();
                    fileUploadCallback.onReceiveValue(result);
                    fileUploadCallback = null;
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
