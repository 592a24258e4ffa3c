/*
 * An ExpandableListView that measures with a huge AT_MOST height limit, so it reports the full
 * height of all its rows instead of a clipped, scrollable height.
 */
package net.quanotec.app.yodoosaas.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * 
 * 自定义全显示，不带滑动的父布局
 * 
 */
public class MyExpandListView extends ExpandableListView {

	public MyExpandListView(Context context,AttributeSet attrs, int defStyle) {

		super(context,attrs, defStyle);
	}

	public MyExpandListView(Context context,AttributeSet attrs) {

		super(context,attrs);
	}

	public MyExpandListView(Context context) {
		super(context);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// Integer.MAX_VALUE >> 2 is the largest size that fits in a MeasureSpec's size bits.
		// AT_MOST lets the list take as much height as its rows need.
		int expandSpec = MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// The extra 500 is added to the packed spec itself rather than to the size before packing.
		super.onMeasure(widthMeasureSpec, expandSpec+500);
	}
}
