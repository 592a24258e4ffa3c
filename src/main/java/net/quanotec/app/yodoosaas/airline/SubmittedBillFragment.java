/*
 * Shows bills of the host's chosen type whose status is not the draft code, in SubmitedAdapter
 * rows; BillTypeListFragment does all the loading and filtering.
 */
package net.quanotec.app.yodoosaas.airline;

import android.widget.ArrayAdapter;

import net.quanotec.app.yodoosaas.adapter.SubmitedAdapter;
import net.quanotec.app.yodoosaas.entity.BusinessBillList;

/** Bills of the host's bill type that were submitted (报销中). */
public class SubmittedBillFragment extends BillTypeListFragment {

    @Override
    protected ArrayAdapter<BusinessBillList> createAdapter() {
        return new SubmitedAdapter(getActivity());
    }

    @Override
    protected boolean listsDrafts() {
        return false;
    }
}
