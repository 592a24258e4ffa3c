/*
 * Narrows the search result to travel applications and lets each subclass pick the approval
 * statuses. prepareFilter caches the travel application type value, accept checks the type and
 * then the status, and showEmpty toggles the host's empty view. A tap opens
 * TravelApplicationDetailActivity with the bill's uuid and the bill itself, and adds a status flag
 * for bills under approval.
 */
package net.quanotec.app.yodoosaas.airline;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import net.quanotec.app.yodoosaas.activity.BaseActivity;
import net.quanotec.app.yodoosaas.activity.BusinessTripListActivity;
import net.quanotec.app.yodoosaas.activity.TravelApplicationDetailActivity;
import net.quanotec.app.yodoosaas.adapter.BusinessTripAdapter;
import net.quanotec.app.yodoosaas.common.DitchIconMapper;
import net.quanotec.app.yodoosaas.controller.ApprovalController;
import net.quanotec.app.yodoosaas.dateformat.DateFormats.BillStatus;
import net.quanotec.app.yodoosaas.entity.BusinessBillList;

/** A tab of BusinessTripListActivity: the travel applications whose approval status the subclass accepts. */
public abstract class TripApplicationListFragment extends BillListFragment {

    /**
     * prepareFilter sets this again before each filtering pass, so it always holds the type value
     * when accept runs.
     */
    private int travelApplication;

    /** Whether a travel application with this approval status belongs to this page. */
    protected abstract boolean acceptStatus(int status);

    @Override
    protected ArrayAdapter<BusinessBillList> createAdapter() {
        return new BusinessTripAdapter(getActivity());
    }

    @Override
    protected void prepareFilter() {
        travelApplication = DitchIconMapper.WaitBillType.TRAVEL_APPLICATION.getValue();
    }

    @Override
    protected boolean accept(BusinessBillList bill) {
        int status = bill.getBillApprovalStatus();
        // Example: a travel application with the REFUSE status passes only in a subclass whose
        // acceptStatus accepts REFUSE, such as ClosedFragment. A bill of another type fails the
        // first test, so acceptStatus is never asked.
        return bill.getType() == travelApplication && acceptStatus(status);
    }

    @Override
    protected void showEmpty() {
        ((BusinessTripListActivity) getActivity()).setEmptyVisible(
                adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BusinessBillList bill = adapter.getItem(position);
        Bundle bundle = new Bundle();
        bundle.putString("uuid", bill.getUuid());
        bundle.putSerializable("object", bill);
        if (bill.getBillApprovalStatus() == ApprovalController.ApprovalStatus.APPROVALING.getValue()) {
            // A bill under approval opens with its withdraw action.
            bundle.putSerializable("status", BillStatus.STATUS_WAIT_APPROVAL);
        }
        ((BaseActivity) getActivity()).openActivity(TravelApplicationDetailActivity.class, bundle);
    }
}
