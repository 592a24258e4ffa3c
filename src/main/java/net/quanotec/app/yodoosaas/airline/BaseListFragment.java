/*
 * Base for the pages a host screen switches between. It stores the page's tab index and offers
 * empty hooks for reloading, activity results and push messages, so a host can forward these
 * events to any page and only the pages that care override them.
 */
package net.quanotec.app.yodoosaas.airline;

import android.content.Intent;
import android.support.v4.app.Fragment;

import net.quanotec.app.yodoosaas.entity.AliPustMessage;

/** A tab page of a screen that switches between lists; subclasses reload in refresh(). */
public abstract class BaseListFragment extends Fragment {

    private int tabIndex;

    public int getTabIndex() {
        return tabIndex;
    }

    public void setTabIndex(int tabIndex) {
        this.tabIndex = tabIndex;
    }

    /** Reloads the list; pages that load only once leave it as is. */
    public void refresh() {
    }

    /** A result for this page that arrived at the hosting activity. */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** A push message that arrived while this page is shown. */
    public void handleMessage(AliPustMessage message) {
    }
}
