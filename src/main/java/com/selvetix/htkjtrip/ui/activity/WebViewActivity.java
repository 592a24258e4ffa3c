/*
 * Hosts the app's main web page in a single WebViewComponent fragment, reached through ARouter
 * with a URL and optional guide pictures. onCreate injects the intent extras, moves the URL onto
 * the home location's scheme and builds the views. It then adds the web fragment, asks for storage
 * and location permissions and checks for an app update. A splash background covers the page until
 * a HideSplashEvent arrives or ten seconds pass, whichever comes first. EventBus also delivers
 * notification URLs to load, and the back key goes to the page's own script except on the home or
 * login screen.
 */
package com.selvetix.htkjtrip.ui.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.selvetix.htkjtrip.config.CorpConfig;
import com.selvetix.htkjtrip.corpfoundation.base.CorpTaskDispatcher;
import com.selvetix.htkjtrip.corpfoundation.base.MyContextWrapper;
import com.selvetix.htkjtrip.corpfoundation.http.BaseResponse;
import com.selvetix.htkjtrip.corpfoundation.http.CtripHTTPClient;
import com.selvetix.htkjtrip.corpfoundation.http.HttpClientCallBack;
import com.selvetix.htkjtrip.corpfoundation.logger.CorpLog;
import com.selvetix.htkjtrip.corpfoundation.permission.IPermissionCallBack;
import com.selvetix.htkjtrip.corpfoundation.permission.PermissionUtil;
import com.selvetix.htkjtrip.corpfoundation.permission.RationaleType;
import com.selvetix.htkjtrip.ui.widget.ConfirmDialog;
import com.selvetix.htkjtrip.corpfoundation.utils.IOUtils;
import com.selvetix.htkjtrip.leoma.NavigatorInterface;
import com.selvetix.htkjtrip.leoma.model.FragmentNaviModel;
import com.selvetix.htkjtrip.leoma.model.HomeLocationBean;
import com.selvetix.htkjtrip.model.dto.AppUpdateInfo;
import com.selvetix.htkjtrip.model.dto.AppVersionBean;
import com.selvetix.htkjtrip.model.event.HideSplashEvent;
import com.selvetix.htkjtrip.model.event.OnNotificationOpenedEvent;
import com.selvetix.htkjtrip.model.http.DownloadManagerController;
import com.selvetix.htkjtrip.model.http.LaunchService;
import com.selvetix.htkjtrip.model.navigator.CorpBusinessNavigator;
import com.selvetix.htkjtrip.ui.fragment.WebViewComponent;
import com.selvetix.htkjtrip.ui.widget.CorpPicExhibitionView;
import com.selvetix.htkjtrip.ui.widget.GuideView;
import com.selvetix.htkjtrip.util.AppUtils;
import com.selvetix.htkjtrip.util.DialogUtils;
import com.yodoo.crec.android.R;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

@Route(path = "/Business/WebViewActivity")
public class WebViewActivity extends BaseCorpWebActivity implements NavigatorInterface {

    private final String TAG = WebViewActivity.class.getSimpleName();
    /**
     * Created once in init() and reused by onNewIntent, the key handler and notification events;
     * it is null until init() has run.
     */
    private WebViewComponent webViewComponent;
    private FrameLayout mContainer;
    /**
     * Filled by ARouter injection from the "url" intent extra, then possibly rewritten by
     * schemeTransfer before it is loaded.
     */
    @Autowired(name = "url")
    String url;
    /**
     * Splash background laid over the page; hideBackground removes it from rootView.
     */
    private ImageView bgImageView;
    private FrameLayout rootView;
    /**
     * Pictures for the guide overlay; the guide is shown only when this list is non-empty.
     */
    @Autowired(name="guidePages")
    ArrayList<Integer> guidePages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business);

        // Injection has to come before schemeTransfer and init, because both read url and
        // guidePages from the intent extras.
        ARouter.getInstance().inject(this);
        EventBus.getDefault().register(this);
        schemeTransfer();
        // initView must run before init, since navigation() adds the fragment into mContainer,
        // which is looked up here.
        initView();
        init();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent replaces the old one first, so the injection below reads the new extras
        // instead of the ones from launch.
        setIntent(intent);
        ARouter.getInstance().inject(this);
        schemeTransfer();
        // Reuses the fragment created in init and only reloads it with the new URL; no second
        // fragment is added.
        webViewComponent.initWebView(url, null);
    }

    private String homeScheme;
    // Rewrites the target URL so that it uses the same scheme as the home location
    private void schemeTransfer() {
        try {
            // The configured home location falls back to the given default URL when no setting
            // exists. Only its scheme is kept.
            homeScheme = HomeLocationBean.generateLocation(CorpConfig.setting(CorpConfig.KEY_HOME_LOCATION, "https://portal.example/home/")).getScheme();
            String targetScheme = HomeLocationBean.generateLocation(url).getScheme();
            if(!TextUtils.isEmpty(homeScheme) && !homeScheme.equalsIgnoreCase(targetScheme)) {
                url = url.replace(targetScheme, homeScheme);
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
    }


    private void initView() {
        // The guide is attached to the window's content view, so it sits above the whole layout
        // and not inside the web container.
        if(!IOUtils.isListEmpty(guidePages)){
            GuideView guideView = new GuideView(this, (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content));
            guideView.setPictures(guidePages);
            guideView.display();
        }

        rootView = (FrameLayout) findViewById(R.id.root);
        mContainer = (FrameLayout) findViewById(R.id.webview_container);
        bgImageView = (ImageView) findViewById(R.id.iv_bg);
        CorpBusinessNavigator.getInstance().inject(this);
    }

    private void init() {
        // The callback only logs. Loading the page does not wait for the permission result.
        PermissionUtil.requestPermissions(this, new IPermissionCallBack() {
            @Override
            public void onPermissionsGranted(boolean grantedAll, List<String> grantedPermission) {
                CorpLog.e(TAG, "onPermissionsGranted: grantedAll");
            }
        }, new RationaleType[]{RationaleType.STORAGE, RationaleType.LOCATION}, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION});

        webViewComponent = (WebViewComponent) generateWebView();
        Bundle data = new Bundle();
        // Passes an explicit null under KEY_BAR_DTO, so the fragment gets an arguments bundle with
        // no bar data.
        data.putSerializable("KEY_BAR_DTO", null);
        webViewComponent.updateIndex(0);
        webViewComponent.setArguments(data);
        webViewComponent.initWebView(url, null);
        // Adds the fragment to mContainer and shows it in the same transaction, with no animation,
        // no fragment to hide and none to remove.
        navigation(new FragmentNaviModel(webViewComponent, webViewComponent, null, null, null));
        checkUpdate();

        // Remove the splash background after 10 seconds at the latest
        CorpTaskDispatcher.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                hideBackground();
            }
        }, 10000);
    }


    @Override
    public Fragment generateWebView() {
        // Each call makes a new fragment bound to this activity. init casts the result back to
        // WebViewComponent.
        WebViewComponent result = new WebViewComponent();
        result.setContext(this);
        return result;
    }

    @Subscribe
    public void hideSplash(HideSplashEvent event) {
        hideBackground();
    }

    @Override
    public void navigation(FragmentNaviModel model) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (model.getAnimates() != null) {
            // Custom animations are set before the add, show and hide steps because they apply
            // only to operations queued after them. Index 0 is the enter animation and index 1 the
            // exit animation.
            transaction.setCustomAnimations(model.getAnimates()[0], model.getAnimates()[1]);
        }
        if (model.getFragmentToAdd() != null) {
            transaction.add(mContainer.getId(), model.getFragmentToAdd());
        }
        if (model.getFragmentToShow() != null) {
            transaction.show(model.getFragmentToShow());
        }
        if (model.getFragmentToHide() != null) {
            transaction.hide(model.getFragmentToHide());
        }
        if (!IOUtils.isListEmpty(model.getFragmentToRemove())) {
            for (Fragment item : model.getFragmentToRemove())
                transaction.remove(item);
        }
        // The transaction is never put on the back stack, so the back key does not pop fragments;
        // onKeyDown handles back itself.
        transaction.disallowAddToBackStack();
        // Allowing state loss lets the commit go through even after the activity's state has been
        // saved, for example when navigation is called while the activity is in the background.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        CorpBusinessNavigator.getInstance().clearViewStack();
        // Unregistering here stops hideSplash and onNotificationOpenedEvent from being called on a
        // destroyed activity and its views.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Stays true for the back key in all three branches, so the event is always consumed and
        // the activity is never finished by the default back handling.
        boolean flag = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // An open picture viewer is closed first. Otherwise, on the home route, or on the
                // login route once it has finished loading, the user is asked to confirm exit. Any
                // other page gets window.AppBack() to handle its own back navigation.
                if (CorpPicExhibitionView.isShowing(this)) {
                    CorpPicExhibitionView.hideExhibitor();
                } else if (webViewComponent.getUrl().contains("#/index/home") || (webViewComponent.getUrl().contains("html#/Login") && webViewComponent.isPageFinished())) {
                    DialogUtils.showConfirmExitAppDialog(this);
                } else {
                    webViewComponent.executeJS("window.AppBack()", null);
                }
                break;
            default:
                flag = super.onKeyDown(keyCode, event);
                break;
        }
        return flag;
    }


    private void checkUpdate() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Request body is {"deviceType":"Android","versionName":<this app's version name>}. A
            // JSONException is only printed, and the request is sent with whatever was put.
            jsonObject.put("deviceType", "Android");
            jsonObject.put("versionName", AppUtils.getVersionName(WebViewActivity.this));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        Call<BaseResponse<AppVersionBean>> appVersion = CtripHTTPClient.getInstance().getRetrofit().create(LaunchService.class).getAppVersion(requestBody);
        CtripHTTPClient.getInstance().asyncRequest(appVersion, new HttpClientCallBack() {
            @Override
            public void onFailure(String errorMessage) {
                CorpLog.e(TAG, "onFailure: " + toString());
            }

            @Override
            public void onResponse(Object o) {
                if (o != null) {
                    CorpLog.e(TAG, "onResponse: " + o.toString());
                    // The response object is cast straight to AppVersionBean. No dialog appears
                    // without update info, when the offered version name is exactly "2.0.0", or
                    // when the download URL is empty.
                    final AppUpdateInfo appUpdate = ((AppVersionBean) o).getAppUpdate();
                    if (appUpdate != null && !"2.0.0".equals(appUpdate.getVersionName()) && !TextUtils.isEmpty(appUpdate.getDownloadUrl())) {
                        ConfirmDialog.Builder builder = new ConfirmDialog.Builder(WebViewActivity.this);
                        builder.setMessage(appUpdate.getInfo());
                        builder.setPositiveButton(MyContextWrapper.getContextWrapper().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // When the system download manager can be used, the file is
                                // fetched with the version name. Otherwise the app details screen
                                // of the downloads provider is opened so the user can enable it.
                                if (AppUtils.isDownloadManagerAvailable()) {
                                    DownloadManagerController.getInstance().executeDownloadTask(appUpdate.getDownloadUrl(), appUpdate.getVersionName());
                                } else {
                                    try {
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        intent.setData(Uri.parse("package:" + "com.android.providers.downloads"));
                                        startActivity(intent);
                                    } catch (ActivityNotFoundException e) {
                                        e.printStackTrace();
                                        // Falls back to the general app management screen when the
                                        // details screen cannot be opened.
                                        Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                                        startActivity(intent);
                                    }
                                }
                                dialog.dismiss();
                            }
                        });
                        // An optional update gets a cancel button through createConfirm. A forced
                        // update uses createAlert with only the OK button. Neither dialog can be
                        // dismissed with back or an outside tap.
                        if (!appUpdate.isForceUpdate()) {
                            builder.setNegativeButton(MyContextWrapper.getContextWrapper().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            ConfirmDialog iosConfirm = builder.createConfirm();
                            iosConfirm.setCancelable(false);
                            iosConfirm.show();
                        } else {
                            ConfirmDialog iosConfirm = builder.createAlert();
                            iosConfirm.setCancelable(false);
                            iosConfirm.show();
                        }
                    }
                }
            }
        });
    }

    @Subscribe
    public void onNotificationOpenedEvent(OnNotificationOpenedEvent event){
        // This local variable hides the url field, so loading a notification URL does not change
        // the URL used by onNewIntent. Empty or null URLs are ignored.
        String url = event.url;
        if(!TextUtils.isEmpty(url)) {
            webViewComponent.loadUrl(url);
        }
    }

    private void hideBackground(){
        // Once the view is GONE and removed, later calls do nothing, so this is safe to run from
        // both the event and the timer, in either order.
        if(bgImageView.getVisibility() != View.GONE) {
            bgImageView.setVisibility(View.GONE);
            rootView.removeView(bgImageView);
        }
    }
}
