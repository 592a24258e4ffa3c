/*
 * Keeps travel applications whose status is either APPROVALING or SUBMITED, so both states show on
 * this one page.
 */
package net.quanotec.app.yodoosaas.airline;

import net.quanotec.app.yodoosaas.controller.ApprovalController.ApprovalStatus;

/** Travel applications waiting for approval (待审核). */
public class WaitApprovalFragment extends TripApplicationListFragment {

    @Override
    protected boolean acceptStatus(int status) {
        return status == ApprovalStatus.APPROVALING.getValue()
                || status == ApprovalStatus.SUBMITED.getValue();
    }
}
