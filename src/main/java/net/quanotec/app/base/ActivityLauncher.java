/*
 * The four init hooks each receive the saved-state bundle; openActivity returns a launcher, so
 * calls can be chained.
 */
package net.quanotec.app.base;

import android.os.Bundle;

/**
 * Screen lifecycle hooks run when the content view is set, and screen opening.
 */
public interface ActivityLauncher {

    void initBase(Bundle savedInstanceState);

    void initView(Bundle savedInstanceState);

    void initData(Bundle savedInstanceState);

    void initListener(Bundle savedInstanceState);

    ActivityLauncher openActivity(Class<?> cls, Bundle bundle);
}
