/*
 * Entry screen that stores the push token, asks for storage and location permissions, and then
 * routes straight to the web view screen with the portal URL and the guide page images. The
 * permission callback only logs, so navigation does not wait for the user's answer. The launch
 * screen closes once the router reports arrival at the web view.
 */
package com.selvetix.htkjtrip.ui.activity;

import android.Manifest;
import android.os.Bundle;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.NavCallback;
import com.alibaba.android.arouter.launcher.ARouter;
import com.selvetix.htkjtrip.config.CorpConfig;
import com.selvetix.htkjtrip.config.CorpEngine;
import com.selvetix.htkjtrip.corpfoundation.base.Config;
import com.selvetix.htkjtrip.corpfoundation.logger.CorpLog;
import com.selvetix.htkjtrip.corpfoundation.permission.IPermissionCallBack;
import com.selvetix.htkjtrip.corpfoundation.permission.PermissionUtil;
import com.selvetix.htkjtrip.corpfoundation.permission.RationaleType;
import com.selvetix.htkjtrip.model.handler.NativeStorage;
import com.yodoo.crec.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 启动页
 */
public class LaunchActivity extends BaseCorpActivity {

    private final String TAG = WebViewActivity.class.getSimpleName();
    /**
     * Drawable resource IDs handed to the web view as guidePages. The list is sent as it stands
     * when init runs.
     */
    private ArrayList<Integer> pictures = new ArrayList<>();


    private void init() {
        NativeStorage.setValueToStorage("push_token", CorpConfig.PUSH_TOKEN);
        PermissionUtil.requestPermissions(this,
                new IPermissionCallBack() {
                    @Override
                    public void onPermissionsGranted(boolean grantedAll, List<String> deniedPermissions) {
                        CorpLog.e(TAG, "onPermissionsGranted: grantedAll");
                    }
                }, new RationaleType[]{RationaleType.STORAGE, RationaleType.LOCATION}, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_FINE_LOCATION});

        // The portal URL comes from the setting under KEY_PORTAL_URL, with a built-in default when
        // it is unset.
        ARouter.getInstance()
                .build("/Business/WebViewActivity")
                .withString("url", CorpConfig.setting(CorpConfig.KEY_PORTAL_URL, "https://uat.portal.example/travel/"))
                .withIntegerArrayList("guidePages", pictures)
                .navigation(LaunchActivity.this, new NavCallback() {
                    @Override
                    public void onArrival(Postcard postcard) {
                        // The screen finishes only after arrival, so it stays on screen until the
                        // web view has been reached.
                        LaunchActivity.this.finish();
                    }
                });
    }

    private void initGuidePage() {
        // Simplified and Traditional Chinese share one set of three images; every other language
        // gets the English set.
        if (Config.CURRENT_LANGUAGE.equals("chs") || Config.CURRENT_LANGUAGE.equals("cht")) {
            pictures.add(R.drawable.bg_splash_guide_1);
            pictures.add(R.drawable.bg_splash_guide_2);
            pictures.add(R.drawable.bg_splash_guide_3);
        } else {
            pictures.add(R.drawable.bg_splash_guide_1_en);
            pictures.add(R.drawable.bg_splash_guide_2_en);
            pictures.add(R.drawable.bg_splash_guide_3_en);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Clears the window background before the layout is set, so only the launch layout is
        // drawn.
        getWindow().setBackgroundDrawable(null);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);


        // Every app status currently falls to default, so init always runs.
        switch (CorpEngine.getInstance().appStatus()) {
            default:
                init();
        }
    }


}
