/*
 * A horizontal, centred filter button built from two TextViews: a title and a square badge showing
 * how many filter conditions are active. The constructor builds both views, sets the default title
 * and calls setFilterCount(0), so the badge starts hidden. Callers then update the title, its
 * style and the count through the public setters.
 */
package ctrip.android.basebusiness.ui.button;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ctrip.android.basebusinessui.R;
import ctrip.foundation.util.DeviceUtil;

public class CtripFilterButton extends LinearLayout {

	private TextView mTitleTxt;
	private TextView mFilterCountTxt;

	private final static int DEFAULT_TITLE_STR = R.string.filter_btn_title;

	private final static int DEFAULT_TITLE_STYLE = R.style.CtripFilterButtonTytleStyle;
	private final static int DEFAULT_FILTER_COUNT_STYLE = R.style.CtripFilterButtonCountTytleStyle;
	private final static int DEFAULT_FILTER_COUNT_BACKGROUND = R.drawable.common_filter_button_count_color;
	private final static int DEFAULT_FILTER_COUNT_EMPTY = R.drawable.common_icon_arrow_filter_selector;

	/**
	 * 过滤条件数量宽高
	 */
	private final static int DEFAULT_FILTER_COUNT_WIDTH = 15;

	/**
	 * Gap in dp between the title and the badge.
	 */
	private final static int DEFAULT_FILTER_COUNT_MARGIN = 5;

	/**
	 * Starting count used by initView; zero keeps the badge hidden.
	 */
	private final static int DEFAULT_FILTER_COUNT = 0;

	/**
	 * Background resource applied to the badge each time a positive count is shown.
	 */
	private int mFilterCountBackground;
	private int mFilterCountEmpty;

	public CtripFilterButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	private void initView(Context context, AttributeSet attrs) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		mTitleTxt = new TextView(context);
		mTitleTxt.setTextAppearance(context, DEFAULT_TITLE_STYLE);
		addView(mTitleTxt);
		mFilterCountTxt = new TextView(context);
		mFilterCountTxt.setTextAppearance(context, DEFAULT_FILTER_COUNT_STYLE);
		mFilterCountTxt.setGravity(Gravity.CENTER);
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// The badge is a fixed 15 dp square, so a count with several digits must still fit inside
		// that size.
		LayoutParams params = new LayoutParams(DeviceUtil.getPixelFromDip(metrics, DEFAULT_FILTER_COUNT_WIDTH), DeviceUtil.getPixelFromDip(metrics, DEFAULT_FILTER_COUNT_WIDTH));
		params.leftMargin = DeviceUtil.getPixelFromDip(metrics, DEFAULT_FILTER_COUNT_MARGIN);
		addView(mFilterCountTxt, params);
		setFilterTitle(context.getResources().getString(DEFAULT_TITLE_STR));
		mFilterCountBackground = DEFAULT_FILTER_COUNT_BACKGROUND;
		mFilterCountEmpty = DEFAULT_FILTER_COUNT_EMPTY;
		// Runs last, after both views and the background resource exist, because setFilterCount
		// reads mFilterCountBackground.
		setFilterCount(DEFAULT_FILTER_COUNT);
	}

	/**
	 * 设置过滤条件数量
	 * 
	 * @param count
	 */
	public void setFilterCount(int count) {
		// Zero and negative counts are treated alike and hide the badge; a count of 3, for
		// example, shows "3" in a 15 dp square.
		if (count > 0) {
			mFilterCountTxt.setVisibility(View.VISIBLE);
			mFilterCountTxt.setText(count + "");
			// Reapplies the 15 dp size through the DeviceUtil overload that takes no
			// DisplayMetrics.
			mFilterCountTxt.setWidth(DeviceUtil.getPixelFromDip(DEFAULT_FILTER_COUNT_WIDTH));
			mFilterCountTxt.setHeight(DeviceUtil.getPixelFromDip(DEFAULT_FILTER_COUNT_WIDTH));
			mFilterCountTxt.setBackgroundResource(mFilterCountBackground);
			mFilterCountTxt.setGravity(Gravity.CENTER);
		} else {
			// GONE rather than INVISIBLE, so the hidden badge and its left margin take no space
			// and the title is centred on its own.
			mFilterCountTxt.setVisibility(View.GONE);
			mTitleTxt.setGravity(Gravity.CENTER);
		}

	}

	/**
	 * 设置过滤按钮标题
	 * 
	 * @param titleStr
	 */
	public void setFilterTitle(String titleStr) {
		// The guard keeps the setter from failing if it is called before initView has created the
		// title view.
		if (mTitleTxt != null) {
			mTitleTxt.setText(titleStr);
		}
	}

	/**
	 * 设置过滤按钮标题样式
	 * 
	 * @param titleStyle
	 */
	public void setFilterTitleStyle(int titleStyle) {
		if (mTitleTxt != null) {
			mTitleTxt.setTextAppearance(getContext(), titleStyle);
		}
	}

}
