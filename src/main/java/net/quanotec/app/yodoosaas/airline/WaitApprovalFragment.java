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
import net.quanotec.app.yodoosaas.api.ApiClient;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.common.DitchIconMapper;
import net.quanotec.app.yodoosaas.controller.ApprovalController.ApprovalStatus;
import net.quanotec.app.yodoosaas.entity.BusinessBillList;
import net.quanotec.app.yodoosaas.entity.Work;

/** Travel applications waiting for approval (待审核). */
public class WaitApprovalFragment extends BaseListFragment implements
        HttpRequest.ResultCallback, AdapterView.OnItemClickListener {

    /* Content type of bills in ApiClient.searchWorks (SearchActivity.ContentType.Bill) */
    private static final int CONTENT_TYPE_BILL = 7;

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
        if (adapter != null) {
            ApiClient.getInstance(getActivity()).searchWorks(1, 20, CONTENT_TYPE_BILL, "", this);
        }
    }

    @Override
    public void onSuccess2(Object result) {
        if (!isAdded()) {
            return;
        }
        int travelApplication = DitchIconMapper.WaitBillType.TRAVEL_APPLICATION.getValue();
        adapter.clear();
        List<BusinessBillList> bills = ((Work) result).getBillinfo();
        if (bills != null) {
            for (BusinessBillList bill : bills) {
                int status = bill.getBillApprovalStatus();
                if (bill.getType() == travelApplication && (status == ApprovalStatus.APPROVALING.getValue()
                        || status == ApprovalStatus.SUBMITED.getValue())) {
                    adapter.add(bill);
                }
            }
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
