/*
 * Renders group titles for a RecyclerView from a callback that maps each adapter position to a
 * group id and a title. getItemOffsets reserves header space above the first row of every group.
 * onDrawOver paints the titles into those gaps after the rows are drawn and pins the topmost
 * group's title at the top edge. Rows with a negative group id belong to no group and get neither
 * space nor title.
 */
package com.selvetix.htkjtrip.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

/** Draws a section title above the first row of each group and keeps the current one pinned at the top. */
public class PinnedSectionDecoration extends RecyclerView.ItemDecoration {
    private DecorationCallback callback;
    private Paint backgroundPaint;
    private Paint textPaint;
    private int headerHeight;
    private int textLeft;

    public PinnedSectionDecoration(Context context, DecorationCallback callback) {
        this.callback = callback;
        headerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, context.getResources().getDisplayMetrics());
        textLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, context.getResources().getDisplayMetrics());
        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.parseColor("#F2F2F2"));
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.parseColor("#666666"));
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, context.getResources().getDisplayMetrics()));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position != RecyclerView.NO_POSITION && isFirstInGroup(position)) {
            outRect.top = headerHeight;
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int itemCount = state.getItemCount();
        // Long.MIN_VALUE is negative, so it never equals a real id; the first visible grouped row
        // with a title therefore draws one, and that one is the pinned header.
        long lastGroupId = Long.MIN_VALUE;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            long groupId = callback.getGroupId(position);
            if (groupId < 0 || groupId == lastGroupId) {
                continue;
            }
            lastGroupId = groupId;
            String title = callback.getGroupFirstLine(position);
            if (TextUtils.isEmpty(title)) {
                continue;
            }
            // Clamping to headerHeight pins the title. A row scrolled up to top -200 still gets a
            // header spanning 0 to headerHeight, while a row lower down draws into its reserved
            // gap just above its top.
            int bottom = Math.max(headerHeight, child.getTop());
            // When this row ends its group and its bottom has risen above the pinned header's
            // bottom, the header follows it up, so the next group's title pushes it off screen.
            if (position + 1 < itemCount && callback.getGroupId(position + 1) != groupId && child.getBottom() < bottom) {
                bottom = child.getBottom();
            }
            c.drawRect(left, bottom - headerHeight, right, bottom, backgroundPaint);
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            // Centers the text vertically. With headerHeight 84, fm.top -40 and fm.bottom 10, the
            // text is 50 tall and the padding is (84 - 50) / 2 = 17, so the baseline sits 27 above
            // bottom.
            float baseline = bottom - (headerHeight - (fm.bottom - fm.top)) / 2 - fm.bottom;
            c.drawText(title, left + textLeft, baseline, textPaint);
        }
    }

    private boolean isFirstInGroup(int position) {
        long groupId = callback.getGroupId(position);
        if (groupId < 0) {
            return false;
        }
        // A row starts a group at position 0, or when the row before it has a different id.
        return position == 0 || callback.getGroupId(position - 1) != groupId;
    }

    public interface DecorationCallback {
        long getGroupId(int position);

        String getGroupFirstLine(int position);
    }
}
