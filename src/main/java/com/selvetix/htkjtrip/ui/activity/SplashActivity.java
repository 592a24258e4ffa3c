/*
 * Opens the screen named by the launching intent's data URI by passing that URI to the router. The
 * activity finishes whether the route is found or lost, and at once when there is no URI. It
 * therefore never stays on screen after routing.
 */
package com.selvetix.htkjtrip.ui.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.NavCallback;
import com.alibaba.android.arouter.launcher.ARouter;
import com.selvetix.htkjtrip.util.ActivityUtils;
import com.yodoo.crec.android.R;

public class SplashActivity extends BaseCorpActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);

        Uri uri = getIntent().getData();
        if(uri != null){
            // The router resolves the URI to a registered route path; an unknown path triggers
            // onLost instead of onArrival.
            ARouter.getInstance()
                    .build(uri)
                    .navigation(this, new NavCallback() {
                        @Override
                        public void onArrival(Postcard postcard) {
                            finish();
                        }

                        @Override
                        public void onLost(Postcard postcard) {
                            super.onLost(postcard);
                            finish();
                        }
                    });
        }else {
            finish();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isShow = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back leaves the whole app through ActivityUtils.exitApp instead of just closing
                // this screen, and is reported as handled.
                ActivityUtils.exitApp(this);
                break;
            default:
                isShow = super.onKeyDown(keyCode, event);
        }
        return isShow;
    }
}
