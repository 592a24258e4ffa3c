/*
 * Holds a view with its depth. compareTo swaps the Float.compare arguments, so depths 1, 5, 3 sort
 * as 5, 3, 1.
 */
package net.quanotec.app.yodoosaas.view;

import android.view.View;

/**
 * 3D转盘中的一个子View及其深度；排序后最深的在前
 */
class ChildInfo implements Comparable<ChildInfo> {

    View view;
    float depth;

    @Override
    public int compareTo(ChildInfo other) {
        return Float.compare(other.depth, depth);
    }
}
