/*
 * Base activity that finds its layout, view ids and other resources by name at runtime. It runs
 * subclasses through a fixed setup order: layout name, theme, content view, getDataIntent,
 * initView, UI config lookup, then setUpData. The UI config from CYVELIXActivityUIManager decides
 * whether loading and alert dialogs go to user-supplied callbacks or to built-in
 * ChatProgressDialogView and ChatDialog instances. The built-in dialogs are created on first use
 * and then reused. Destroying any subclass instance calls
 * CYVELIXConfig.INSTANCE.releaseResource().
 */
package com.valvavia.cyvelix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.cyvelix.config.KF5ActivityUiConfig;
import com.cyvelix.config.CYVELIXActivityUIManager;
import com.cyvelix.config.api.DialogBtnClickCallBack;
import com.cyvelix.config.api.HttpRequestLoadingDialogCallBack;
import com.cyvelix.init.CYVELIXConfig;
import com.cyvelix.utils.ResourceIDFinder;
import com.cyvelix.view.ChatDialog;
import com.cyvelix.view.ChatProgressDialogView;

import org.support.v4.app.FragmentActivity;

public abstract class BaseActivity extends FragmentActivity {
    /**
     * Built-in loading dialog, created on the first showDialog and reused; it is only touched when
     * no loading callback is configured.
     */
    private ChatProgressDialogView dialogView;
    /**
     * Taken from the UI config in onCreate; when it is non-null, showDialog and closeDialog hand
     * everything to it and never create dialogView.
     */
    private HttpRequestLoadingDialogCallBack httpRequestLoadingDialogCallBack;
    /**
     * Kept apart from chatDialogTwoBtn; each one is created on first use, and every show call sets
     * its title, message and buttons again.
     */
    private ChatDialog chatDialogOneBtn;

    /**
     * On user-defined dialogs, left maps to the negative button and right to the positive button.
     */
    public interface OnDialogBtnClickCallBack {
        void onLeftBtnClick();

        void onRightBtnClick();
    }

    private ChatDialog chatDialogTwoBtn;

    protected KF5ActivityUiConfig kf5ActivityUiConfig;
    protected static final String TAG = "KF5";

    protected static final int HTTP_OK = 0;
    protected Activity activity;
    /**
     * Captured once in onCreate and used by setLayoutResourceID and by the error texts.
     */
    private String layoutName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = this;
        // Must run before setLayoutResourceID, which reads this field rather than taking an
        // argument.
        layoutName = getLayoutName();
        // A result that is not positive is treated as a missing layout: only a toast is shown, no
        // content view is set, and none of the subclass hooks run.
        if (setLayoutResourceID() > 0) {
            KF5ActivityUiConfig uiConfig = CYVELIXActivityUIManager.getKf5ActivityUiConfig();
            // The theme is applied before setContentView so the inflated views pick it up; a
            // themeId of zero or less keeps the default theme.
            if (uiConfig != null && uiConfig.getThemeId() > 0) {
                setTheme(uiConfig.getThemeId());
            }
            // The layout id is looked up by name a second time here rather than reused from the
            // check above.
            setContentView(setLayoutResourceID());
            getDataIntent();
            initView();
            // The kf5ActivityUiConfig field is set only after initView, so it is still null
            // inside getDataIntent and initView and first usable in setUpData.
            kf5ActivityUiConfig = CYVELIXActivityUIManager.getKf5ActivityUiConfig();
            if (kf5ActivityUiConfig != null) {
                httpRequestLoadingDialogCallBack = kf5ActivityUiConfig.getHttpRequestLoadingDialogCallBack();
            }
            // Runs last, once the config and loading callback are in place, so subclasses can call
            // showDialog and the dialog helpers here.
            setUpData();
        } else {
            showToast("名为：" + layoutName + "的布局文件不存在!\n亲检查您的代码");
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every destroy of any subclass, including recreation after a configuration
        // change.
        CYVELIXConfig.INSTANCE.releaseResource();
    }

    protected abstract String getLayoutName();

    private int setLayoutResourceID() {
        return ResourceIDFinder.getResLayoutID(layoutName);
    }


    protected void getDataIntent() {

    }

    protected abstract void initView();

    /**
     * The cast to T is unchecked, so asking for the wrong view type fails with ClassCastException
     * where the result is assigned. An unknown idName resolves to 0 and throws
     * IllegalArgumentException naming both the layout and the id.
     */
    protected <T extends View> T getWidgetByID(String idName) {
        int id = getResID(idName);
        if (id == 0) {
            throw new IllegalArgumentException("布局" + layoutName + "中，Id名称为：" + idName + "的组件不存在！\n请检查您的代码");
        } else {
            return (T) findViewById(id);
        }
    }

    protected void setUpData() {

    }

    protected int getResID(String idString) {
        return ResourceIDFinder.getResIdID(idString);
    }

    /**
     * Resolves the name to an id and then to the actual color value; an unknown name gives id 0,
     * which Resources rejects with NotFoundException.
     */
    protected int getColorByName(String color) {
        return getResources().getColor(ResourceIDFinder.getResColorID(color));
    }

    /**
     * Returns the resource id only, not a pixel size, unlike getColorByName, which resolves the
     * value.
     */
    protected int getDimensionByName(String name) {
        return ResourceIDFinder.getResDimenID(name);
    }

    protected Drawable getResDrawableByName(String name) {
        return getResources().getDrawable(ResourceIDFinder.getResDrawableID(name));
    }

    protected int getResAnimIDByAnimName(String animName) {
        return ResourceIDFinder.getResAnimID(animName);
    }

    protected String getResString(String name) {
        return getString(ResourceIDFinder.getResStringID(name));
    }

    protected int getResLayoutID(String string) {
        return ResourceIDFinder.getResLayoutID(string);
    }

    protected void startActivityWithoutExtras(Class<?> activity) {
        Intent intent = new Intent(this, activity);
        startActivity(intent);
    }

    protected void startActivityWithExtras(Class<?> activity, Bundle b) {
        Intent intent = new Intent(this, activity);
        intent.putExtras(b);
        startActivity(intent);
    }

    /**
     * If the built-in dialog is already showing, the new content is ignored, so a second call with
     * different text leaves the first text on screen.
     */
    protected void showDialog(String content) {
        if (httpRequestLoadingDialogCallBack != null) {
            httpRequestLoadingDialogCallBack.onHttpRequestStart(activity, content);
        } else {
            if (dialogView == null) {
                dialogView = new ChatProgressDialogView(activity);
            }
            if (!dialogView.isShowing()) {
                dialogView.setText(content);
                dialogView.show();
            }
        }
    }

    /**
     * Without a callback and before any showDialog, dialogView is null and this does nothing.
     */
    protected void closeDialog() {
        if (httpRequestLoadingDialogCallBack != null) {
            httpRequestLoadingDialogCallBack.onHttpRequestFinish(activity);
        } else {
            if (dialogView != null) {
                dialogView.dismiss();
            }
        }
    }

    protected void showToast(String toast) {
        Toast.makeText(activity, toast, Toast.LENGTH_SHORT).show();
    }


    protected void showInternetErrorToast() {
        Toast.makeText(activity, "请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
    }

    protected void showInternetRequestNotOkDialog(String msg) {
        // A null or empty message falls back to a generic failure text.
        if (!TextUtils.isEmpty(msg)) {
            showDialogWithOneBtn("温馨提示", msg, "确定", null);
        } else {
            showDialogWithOneBtn("温馨提示", "请求失败", "确定", null);
        }
    }


    protected void showDialogWithOneBtn(String title, String content, String button,final OnDialogBtnClickCallBack onDialogBtnClickCallBack) {
        // With a user-defined dialog, a cancel label is passed as the negative button and the
        // given button as the positive one, so its click reaches onRightBtnClick. The built-in
        // path below puts the button on the left and calls onLeftBtnClick.
        if (kf5ActivityUiConfig != null && kf5ActivityUiConfig.getUserDefinedDialogCallBack() != null){
            kf5ActivityUiConfig.getUserDefinedDialogCallBack().onShowUserDefinedDialog(activity, title,content,"取消",button, new DialogBtnClickCallBack() {
                @Override
                public void onPositiveBtnClick() {
                    if (onDialogBtnClickCallBack != null){
                        onDialogBtnClickCallBack.onRightBtnClick();
                    }
                }

                @Override
                public void onNegativeBtnClick() {
                    if (onDialogBtnClickCallBack != null){
                        onDialogBtnClickCallBack.onLeftBtnClick();
                    }
                }

            });
        }else{
            if (chatDialogOneBtn == null) {
                chatDialogOneBtn = new ChatDialog(activity);
            }
            chatDialogOneBtn.setTitle(title)
                        .setMessage(content)
                        .setLeftButton(button, new ChatDialog.onClickListener() {

                            @Override
                            public void onClick(ChatDialog dialog) {
                                // Dismissing before the callback means a callback that shows this
                                // same reused dialog again is not closed by this click.
                                dialog.dismiss();
                                if (onDialogBtnClickCallBack != null){
                                    onDialogBtnClickCallBack.onLeftBtnClick();
                                }

                            }
                        });
            chatDialogOneBtn.show();
        }

    }

    protected void showDialogWithTwoBtn(String title, String content, String leftButton, String rightButton, final OnDialogBtnClickCallBack onDialogBtnClickCallBack) {
        if (kf5ActivityUiConfig != null && kf5ActivityUiConfig.getUserDefinedDialogCallBack() != null){
            // Here leftButton becomes the negative label and rightButton the positive one,
            // matching the left and right callback methods.
            kf5ActivityUiConfig.getUserDefinedDialogCallBack().onShowUserDefinedDialog(activity, title,content,leftButton,rightButton, new DialogBtnClickCallBack() {
                @Override
                public void onPositiveBtnClick() {
                    if (onDialogBtnClickCallBack != null){
                        onDialogBtnClickCallBack.onRightBtnClick();
                    }
                }

                @Override
                public void onNegativeBtnClick() {
                    if (onDialogBtnClickCallBack != null){
                        onDialogBtnClickCallBack.onLeftBtnClick();
                    }
                }
            });
        }else{
            if (chatDialogTwoBtn == null) {
                chatDialogTwoBtn = new ChatDialog(activity);
            }
            // Both buttons are set on every call, so labels and listeners from an earlier use of
            // this reused dialog are replaced.
            chatDialogTwoBtn.setTitle(title)
                        .setMessage(content)
                        .setLeftButton(leftButton, new ChatDialog.onClickListener() {

                            @Override
                            public void onClick(ChatDialog dialog) {
                                dialog.dismiss();
                                if (onDialogBtnClickCallBack != null){
                                    onDialogBtnClickCallBack.onLeftBtnClick();
                                }
                            }
                        })
                        .setRightButton(rightButton, new ChatDialog.onClickListener() {

                            @Override
                            public void onClick(ChatDialog dialog) {
                                dialog.dismiss();
                                if (onDialogBtnClickCallBack != null){
                                    onDialogBtnClickCallBack.onRightBtnClick();
                                }


                            }
                        });
            chatDialogTwoBtn.show();
        }

    }

}
