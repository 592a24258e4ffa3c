/*
 * A ListView that always measures tall enough to show every row, so it does not scroll itself and
 * takes its whole content height inside a parent.
 */
package net.quanotec.app.yodoosaas.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 
 * 自定义全显示，不带滑动的ListView布局
 * 
 */
public class MyListView extends ListView {

	public MyListView(Context context) {

		this(context, null);
	}

	public MyListView(Context context, AttributeSet attrs) {

		this(context, attrs, 0);

	}

	public MyListView(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// Shifting right by two keeps the size inside a MeasureSpec's size bits. AT_MOST with that
		// bound makes the list report the summed height of its rows.
		int expandSpec = MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);

	}
}
