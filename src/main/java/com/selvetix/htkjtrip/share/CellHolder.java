/*
 * Holds one share cell's views, its channel value, and whether a downloaded icon was applied.
 */
package com.selvetix.htkjtrip.share;

import android.widget.TextView;

import com.selvetix.htkjtrip.corpfoundation.ui.CtripCircleImageView;

public class CellHolder {
    public CtripCircleImageView icon;
    public TextView label;
    public int tag;
    public boolean setted =false;
}
