/*
 * Narrows the search result to one bill type and to one side of the draft line. prepareFilter
 * reads the type from the host's intent bundle under "bills_type" and takes the draft status code.
 * accept compares each bill with both. A tap opens the bill's detail through BillCateController
 * and passes the proposer and avatar along.
 */
package net.quanotec.app.yodoosaas.airline;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import net.quanotec.app.yodoosaas.activity.BaseActivity;
import net.quanotec.app.yodoosaas.activity.BaseBillCreateActivity;
import net.quanotec.app.yodoosaas.activity.BaseBillDetailActivity;
import net.quanotec.app.yodoosaas.activity.BillSubmitActivity;
import net.quanotec.app.yodoosaas.common.DitchIconMapper;
import net.quanotec.app.yodoosaas.controller.BillCateController;
import net.quanotec.app.yodoosaas.entity.BusinessBillList;

/** A tab of BillSubmitActivity: the bills of the host's bill type, drafts or not as the subclass says. */
public abstract class BillTypeListFragment extends BillListFragment {

    /**
     * Set in prepareFilter on each load. It is null when the host's bundle holds no type, and then
     * accept rejects every bill and the page shows empty.
     */
    private DitchIconMapper.WaitBillType billType;

    private int draft;

    /** Whether this page lists the drafts (true) or the submitted bills (false). */
    protected abstract boolean listsDrafts();

    @Override
    protected void prepareFilter() {
        billType = (DitchIconMapper.WaitBillType)
                ((BaseActivity) getActivity()).getIntentBundle().getSerializable("bills_type");
        draft = BaseBillCreateActivity.SaveType.SAVE.getCode();
    }

    @Override
    protected boolean accept(BusinessBillList bill) {
        // Example: with listsDrafts true, a bill of the chosen type whose status equals the SAVE
        // code gives true == true and is kept. A bill with any other status gives false == true
        // and is dropped.
        return billType != null && bill.getType() == billType.getValue()
                && (bill.getBillApprovalStatus() == draft) == listsDrafts();
    }

    @Override
    protected void showEmpty() {
        ((BillSubmitActivity) getActivity()).updateEmptyView(adapter.getCount());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BusinessBillList bill = adapter.getItem(position);
        Bundle bundle = new Bundle();
        bundle.putString("proposer", bill.getProposer());
        bundle.putString("avatar", bill.getAvatar());
        BillCateController.getInstance(getActivity()).openBillDetail(getActivity(), bill.getType(), bill.getUuid(),
                bill.getUpdatedOn(), bill.getCreateBy(), bill.getBillApprovalStatus(), BaseBillDetailActivity.LookType.COMMON, bundle);
    }
}
