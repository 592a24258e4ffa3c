/*
 * Spaces the items of a grid RecyclerView and fills the gaps with one solid colour. getItemOffsets
 * reserves space around each item based on its column and row, using the span count read from a
 * GridLayoutManager or StaggeredGridLayoutManager. onDraw paints a strip below and a strip to the
 * right of every attached child. Row tests take the item's layout position and the adapter's item
 * count.
 */
package com.selvetix.htkjtrip.ui.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

public class GridDividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Thickness in pixels, used both for the reserved offsets and for the painted strips.
     */
    private int mDividerWidth;
    private Paint mPaint;

    public GridDividerItemDecoration(int dividerWidth, @ColorInt int color) {
        mDividerWidth = dividerWidth;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Called from onDraw, so the strips are painted beneath the items; only children currently
     * attached to the RecyclerView are painted.
     */
    private void draw(Canvas c, RecyclerView parent) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) childView.getLayoutParams();
            int left = childView.getLeft();
            int right = childView.getRight();
            // Horizontal strip: starts past the child's bottom margin and spans the child's width.
            int top = childView.getBottom() + params.bottomMargin;
            int bottom = top + mDividerWidth;
            if (mPaint != null) {
                c.drawRect(left, top, right, bottom, mPaint);
            }

            top = childView.getTop();
            // Vertical strip: runs from the child's top to one divider width past its bottom, so
            // it also fills the corner below and to the right.
            bottom = childView.getBottom() + mDividerWidth;
            left = childView.getRight() + params.rightMargin;
            right = left + mDividerWidth;
            if (mPaint != null) {
                c.drawRect(left, top, right, bottom, mPaint);
            }
        }
    }

    private int getSpanCount(RecyclerView parent) {
        // Stays -1 when the layout manager is neither a grid nor a staggered grid.
        int spanCount = -1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();

        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();

            // Both orientations read the same span count.
            if (orientation == OrientationHelper.VERTICAL) {
                spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
            } else if (orientation == OrientationHelper.HORIZONTAL) {
                spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
            }
        }
        return spanCount;
    }

    private boolean isFirstRow(RecyclerView parent, int pos, int spanCount, int childCount) {
        boolean isFirstRow = false;

        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();

        if (layoutManager instanceof GridLayoutManager) {
            int rowCount = 0;
            if (childCount % spanCount == 0) {
                rowCount = childCount / spanCount;
            } else {
                rowCount = (childCount / spanCount) + 1;
            }

            // True when integer division puts pos in row 0; with spanCount 3, that is positions 0,
            // 1 and 2.
            isFirstRow = ((pos / spanCount) + 1) == 1;

        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();

            if (orientation == OrientationHelper.VERTICAL) {
                // Positions 0 through spanCount-1 form the first row.
                if (pos < spanCount) {
                    isFirstRow = true;
                }
            } else if (orientation == OrientationHelper.HORIZONTAL) {
                // For a horizontal staggered grid, this picks positions whose next index is a
                // multiple of the span count; with spanCount 3, that is positions 2, 5 and 8.
                if ((pos + 1) % spanCount == 0) {
                    isFirstRow = true;
                }
            }
        }

        return isFirstRow;
    }

    private boolean isLastColumn(RecyclerView parent, int pos, int spanCount, int childCount) {
        boolean isLastColumn = false;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();

        if (layoutManager instanceof GridLayoutManager) {

            // With spanCount 3, positions 2, 5 and 8 end their row.
            if ((pos + 1) % spanCount == 0) {
                isLastColumn = true;
            }

        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
            if (orientation == OrientationHelper.VERTICAL) {
                if ((pos + 1) % spanCount == 0) {
                    isLastColumn = true;
                }
            } else if (orientation == OrientationHelper.HORIZONTAL) {
                // Worked numbers: childCount 10 and spanCount 3 give 10 - 1 = 9, so only position
                // 9 matches. childCount 9 gives 9 - 0 = 9, so no position from 0 to 8 matches.
                if (pos >= childCount - childCount % spanCount) {
                    isLastColumn = true;
                }
            }
        }
        return isLastColumn;
    }

    private boolean isLastRow(RecyclerView parent, int pos, int spanCount, int childCount) {
        boolean isLastRow = false;

        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            int rowCount = 0;
            // Row count is the ceiling of childCount / spanCount: 10 items over 3 spans make 4
            // rows.
            if (childCount % spanCount == 0) {
                rowCount = childCount / spanCount;
            } else {
                rowCount = (childCount / spanCount) + 1;
            }

            // With 10 items and 3 spans, position 9 lies in row 9 / 3 + 1 = 4 and is last;
            // position 8 lies in row 3 and is not.
            isLastRow = (rowCount) == ((pos / spanCount) + 1);

        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();

            if (orientation == OrientationHelper.VERTICAL) {
                // Same bound as the horizontal case of isLastColumn: with 10 items and 3 spans,
                // only position 9 counts as last row.
                if (pos >= childCount - childCount % spanCount) {
                    isLastRow = true;
                }
            } else if (orientation == OrientationHelper.HORIZONTAL) {
                if ((pos + 1) % spanCount == 0) {
                    isLastRow = true;
                }
            }
        }

        return isLastRow;
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // This is the item's layout position, paired with the adapter's item count rather than the
        // number of attached children, so the row tests refer to the whole data set.
        int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
        int spanCount = getSpanCount(parent);
        int childCount = parent.getAdapter().getItemCount();

        boolean isLastRow = isLastRow(parent, position, spanCount, childCount);
        boolean isFirstRow = isFirstRow(parent, position, spanCount, childCount);

        // The share of divider width each item gives up horizontally. With a divider of 10 and
        // spanCount 3, it is 20 / 3 = 6 in integer division, which is the example used below.
        int totalDividerWidth = (spanCount - 1) * mDividerWidth / spanCount;
        // The left inset grows with the column. In the example, columns 0, 1 and 2 get left insets
        // of 0, 4 and 8, with right insets of 6, 2 and -2.
        int dividerLeft = position % spanCount * (mDividerWidth - totalDividerWidth);
        // Right takes what the left leaves, so left plus right equals totalDividerWidth in every
        // column.
        int dividerRight = totalDividerWidth - dividerLeft;
        // Only the first row gets a top inset, equal to totalDividerWidth (6 in the example);
        // other rows rely on the bottom inset of the row above.
        int dividerTop = (isFirstRow) ? ((spanCount - 1) * mDividerWidth / spanCount) : 0;
        // Every row but the last reserves a full divider width below, where draw paints its
        // horizontal strip.
        int dividerBottom = (isLastRow) ? 0 : mDividerWidth;

        outRect.set(dividerLeft, dividerTop, dividerRight, dividerBottom);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        // Offsets come from getItemOffsets; this only paints, using each child's current bounds
        // and margins.
        draw(c, parent);
    }
}
