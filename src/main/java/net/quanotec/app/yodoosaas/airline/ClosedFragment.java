/*
 * Keeps only travel applications whose approval status equals the REFUSE value; loading and the
 * type check come from TripApplicationListFragment.
 */
package net.quanotec.app.yodoosaas.airline;

import net.quanotec.app.yodoosaas.controller.ApprovalController.ApprovalStatus;

/** Travel applications that were refused (已关闭). */
public class ClosedFragment extends TripApplicationListFragment {

    @Override
    protected boolean acceptStatus(int status) {
        return status == ApprovalStatus.REFUSE.getValue();
    }
}
