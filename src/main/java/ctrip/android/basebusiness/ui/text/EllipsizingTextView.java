/*
 * A TextView that cuts its own text to the max line count and ends it with an ellipsis. Text set
 * from outside is stored in mContent and marks the view stale. On the next draw, the view lays out
 * mContent in a StaticLayout at the content width, trims it, and sets the shorter text back with
 * programmaticChange raised, so that change is not taken as new content. setMaxLines and
 * setLineSpacing keep copies that the working layout reuses.
 */
package ctrip.android.basebusiness.ui.text;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 超出最大行数时在末尾显示省略号的 TextView
 */
public class EllipsizingTextView extends TextView {

	private static final String ELLIPSIS = "…";

	private boolean isEllipsized;
	private boolean isStale;
	private boolean programmaticChange;
	private CharSequence mContent;

	private int maxLines = -1;
	private float lineSpacingMultiplier = 1.0f;
	private float lineAdditionalVerticalPadding = 0.0f;

	public EllipsizingTextView(Context context) {
		this(context, null);
	}

	public EllipsizingTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Without attrs, maxLines keeps its initial -1, and sortOutText then does no trimming.
	 */
	public EllipsizingTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (attrs != null) {
			int[] attrsArray = new int[]{android.R.attr.maxLines};
			TypedArray ta = context.obtainStyledAttributes(attrs, attrsArray);
			int[] textArray = new int[]{android.R.attr.text};
			TypedArray ta2 = context.obtainStyledAttributes(attrs, textArray);
			setMaxLines(ta.getInt(0, Integer.MAX_VALUE));
			mContent = ta2.getText(0);
		}
	}

	/**
	 * The width is the view width minus horizontal padding, so the result only matches the screen
	 * after layout. The spacing values are the ones setLineSpacing stored.
	 */
	private Layout createWorkingLayout(String workingText) {
		return new StaticLayout(workingText, getPaint(), getWidth()
				- getPaddingLeft() - getPaddingRight(), Layout.Alignment.ALIGN_NORMAL,
				lineSpacingMultiplier, lineAdditionalVerticalPadding, false);
	}

	private void sortOutText() {
		if (mContent != null) {
			int end = getMaxLines();
			String workingText = mContent.toString();
			isEllipsized = false;
			if (end != -1) {
				Layout layout = createWorkingLayout(workingText);
				if (layout.getLineCount() > end) {
					workingText = workingText.substring(0,
							layout.getLineEnd(end - 1)).trim();
					// 去掉末尾一个字符，为省略号腾出位置
					workingText = workingText.substring(0, Math.max(0, workingText.length() - 1)) + ELLIPSIS;
					isEllipsized = true;

				}
			}
			// An equal text is not set again, so a stale draw with no real change does not reset
			// the text.
			if (!workingText.equals(getText())) {
				programmaticChange = true;
				try {
					setText(workingText);
				} finally {
					programmaticChange = false;
				}
			}
			isStale = false;
		}
	}

	@Override
	public int getMaxLines() {
		return maxLines;
	}

	public boolean isEllipsized() {
		return isEllipsized;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The platform ellipsize is cleared so it does not shorten the text on top of this
		// trimming.
		if (isStale) {
			super.setEllipsize(null);
			sortOutText();
		}
		super.onDraw(canvas);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int before, int after) {
		super.onTextChanged(text, start, before, after);
		// Only outside changes replace the stored content; otherwise the trimmed text set by
		// sortOutText would overwrite the full text.
		if (!programmaticChange) {
			this.mContent = text.toString();
			isStale = true;
		}
	}

	@Override
	public void setLineSpacing(float add, float mult) {
		this.lineAdditionalVerticalPadding = add;
		this.lineSpacingMultiplier = mult;
		super.setLineSpacing(add, mult);
	}

	@Override
	public void setMaxLines(int maxLines) {
		super.setMaxLines(maxLines);
		this.maxLines = maxLines;
		isStale = true;
	}
}
