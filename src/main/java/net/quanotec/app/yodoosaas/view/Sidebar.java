/*
 * Draws a vertical index strip and scrolls an attached ListView to the matching section while the
 * user presses or drags on it. The strip shows a string-resource entry, then "#", then A to Z.
 * setListView and setAdapter are needed before touches. The parent view must hold a TextView with
 * id floating_header, which shows the letter under the finger. Slot height is computed in onDraw
 * and reused when mapping touches, so a touch is only mapped correctly after the first draw.
 */
package net.quanotec.app.yodoosaas.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.util.DensityUtil;
import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.adapter.SectionAdapter;

/**
 * 联系人索引
 *
 */
public class Sidebar extends View {
	private TextView floatingHeader;
	private ListView listView;
	private SectionAdapter adapter;
	private Paint paint;
	private String[] letters;
	private float sectionHeight;
	private Context context;

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	public void setAdapter(SectionAdapter adapter) {
		this.adapter = adapter;
	}

	public Sidebar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	private void init() {
		letters = new String[] { context.getString(R.string.search_new), "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

		// paint
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.parseColor("#999999"));// 颜色
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(DensityUtil.sp2px(context, 12));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Both divisions are on ints: a 570-px height over 28 entries gives 20-px slots, not
		// 20.36, and touch mapping reuses the same truncated value. Each baseline sits at the
		// bottom of its slot, so with 20-px slots "A" (index 2) is drawn at y=60.
		float centerX = getWidth() / 2;
		// 获取每个字母的高度
		sectionHeight = getHeight() / letters.length;
		for (int i = letters.length - 1; i > -1; i--) {
			// 绘制每个字母
			canvas.drawText(letters[i], centerX, sectionHeight * (i + 1), paint);
		}
	}

	private int getSectionIndex(float y) {
		// Clamping means drags above or below the strip select the first or last entry. Example:
		// y=45 with 20-px slots gives 2, which is "A".
		int index = (int) (y / sectionHeight);
		if (index < 0)
			index = 0;
		if (index > letters.length - 1)
			index = letters.length - 1;
		return index;
	}

	private void setHeaderTextAndscroll(MotionEvent event) {
		if (listView == null)
			return;
		// The header shows the touched letter even when no section matches it.
		String letter = letters[getSectionIndex(event.getY())];
		floatingHeader.setText(letter);
		// 获取现在所有索引数组
		String[] sectionList = (String[]) adapter.getSections();
		try {
			// Scans the adapter's section titles from the end for an exact match; with no match
			// the list does not move, and any exception from the adapter is ignored.
			for (int j = sectionList.length - 1; j > -1; j--) {
				if (sectionList[j].equals(letter)) {
					// 用于定位的指定的位置的item
					int position = adapter.getPositionForSection(j);
					listView.setSelection(position);
					return;
				}
			}
		} catch (Exception e) {
		}

	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			// The header is looked up in the parent only once, on the first press.
			if (floatingHeader == null)
				// 定浮动窗口的Id
				floatingHeader = (TextView) ((View) getParent()).findViewById(R.id.floating_header);
			setHeaderTextAndscroll(event);
			// 浮动窗口显示
			floatingHeader.setVisibility(View.VISIBLE);
			// 设置点击slide bar 的背景
			this.setBackgroundResource(R.drawable.easemob_sidebar_background_pressed);
			// Returning true for DOWN keeps the following MOVE and UP events coming to this view.
			return true;

		case MotionEvent.ACTION_MOVE:
			setHeaderTextAndscroll(event);
			return true;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Hides the header with INVISIBLE and drops the pressed background set on DOWN.
			floatingHeader.setVisibility(View.INVISIBLE);
			setBackgroundColor(Color.TRANSPARENT);
			return true;
		}
		return super.onTouchEvent(event);
	}

}
