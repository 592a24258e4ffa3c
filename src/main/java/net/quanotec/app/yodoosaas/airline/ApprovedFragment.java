/*
 * Shows one page of travel application bills and opens a bill's detail screen on tap. onCreateView
 * makes the list and adapter and starts refresh at once. The BillApi callback replaces the adapter
 * contents and then tells the hosting BusinessTripListActivity whether to show its empty view.
 * Every bill returned is shown, with no filtering by status.
 */
package net.quanotec.app.yodoosaas.airline;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import net.quanotec.app.yodoosaas.activity.BaseActivity;
import net.quanotec.app.yodoosaas.activity.BusinessTripListActivity;
import net.quanotec.app.yodoosaas.activity.TravelApplicationDetailActivity;
import net.quanotec.app.yodoosaas.adapter.BusinessTripAdapter;
import net.quanotec.app.yodoosaas.api.BillApi;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.entity.BusinessBillList;

/** Approved travel applications (已核准). */
public class ApprovedFragment extends BaseListFragment implements
        HttpRequest.ResultCallback, AdapterView.OnItemClickListener {

    private BusinessTripAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        adapter = new BusinessTripAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        refresh();
        return listView;
    }

    @Override
    public void refresh() {
        // Before onCreateView the adapter is null, so a refresh from the host at that point does
        // nothing and the first load happens when the view is made. Only the first page of 20 is
        // requested.
        if (adapter != null) {
            BillApi.getInstance(getActivity()).getTravelApplicationBills(1, 20, this);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onSuccess2(Object result) {
        // The reply may arrive after the fragment is detached, when getActivity would be null and
        // the cast in showEmpty would fail.
        if (!isAdded()) {
            return;
        }
        adapter.clear();
        if (result != null) {
            adapter.addAll((List<? extends BusinessBillList>) result);
        }
        showEmpty();
    }

    @Override
    public void onError2(int errorCode, String message) {
        if (isAdded()) {
            showEmpty();
        }
    }

    private void showEmpty() {
        ((BusinessTripListActivity) getActivity()).setEmptyVisible(
                adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BusinessBillList bill = adapter.getItem(position);
        Bundle bundle = new Bundle();
        bundle.putString("uuid", bill.getUuid());
        bundle.putSerializable("object", bill);
        ((BaseActivity) getActivity()).openActivity(TravelApplicationDetailActivity.class, bundle);
    }
}
