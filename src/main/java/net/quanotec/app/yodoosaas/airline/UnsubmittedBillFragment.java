/*
 * Shows bills of the host's chosen type whose status equals the draft code, in UnsubmitedAdapter
 * rows; BillTypeListFragment does the loading and filtering.
 */
package net.quanotec.app.yodoosaas.airline;

import android.widget.ArrayAdapter;

import net.quanotec.app.yodoosaas.adapter.UnsubmitedAdapter;
import net.quanotec.app.yodoosaas.entity.BusinessBillList;

/** Bills of the host's bill type saved as drafts and not submitted yet (未提交). */
public class UnsubmittedBillFragment extends BillTypeListFragment {

    @Override
    protected ArrayAdapter<BusinessBillList> createAdapter() {
        return new UnsubmitedAdapter(getActivity());
    }

    @Override
    protected boolean listsDrafts() {
        return true;
    }
}
