/*
 * Shows a sequence of full-screen guide pages built from drawable resource ids, layered onto a
 * parent ViewGroup. The expected order is the two-argument constructor, then setPictures, then
 * display. display inflates and attaches the layout, builds one page and one indicator dot per
 * picture, and sets up the buttons. With several pictures, the skip button counts down once per
 * second through GuideViewHandler before it is enabled; with one picture, the confirm button shows
 * at once. Page changes move the selected dot and swap in the confirm button on the last page, and
 * either button removes the layout from the parent.
 */
package com.selvetix.htkjtrip.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selvetix.htkjtrip.config.CorpConfig;
import com.selvetix.htkjtrip.corpfoundation.logger.CorpLog;
import com.selvetix.htkjtrip.corpfoundation.utils.ConvertUtils;
import com.yodoo.crec.android.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class GuideView extends RelativeLayout {

    private ViewPager mImagePager = null;
    private ImageView[] mIndicators = null;
    private Context mContext = null;
    private List<View> advPics;

    /**
     * Drawable resource ids, one page each; must be set before display.
     */
    private ArrayList<Integer> pictures;

    private ViewGroup superView, indicatorGroup;
    private RelativeLayout rootView;
    private Button skipBtn, confirmBtn;
    private int countTime;
    /**
     * Drives the skip countdown, holding this view only through a WeakReference.
     */
    private Handler handler = new GuideViewHandler(this);

    /**
     * Leaves mContext, superView and advPics unset; display needs the two-argument constructor.
     */
    public GuideView(Context context) {
        super(context);
    }

    public GuideView(Context context, ViewGroup superView) {
        super(context);
        mContext = context;
        this.superView = superView;
        advPics = new ArrayList<View>();
    }

    private void hide() {
        superView.removeView(rootView);
    }

    private void initButton() {
        // With a single page, confirm is the only way out, so skip and the dots are hidden.
        if (pictures.size() == 1) {
            // 只有一张图片
            confirmBtn.setVisibility(VISIBLE);
            skipBtn.setVisibility(GONE);
            indicatorGroup.setVisibility(GONE);
        } else {
            // Skip stays disabled until GuideViewHandler finishes the countdown.
            skipBtn.setEnabled(false);
            startCountTime();
        }

    }

    private void initView() {
        // Inflated without a parent and attached to superView at the end of this method, before
        // the pages are built.
        rootView = (RelativeLayout) inflate(mContext, R.layout.fragment_advertisement, null);
        mImagePager = (ViewPager) rootView.findViewById(R.id.adv_pager);
        skipBtn = (Button) rootView.findViewById(R.id.btn_skip);
        confirmBtn = (Button) rootView.findViewById(R.id.btn_confirm);
        skipBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        confirmBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        superView.addView(rootView);
    }

    private void initViewPager() {
        for (int i = 0; i < pictures.size(); i++) {
            ImageView imageView = new ImageView(mContext);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));
            // FIT_XY stretches each picture to fill the page, ignoring its aspect ratio.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageResource(pictures.get(i));
            advPics.add(imageView);
        }

        indicatorGroup = (ViewGroup) rootView.findViewById(R.id.viewGroup);
        mIndicators = new ImageView[advPics.size()];
        int margin = ConvertUtils.dipToPx(5.0f);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // One params object is shared by all dots, so each dot gets the same 5 dp side margins.
        lp.setMargins(margin, 0, margin, 0);

        for (int i = 0; i < advPics.size(); i++) {
            ImageView imageView = new ImageView(getContext());
            imageView.setLayoutParams(lp);
            mIndicators[i] = imageView;
            if (i == 0) {
                // 默认选中第一张图片
                mIndicators[i].setBackgroundResource(R.drawable.shape_indicator_dot_selected);
            } else {
                mIndicators[i].setBackgroundResource(R.drawable.shape_indicator_dot_default);
            }
            indicatorGroup.addView(mIndicators[i]);
        }

        // The adapter holds advPics itself, so pages are built once and reused rather than
        // recreated.
        mImagePager.setAdapter(new AdvAdapter(advPics));
        mImagePager.addOnPageChangeListener(new GuidePageChangeListener());
    }

    private void startCountTime() {
        // Reads the value as milliseconds when it is at least 2000, since the integer quotient
        // must exceed 1, and stores seconds back into the shared static: 3000 becomes 3. A later
        // call then sees 3, whose integer quotient is 0, and keeps it.
        if (CorpConfig.GUIDE_TIMEOUT > 0 && CorpConfig.GUIDE_TIMEOUT / 1000 > 1.0F) {
            CorpConfig.GUIDE_TIMEOUT /= 1000;
        }

        // Set one above the seconds because the first message decrements before showing the
        // number. With 3, the button reads 3, 2 and 1 a second apart, then shows the skip label.
        countTime = CorpConfig.GUIDE_TIMEOUT + 1;
        handler.sendEmptyMessage(0);
    }

    /**
     * Order matters: initView creates rootView and the buttons, initViewPager needs rootView and
     * sets indicatorGroup, and initButton uses both.
     */
    public void display() {
        initView();
        initViewPager();
        initButton();
    }


    public void setPictures(ArrayList<Integer> pictures) {
        this.pictures = pictures;
    }


    /**
     * Re-adds the layout after hide. display has already attached it, and ViewGroup.addView throws
     * for a view that still has a parent.
     */
    public void show() {
        superView.addView(rootView);
    }






    private final class AdvAdapter extends PagerAdapter {

        private List<View> views = null;

        public AdvAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as the key, so an identity comparison
            // is enough.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position));

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page view is added to the pager when it is instantiated and removed again in
            // destroyItem.
            container.addView(views.get(position), 0);
            return views.get(position);
        }

        @Override
        public void finishUpdate(ViewGroup arg0) {
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            // No state is saved, so a restored pager starts without adapter state.
            return null;
        }

        @Override
        public void startUpdate(ViewGroup arg0) {
        }
    }

    private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int pos) {
            // The modulo keeps the index within the dot array.
            int current = pos % advPics.size();

            for (int i = 0; i < mIndicators.length; i++) {

                mIndicators[current].setBackgroundResource(R.drawable.shape_indicator_dot_selected);
                if (current != i) {
                    mIndicators[i].setBackgroundResource(R.drawable.shape_indicator_dot_default);
                }
            }

            // On the last page, confirm replaces skip and the dots hide; paging back restores
            // them.
            if (current == mIndicators.length - 1) {
                confirmBtn.setVisibility(VISIBLE);
                skipBtn.setVisibility(GONE);
                indicatorGroup.setVisibility(GONE);
            } else {
                confirmBtn.setVisibility(GONE);
                skipBtn.setVisibility(VISIBLE);
                indicatorGroup.setVisibility(VISIBLE);
            }

        }
    }

    private static class GuideViewHandler extends Handler {

        private final WeakReference<GuideView> weakReference;

        GuideViewHandler(GuideView splashView) {
            weakReference = new WeakReference<>(splashView);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            GuideView guideView = weakReference.get();
            if (guideView != null) {
                // Countdown done: the skip label is shown, the button is enabled and the countdown
                // stops, since no further message is sent.
                if (guideView.countTime <= 1) {
                    guideView.skipBtn.setText(guideView.getResources().getString(R.string.guide_skip));
                    guideView.skipBtn.setEnabled(true);
                } else {
                    guideView.countTime--;
                    CorpLog.d("GuideView", guideView.countTime + "");
                    // 设置倒计时
                    guideView.skipBtn.setText(guideView.countTime + "");
                    // Schedules the next tick one second later.
                    sendEmptyMessageDelayed(0, 1000);
                }
            }
        }
    }
}
