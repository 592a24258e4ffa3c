/*
 * Holds only the contract a list adapter implements so sticky headers can be found per row,
 * inflated from a layout id and filled with data.
 */
package com.selvetix.htkjtrip.ui.widget;

import android.view.View;

/** Sticky list headers; the adapter tells which rows are headers and fills them. */
public class HeaderItemDecoration {

    public interface StickyHeaderInterface {
        int getHeaderPositionForItem(int itemPosition);

        int getHeaderLayout(int headerPosition);

        void bindHeaderData(View header, int headerPosition);

        boolean isHeader(int itemPosition);
    }
}
