/*
 * Hosts a map fragment with overlay buttons. The close/back, zoom and navigation buttons are sized
 * and placed in code, and their clicks are forwarded to the fragment through
 * onLocationOperationListener. onCreate sets mContext, then init reads extras and builds the
 * buttons, initMap adds the fragment and captures it as the listener, and initEvents wires the
 * clicks; later steps rely on fields set by earlier ones. navigationType picks the back icon and
 * the exit animation, and destruction removes the map handler from Leoma.
 */
package com.selvetix.htkjtrip.ui.activity;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.selvetix.htkjtrip.corpfoundation.utils.ConvertUtils;
import com.selvetix.htkjtrip.leoma.Leoma;
import com.selvetix.htkjtrip.model.protocol.onLocationOperationListener;
import com.selvetix.htkjtrip.ui.fragment.MapComponent;
import com.selvetix.htkjtrip.ui.widget.CTLoadingView;
import com.selvetix.htkjtrip.util.AppUtils;
import com.yodoo.crec.android.R;

/**
 * 地图信息组件
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
@Route(path = "/Business/LocationActivity")
public class LocationActivity extends BaseCorpActivity {

    /**
     * Set in onCreate before init, because initUI passes it to the loading view.
     */
    private Context mContext;
    private String callBackMethod;
    private RelativeLayout mapLayout;
    private FragmentManager fManager;
    private CTLoadingView loadingview;
    private onLocationOperationListener operationListener;
    /**
     * 1 means a close icon with a slide-to-bottom exit; any other value means a back icon with a
     * left-to-right exit. A missing extra defaults to 1.
     */
    private int navigationType = 1;
    private static String AMAP_PACKAGE = "com.autonavi.minimap";
    private static String BMAP_PACKAGE = "com.baidu.BaiduMap";
    private Button backBtn, zoomInBtn, zoomOutBtn, naviBtn;

    private void init() {
        mapLayout = (RelativeLayout) findViewById(R.id.map_layout);
        // initUI() depends on navigationType, so read it first
        navigationType = getIntent().getIntExtra("navigationType", 1);
        initUI();

        // Fetched here so initMap, which runs next, has a manager to open its transaction on.
        fManager = getFragmentManager();

        callBackMethod = getIntent().getStringExtra("callBackMethod");
    }

    private void initEvents() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the on-screen back button goes through onKeyDown, so it gets the same
                // finish and exit animation as the hardware back key.
                onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN,
                        KeyEvent.KEYCODE_BACK));
            }
        });
        zoomInBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check guards against clicks arriving before initMap has set the
                // listener.
                if (operationListener != null) {
                    operationListener.mapZoomIn();
                }
            }
        });
        zoomOutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operationListener != null) {
                    operationListener.mapZoomout();
                }
            }
        });
        naviBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operationListener != null) {
                    operationListener.mapNavi();
                }
            }
        });
    }

    private void initMap() {
        FragmentTransaction fTransaction = fManager.beginTransaction();
        // The fragment must implement onLocationOperationListener, or the cast below throws. It
        // receives all of this activity's intent extras as its arguments.
        Fragment mapComponent = MapComponent.newInstance();
        operationListener = (onLocationOperationListener) mapComponent;
        mapComponent.setArguments(getIntent().getExtras());
        // The fragment fills the map_layout container, which is why mapLayout must be found in
        // init first.
        fTransaction.add(mapLayout.getId(), mapComponent);
        fTransaction.commit();
    }

    private void initUI() {
        final int buttonBackW = ConvertUtils.dipToPx(30.5f);
        final int buttonBackH = ConvertUtils.dipToPx(30f);
        final int buttonNaviW = ConvertUtils.dipToPx(51.5f);
        final int buttonNaviH = ConvertUtils.dipToPx(29f);
        final int buttonBackLeft = ConvertUtils.dipToPx(12.5f);
        final int buttonBackTop = ConvertUtils.dipToPx(6f);
        final int buttonNaviRight = ConvertUtils.dipToPx(12f);

        // Both zoom buttons are 29dp tall and anchored to the bottom. Their bottom margins differ
        // by 51.5 − 21.5 = 30dp, so zoom-out sits directly above zoom-in with a 1dp gap.
        final int buttonZoominBottom = ConvertUtils.dipToPx(21.5f);
        final int buttonZoomoutBottom = ConvertUtils.dipToPx(51.5f);

        backBtn = (Button) findViewById(R.id.location_back);
        zoomInBtn = (Button) findViewById(R.id.lcation_zoomin);
        zoomOutBtn = (Button) findViewById(R.id.lcation_zoomout);
        naviBtn = (Button) findViewById(R.id.lcation_navi);

        // Each button gets fresh layout params, so the one variable is reused without the rules
        // and margins of one button leaking into the next.
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                buttonBackW, buttonBackH);
        param.setMargins(buttonBackLeft, buttonBackTop, 0, 0);

        if (navigationType == 1) {
            backBtn.setBackgroundResource(R.drawable.location_close);
        } else {
            backBtn.setBackgroundResource(R.drawable.location_back);
        }
        backBtn.setLayoutParams(param);

        param = new RelativeLayout.LayoutParams(buttonBackW, buttonNaviH);
        // The zoom buttons reuse the back button's width and the navigation button's height, and
        // line up with the back button's left margin.
        param.setMargins(buttonBackLeft, 0, 0, buttonZoominBottom);
        param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        zoomInBtn.setBackgroundResource(R.drawable.location_zoomin);
        zoomInBtn.setLayoutParams(param);

        param = new RelativeLayout.LayoutParams(buttonBackW, buttonNaviH);
        param.setMargins(buttonBackLeft, 0, 0, buttonZoomoutBottom);
        param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        zoomOutBtn.setBackgroundResource(R.drawable.location_zoomout);
        zoomOutBtn.setLayoutParams(param);

        param = new RelativeLayout.LayoutParams(buttonNaviW, buttonBackH);
        param.setMargins(0, buttonBackTop, buttonNaviRight, 0);
        param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        naviBtn.setBackgroundResource(R.drawable.location_navi);
        naviBtn.setLayoutParams(param);
        // The navigation button is shown only when that package is installed on the device.
        if (!AppUtils.isInstalled(AMAP_PACKAGE)) {
            naviBtn.setVisibility(View.GONE);
        }
        RelativeLayout relLayout = (RelativeLayout) findViewById(R.id.location_rel);
        // Attached to the location_rel layout, so the loading view overlays the whole screen
        // rather than just the map.
        loadingview = new CTLoadingView(relLayout, mContext, null);
    }


    /**
     * Returns the loading view created in initUI; it is null until onCreate has run init.
     */
    public CTLoadingView getLoadingview() {
        return loadingview;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        mContext = this;
        init();
        initMap();
        initEvents();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the handler registered under "NativeScene.map" so Leoma drops it once this
        // screen is gone.
        Leoma.getInstance().removeHandlerFromMap("NativeScene.map");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The transition override must follow finish to apply to this closing animation;
                // the type 1 pair keeps the screen below still while this one slides down.
                finish();
                switch (navigationType) {
                    case 1:
                        overridePendingTransition(R.animator.frame_anime_stay, R.anim.frame_slide_out_to_bottom);
                        break;
                    default:
                        overridePendingTransition(R.animator.frame_anim_from_left, R.animator.frame_anim_to_right);
                        break;
                }
                result = true;
                break;
            default:
                // Keys other than back keep their default handling and result.
                result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
