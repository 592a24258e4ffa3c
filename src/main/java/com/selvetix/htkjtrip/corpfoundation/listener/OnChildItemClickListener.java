/*
 * Callback that reports a click on a child item by its group and child positions.
 */
package com.selvetix.htkjtrip.corpfoundation.listener;

import android.view.View;

public interface OnChildItemClickListener {
    void onChildItemClick(View view, int groupPosition, int childPosition);
}
