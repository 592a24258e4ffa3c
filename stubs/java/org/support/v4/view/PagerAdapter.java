// Stand-in for the help-center SDK's repackaged support library (not served): the real android.support.v4 PagerAdapter,
// which routes to the View-based instantiateItem/destroyItem the callers override.
package org.support.v4.view;

public abstract class PagerAdapter extends android.support.v4.view.PagerAdapter {
}
