/*
 * Shows a set of emoji as five swipeable grid pages with a row of five indicator dots, and
 * forwards taps to the hosting activity. onCreateView reads the emoji array from the fragment
 * arguments, or falls back to People.DATA, and cuts it into five pages, each ending in a delete
 * cell. MyPagerAdapter then binds those pages to the ViewPager and keeps the dots in step with the
 * selected page. onCreateView must fill the dot fields before it builds the adapter, because the
 * adapter's constructor repaints the dots. Taps reach the callback captured in onAttach.
 */
package com.cyvelix.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.valvavia.cyvelix.ZaldaRixActivity;
import com.zaldarix.emoji.BaseEmojiAdapter;
import com.zaldarix.emojicon.emoji.Emojicon;
import com.zaldarix.emojicon.emoji.People;
import com.cyvelix.api.EmojiFragmentClickCallBack;
import com.cyvelix.utils.ResourceIDFinder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.support.v4.annotation.Nullable;
import org.support.v4.app.Fragment;
import org.support.v4.view.PagerAdapter;
import org.support.v4.view.ViewPager;

public class EmojiFragment extends Fragment {

    /**
     * Bundle keys shared by newInstance, which writes the arguments, and onCreateView, which reads
     * them back.
     */
    private static final String USE_SYSTEM_DEFAULT_KEY = "useSystemDefaults";
    private static final String EMOJICONS_KEY = "emojicons";
    private View rootView;

    private ViewPager viewPager;
    /**
     * Root views of the five pages, in page order; the adapter indexes this list directly by pager
     * position.
     */
    private List<View> gridViews = new ArrayList<View>();

    /**
     * Indicator dots; emojiImg1 to emojiImg5 correspond to pager positions 0 to 4.
     */
    private ImageView emojiImg1, emojiImg2, emojiImg3, emojiImg4, emojiImg5;

    private GridView gridView1, gridView2, gridView3, gridView4, gridView5;
    private EmojiFragmentClickCallBack clickCallBack;

    private Emojicon[] mData;
    private boolean mUseSystemDefault = false;

    /**
     * Always packs People.DATA as the emoji set. Because the values go into the arguments bundle,
     * they are still there when the system recreates the fragment.
     */
    public static EmojiFragment newInstance(boolean useSystemDefault) {
        EmojiFragment emojiFragment = new EmojiFragment();
        Bundle args = new Bundle();
        args.putParcelableArray(EMOJICONS_KEY, People.DATA);
        args.putBoolean(USE_SYSTEM_DEFAULT_KEY, useSystemDefault);
        emojiFragment.setArguments(args);
        return emojiFragment;
    }

    public void onAttach(Activity context) {
        super.onAttach(context);
        // The callback is only taken from a ZaldaRixActivity host; any other host leaves it null
        // and the grids ignore clicks.
        if (context instanceof ZaldaRixActivity)
            clickCallBack = (EmojiFragmentClickCallBack) context;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with a null parent and not attached; the method returns it and the fragment
        // framework places it in the container.
        rootView = inflater.inflate(ResourceIDFinder.getResLayoutID("kf5_fragment_emoji_layout"), null, false);
        viewPager = (ViewPager) rootView.findViewById(ResourceIDFinder.getResIdID("kf5_viewPager"));

        //Gridview 1
        View gridView0 = inflater.inflate(ResourceIDFinder.getResLayoutID("kf5_emoji_grid"), null, false);
        // Each page inflates its own copy of the grid layout. The outer view (gridView0 and so on)
        // becomes the pager page, and the inner GridView gets the adapter.
        gridView1 = (GridView) gridView0.findViewById(ResourceIDFinder.getResIdID("kf5_gridview"));
        //Gridview 2
        View gridView00 = inflater.inflate(ResourceIDFinder.getResLayoutID("kf5_emoji_grid"), null, false);
        gridView2 = (GridView) gridView00.findViewById(ResourceIDFinder.getResIdID("kf5_gridview"));
        //Gridview 3
        View gridView000 = inflater.inflate(ResourceIDFinder.getResLayoutID("kf5_emoji_grid"), null, false);
        gridView3 = (GridView) gridView000.findViewById(ResourceIDFinder.getResIdID("kf5_gridview"));
        //Gridview 4
        View gridView0000 = inflater.inflate(ResourceIDFinder.getResLayoutID("kf5_emoji_grid"), null, false);
        gridView4 = (GridView) gridView0000.findViewById(ResourceIDFinder.getResIdID("kf5_gridview"));
        //Gridview 5
        View gridView00000 = inflater.inflate(ResourceIDFinder.getResLayoutID("kf5_emoji_grid"), null, false);
        gridView5 = (GridView) gridView00000.findViewById(ResourceIDFinder.getResIdID("kf5_gridview"));

        //小圆点 1-5
        emojiImg1 = (ImageView) rootView.findViewById(ResourceIDFinder.getResIdID("kf5_pointImage1"));
        emojiImg2 = (ImageView) rootView.findViewById(ResourceIDFinder.getResIdID("kf5_pointImage2"));
        emojiImg3 = (ImageView) rootView.findViewById(ResourceIDFinder.getResIdID("kf5_pointImage3"));
        emojiImg4 = (ImageView) rootView.findViewById(ResourceIDFinder.getResIdID("kf5_pointImage4"));
        emojiImg5 = (ImageView) rootView.findViewById(ResourceIDFinder.getResIdID("kf5_pointImage5"));

        Bundle args = getArguments();
        // With no arguments, for example a fragment built with the plain constructor, the default
        // set is used and system emoji stay off.
        if (args == null) {
            mData = People.DATA;
            mUseSystemDefault = false;
        } else {
            Parcelable[] parcels = args.getParcelableArray(EMOJICONS_KEY);
            // The array comes back typed as Parcelable[], so each element is cast into a new
            // Emojicon[] one by one.
            mData = new Emojicon[parcels.length];
            for (int i = 0; i < parcels.length; i++) {
                mData[i] = (Emojicon) parcels[i];
            }
            // A missing key reads as false, which matches the field's default.
            mUseSystemDefault = args.getBoolean(USE_SYSTEM_DEFAULT_KEY);
        }

        // A fixed-size list view over mData. The subList calls below are views of it, and addAll
        // copies their entries into each page's own list.
        List<Emojicon> data = Arrays.asList(mData);

        // One delete cell shared by all five pages. The click listener recognises it by its emoji
        // text "delete", not by object identity.
        Emojicon emojicon = new Emojicon(ResourceIDFinder.getResDrawableID("kf5_emoji_delete"), '0', "delete");

        //第一组
        List<Emojicon> resourceList1 = new ArrayList<Emojicon>();
        // Page 1 holds entries 0 to 19 plus the delete cell, giving 21 cells. Pages 2 to 4 use the
        // same pattern on 20 to 39, 40 to 59 and 60 to 79. The data must therefore have at least
        // 80 entries, or subList throws IndexOutOfBoundsException.
        resourceList1.addAll(data.subList(0, 20));
        resourceList1.add(emojicon);
        BaseEmojiAdapter base1Adapter = new BaseEmojiAdapter(getActivity(), resourceList1);
        gridView1.setAdapter(base1Adapter);
        gridView1.setOnItemClickListener(new EmojiItemClickListener());
        //第二组
        List<Emojicon> resourceList2 = new ArrayList<Emojicon>();
        resourceList2.addAll(data.subList(20, 40));
        resourceList2.add(emojicon);
        BaseEmojiAdapter base2Adapter = new BaseEmojiAdapter(getActivity(), resourceList2);
        gridView2.setAdapter(base2Adapter);
        gridView2.setOnItemClickListener(new EmojiItemClickListener());
        //第三组
        List<Emojicon> resourceList3 = new ArrayList<Emojicon>();
        resourceList3.addAll(data.subList(40, 60));
        resourceList3.add(emojicon);
        BaseEmojiAdapter base3Adapter = new BaseEmojiAdapter(getActivity(), resourceList3);
        gridView3.setAdapter(base3Adapter);
        gridView3.setOnItemClickListener(new EmojiItemClickListener());
        //第四组
        List<Emojicon> resourceList4 = new ArrayList<Emojicon>();
        resourceList4.addAll(data.subList(60, 80));
        resourceList4.add(emojicon);
        BaseEmojiAdapter base4Adapter = new BaseEmojiAdapter(getActivity(), resourceList4);
        gridView4.setAdapter(base4Adapter);
        gridView4.setOnItemClickListener(new EmojiItemClickListener());
        //第五组
        List<Emojicon> resourceList5 = new ArrayList<Emojicon>();
        // The last page takes everything from index 80 on. With 100 entries it gets 20 emoji plus
        // delete; with exactly 80 it holds only the delete cell.
        resourceList5.addAll(data.subList(80, data.size()));
        resourceList5.add(emojicon);
        BaseEmojiAdapter base5Adapter = new BaseEmojiAdapter(getActivity(), resourceList5);
        gridView5.setAdapter(base5Adapter);
        gridView5.setOnItemClickListener(new EmojiItemClickListener());

        // Cleared first because this field outlives the view, so a second onCreateView would
        // otherwise add five more pages.
        gridViews.clear();
        gridViews.add(gridView0);
        gridViews.add(gridView00);
        gridViews.add(gridView000);
        gridViews.add(gridView0000);
        gridViews.add(gridView00000);

        // The constructor attaches the adapter to the pager, so the instance needs no field of its
        // own.
        new MyPagerAdapter(gridViews, viewPager);
        return rootView;
    }

    /**
     * Serves the five prebuilt page views to the ViewPager and listens for page changes to move
     * the highlighted dot.
     */
    class MyPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

        private List<View> gridViews;

        public MyPagerAdapter(List<View> list, ViewPager viewPager) {
            this.gridViews = list;
            viewPager.setAdapter(this);
            // The change listener is registered only after this call, so it is not told about page
            // 0. The constructor therefore highlights the first dot itself.
            viewPager.setCurrentItem(0);//初始化为首页
            viewPager.setOnPageChangeListener(this);
            // 初始化为第一个小圆点
            setTipPoint();
            emojiImg1.setImageResource(ResourceIDFinder.getResDrawableID("kf5_emoji_page_selected"));
        }

        @Override
        public int getCount() {
            // Five with the list built in onCreateView, which matches the five cases handled in
            // onPageSelected.
            return gridViews.size();
        }

        /**
         * Removes the same prebuilt view that instantiateItem added; pages are kept in the list
         * and reused, never rebuilt.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(gridViews.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(gridViews.get(position));
            // The page view doubles as the key object, which is why isViewFromObject can compare
            // by identity.
            return gridViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        /**
         * Resets all dots to unselected and then highlights the one for the new position; a
         * position outside 0 to 4 would leave every dot unselected.
         */
        @Override
        public void onPageSelected(int arg0) {
            setTipPoint();
            switch (arg0) {
                case 0:
                    emojiImg1.setImageResource(ResourceIDFinder.getResDrawableID("kf5_emoji_page_selected"));
                    break;
                case 1:
                    emojiImg2.setImageResource(ResourceIDFinder.getResDrawableID("kf5_emoji_page_selected"));
                    break;
                case 2:
                    emojiImg3.setImageResource(ResourceIDFinder.getResDrawableID("kf5_emoji_page_selected"));
                    break;
                case 3:
                    emojiImg4.setImageResource(ResourceIDFinder.getResDrawableID("kf5_emoji_page_selected"));
                    break;
                case 4:
                    emojiImg5.setImageResource(ResourceIDFinder.getResDrawableID("kf5_emoji_page_selected"));
                    break;
            }
        }

    }

    /**
     * One instance is created per grid, and each maps a tapped cell back to its Emojicon through
     * the grid's adapter.
     */
    class EmojiItemClickListener implements android.widget.AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
            try {
                Emojicon emojicon = (Emojicon) parent.getItemAtPosition(position);
                // Clicks are dropped when the host activity is not a ZaldaRixActivity, because the
                // callback is only set in that case.
                if (clickCallBack != null) {
                    // Any Emojicon whose emoji text equals "delete" is treated as backspace, not
                    // only the shared delete cell.
                    if (TextUtils.equals("delete",emojicon.getEmoji())){
                        clickCallBack.onEmojiconBackspaceClicked(view);
                    }else {
                        clickCallBack.onEmojiconClicked(emojicon);
                    }
                }
            } catch (Exception e) {
                // Any failure, such as a failed cast or an error thrown by the callback, is
                // printed and swallowed so the tap does nothing.
                e.printStackTrace();
            }
        }
    }

    // 设置圆点图片
    private void setTipPoint() {
        // Called by the adapter constructor and by onPageSelected before either of them sets the
        // one selected dot.
        emojiImg1.setImageResource(ResourceIDFinder.getResDrawableID("kf5_emoji_page_unselected"));
        emojiImg2.setImageResource(ResourceIDFinder.getResDrawableID("kf5_emoji_page_unselected"));
        emojiImg3.setImageResource(ResourceIDFinder.getResDrawableID("kf5_emoji_page_unselected"));
        emojiImg4.setImageResource(ResourceIDFinder.getResDrawableID("kf5_emoji_page_unselected"));
        emojiImg5.setImageResource(ResourceIDFinder.getResDrawableID("kf5_emoji_page_unselected"));
    }

}
