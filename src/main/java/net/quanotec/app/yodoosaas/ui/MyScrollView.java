/*
 * A ScrollView that pushes its current vertical scroll offset to one optional listener each time
 * the framework runs its scroll computation.
 */
package net.quanotec.app.yodoosaas.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {
	
	/**
	 * Holds at most one listener; setting another replaces it, and null turns reporting off.
	 */
	private OnScrollListener scrollListener;

	public MyScrollView(Context context) {
		this(context, null);
	}
	
	public MyScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		scrollListener = onScrollListener;
	}
	
	/**
	 * The framework may call computeScroll on redraws while no scroll is happening. The listener
	 * therefore can receive the same scrollY several times in a row.
	 */
	@Override
	public void computeScroll() {
		super.computeScroll();
		if (scrollListener != null) {
			scrollListener.onScrollChanged(getScrollY());
		}
	}
	
	public static interface OnScrollListener {
		void onScrollChanged(int scrollY);
	}

}
