// Stand-in for the help-center SDK's repackaged support library (not served): the real android.support.v4 ViewPager.
package org.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;

public class ViewPager extends android.support.v4.view.ViewPager {

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
