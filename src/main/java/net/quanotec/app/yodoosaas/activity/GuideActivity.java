/*
 * Shows a swipeable guide of four images with a row of dot indicators, one dot per page. Selecting
 * a page moves the selected state to that page's dot, and the dot row is hidden on the last page.
 * Finishing the screen stores the app's version code under "version" in the "firstStart"
 * preferences. Pressing back exits the whole app instead of going back.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.adapter.GuidePagerAdapter;
import net.quanotec.app.yodoosaas.util.AppUtils2;
import net.quanotec.app.yodoosaas.util.ViewInject;

/**
 * 欢迎引导界面
 */
public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    /**
     * Static reference, set to each new instance in onCreate and never cleared here.
     */
    public static GuideActivity instance;
    @ViewInject(id = R.id.vp_guide)
    private ViewPager viewPager;
    private GuidePagerAdapter pagerAdapter;
    @ViewInject(id = R.id.ll_point)
    private LinearLayout pointLayout;
    private View currentPoint;
    /**
     * Page order; both the dot count and the last-page check come from this array's length.
     */
    private static final int[] pageImages = new int[]{
            R.drawable.an_1,
            R.drawable.an_2,
            R.drawable.an_3,
            R.drawable.an_4,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.instance = this;
        setContentView(R.layout.activity_guide);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        pagerAdapter = new GuidePagerAdapter(getSupportFragmentManager());
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        pagerAdapter.setImages(pageImages);
        viewPager.setAdapter(pagerAdapter);
        // Dots are built after the adapter is set, and building them selects page 0's dot.
        addPoints(pointLayout, pageImages.length);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        viewPager.setOnPageChangeListener(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                // Opens LoginActivity when the login button is clicked.
                openActivity(LoginActivity.class);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Clears the previous dot first so only one dot stays selected.
        if(currentPoint != null) {
            currentPoint.setSelected(false);
        }

        // Skips the dot update when the page has no matching dot.
        if (position < pointLayout.getChildCount()) {
            View point = pointLayout.getChildAt(position);
            point.setSelected(true);
            currentPoint = point;
        }

        // With four images the last index is 3: on page 3 the dots disappear, and they come back
        // on returning to page 2.
        if (position == pageImages.length - 1) {
            pointLayout.setVisibility(View.GONE);
        } else {
            pointLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onBackPressed() {
        // Exits the app instead of returning to a previous screen.
        exitApp();
    }

    private void addPoints(LinearLayout pointLayout, int number) {
        pointLayout.removeAllViews();
        Resources res = getResources();
        // point_width sets both the width and the height of each dot; point_margin sets the gap
        // before every dot after the first.
        int margin = getResources().getDimensionPixelSize(R.dimen.point_width);
        int padding = res.getDimensionPixelSize(R.dimen.point_margin);
        for (int i = 0; i < number; i++) {
            ImageView point = new ImageView(this);
            point.setBackgroundResource(R.drawable.selector_point);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(margin, margin);
            // The first dot gets no left margin, so four dots have three gaps.
            if(i != 0) {
                params.leftMargin = padding;
            }
            pointLayout.addView(point, params);
        }
        if(number > 0) {
            // Marks the first dot selected, because the page listener is not called for the
            // initial page.
            onPageSelected(0);
        }
    }

    @Override
    public void finish() {
        // Written on every finish, so the stored version is always the one that was running when
        // the guide closed.
        int versionCode = AppUtils2.getVersionCode(this);
        SharedPreferences preferences = getSharedPreferences("firstStart", Context.MODE_APPEND);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("version", versionCode);
        editor.apply();
        super.finish();
    }
}
