/*
 * Keeps travel applications whose approval status equals the SaveType.SAVE code; loading and the
 * type check come from the base class.
 */
package net.quanotec.app.yodoosaas.airline;

import net.quanotec.app.yodoosaas.activity.BaseBillCreateActivity;

/** Travel applications saved as drafts (未提交). */
public class UnsubmitFragment extends TripApplicationListFragment {

    @Override
    protected boolean acceptStatus(int status) {
        return status == BaseBillCreateActivity.SaveType.SAVE.getCode();
    }
}
