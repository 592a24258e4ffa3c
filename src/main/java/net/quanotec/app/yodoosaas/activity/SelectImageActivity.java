/*
 * Full-screen image pager for choosing pictures to send. It pages through PicturePaths.paths,
 * starting at the "currentPosition" extra, and the right action button marks or unmarks the shown
 * image. Marked paths start from the "selectedPictures" extra and go back to the caller under
 * "PATHS". onPageSelected keeps the page counter and check button matched to the marked set.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import java.util.ArrayList;

import net.quanotec.app.yodoosaas.util.DrawableUtil;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.PicturePaths;

import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;
import ru.truba.touchgallery.GalleryWidget.b_2;

public class SelectImageActivity extends BaseActivity implements
        ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Every image path, copied from PicturePaths.paths in initData; pager positions index into
     * this list.
     */
    private ArrayList<String> allPaths = new ArrayList<String>();

    /**
     * Paths marked for sending; a path is only added when absent, so toggling never creates
     * duplicates.
     */
    private ArrayList<String> selectedPaths = new ArrayList<String>();

    @ViewInject(R.id.vp_image)
    private GalleryViewPager imageViewPager;

    @ViewInject(R.id.tv_send)
    private TextView sendView;

    @ViewInject(R.id.rl_operation)
    private RelativeLayout operationLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_image);
        setSwipeGestureEnabled(false);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setBackTitleRes(R.string.back);
        getBackButton().setTextColor(getResources().getColor(R.color.def_blue));
        getBackButton().setCompoundDrawables(DrawableUtil.getDrawable(currentActivity, R.drawable.btn_back_blue),
                null, null, null);
        getTitleView().setTextColor(0xff333333);
        getRightImageButton().setVisibility(View.VISIBLE);
        getRightImageButton().setImageResource(R.drawable.selector_picture_check);

        Bundle bundle = getIntentBundle();
        int currentPosition = bundle.getInt("currentPosition");
        ArrayList<String> paths = bundle
                .getStringArrayList("PATHS");
        ArrayList<String> selectedPictures = bundle
                .getStringArrayList("selectedPictures");

        selectedPaths.clear();
        // addAll throws on null, so callers must always pass "selectedPictures", even as an empty
        // list.
        selectedPaths.addAll(selectedPictures);

        allPaths.clear();
        allPaths.addAll(PicturePaths.paths);
        b_2 mAdapter = new b_2(
                SelectImageActivity.this, allPaths);
        mAdapter.a(this);
        // Keeps three pages on each side loaded, jumps to the start page without animation and
        // puts a 40 px gap between pages.
        imageViewPager.setOffscreenPageLimit(3);
        imageViewPager.setAdapter(mAdapter);
        imageViewPager.setCurrentItem(currentPosition, false);
        imageViewPager.setPageMargin(40);
        // Called directly so the title and check button match the starting page.
        onPageSelected(currentPosition);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        imageViewPager.setOnPageChangeListener(this);
        imageViewPager.setOnClickListener(this);
    }

    @Override
    public void onRightIbClick(View v) {
        super.onRightIbClick(v);
        int currentPosition = imageViewPager.getCurrentItem();
        String path = allPaths.get(currentPosition);
        if (selectedPaths.contains(path)) {
            selectedPaths.remove(path);
            v.setSelected(false);
        } else {
            selectedPaths.add(path);
            v.setSelected(true);
        }
        sendView.setText(R.string.btn_send);
        int size = selectedPaths.size();
        if (size > 0) {
            sendView.append("(" + size + ")");
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_send:
                // Sending with nothing marked sends the image on screen and shows it as checked.
                if (selectedPaths.size() == 0) {
                    getRightImageButton().setSelected(true);
                    String path = allPaths.get(imageViewPager.getCurrentItem());
                    selectedPaths.add(path);
                }

                Intent intent = new Intent();
                intent.putStringArrayListExtra("PATHS", selectedPaths);
                setResult(RESULT_OK, intent);
                finish();
                break;

            default:

                // Any other click, such as on the pager, hides or shows the bottom bar and action
                // bar together; nothing changes when there is no action bar.
                ActionBar actionBar = getSupportActionBar();
                if (actionBar != null) {
                    if (operationLayout.getVisibility() == View.VISIBLE) {
                        operationLayout.setVisibility(View.GONE);
                        actionBar.hide();
                    } else {
                        operationLayout.setVisibility(View.VISIBLE);
                        actionBar.show();
                    }

                }

                break;
        }

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
        // The counter starts at 1, so position 0 of 5 images shows "1/5".
        setTitle((position + 1) + "/" + allPaths.size());
        String path = allPaths.get(position);
        getRightImageButton().setSelected(selectedPaths.contains(path));
    }

}
