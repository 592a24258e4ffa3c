/*
 * Loads a list of bills chosen by the bill type the host activity was started with, and opens
 * BillStatusActivity for a tapped bill. refresh maps the type to one BillApi call for the first 20
 * daily applications, travel applications or the user's cash advances. The reply replaces the
 * adapter rows without filtering, and the count goes to BillSubmitActivity to update its empty
 * view. A tap passes the bill's uuid, type, creator, proposer and avatar.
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
import net.quanotec.app.yodoosaas.activity.BillStatusActivity;
import net.quanotec.app.yodoosaas.activity.BillSubmitActivity;
import net.quanotec.app.yodoosaas.activity.ChooseCashAdvanceBillActivity;
import net.quanotec.app.yodoosaas.adapter.SubmitedAdapter;
import net.quanotec.app.yodoosaas.api.BillApi;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.common.DitchIconMapper;
import net.quanotec.app.yodoosaas.entity.BusinessBillList;

/** Approved applications still waiting for a claim, or cash advances waiting for repayment. */
public class WaitBillFragment extends BaseListFragment implements
        HttpRequest.ResultCallback, AdapterView.OnItemClickListener {

    private static final int PAGE_SIZE = 20;

    private SubmitedAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        adapter = new SubmitedAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        refresh();
        return listView;
    }

    @Override
    public void refresh() {
        // No adapter means onCreateView has not run yet, so there is no list to fill.
        if (adapter == null) {
            return;
        }
        DitchIconMapper.WaitBillType billType = (DitchIconMapper.WaitBillType)
                ((BaseActivity) getActivity()).getIntentBundle().getSerializable("bills_type");
        // A host started without a "bills_type" extra sends no request at all, and updateEmptyView
        // is then never called.
        if (billType == null) {
            return;
        }
        BillApi billApi = BillApi.getInstance(getActivity());
        switch (billType) {
            case DAILY_EXPENSES_APPLICATION:
                billApi.getDailyApplicationBills(1, PAGE_SIZE, this);
                break;
            case TRAVEL_APPLICATION:
                billApi.getTravelApplicationBills(1, PAGE_SIZE, this);
                break;
            case CASH_REPAYMENT:
                billApi.getCashAdvanceBills(ChooseCashAdvanceBillActivity.BillStatus.USER, 1, PAGE_SIZE, this);
                break;
            // Any other bill type sends no request, so the page keeps whatever rows it had.
            default:
                break;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onSuccess2(Object result) {
        if (!isAdded()) {
            return;
        }
        adapter.clear();
        if (result != null) {
            // The unchecked cast relies on each BillApi call above delivering a list of
            // BusinessBillList.
            adapter.addAll((List<? extends BusinessBillList>) result);
        }
        ((BillSubmitActivity) getActivity()).updateEmptyView(adapter.getCount());
    }

    @Override
    public void onError2(int errorCode, String message) {
        // On error the rows stay, and the empty view follows their count.
        if (isAdded()) {
            ((BillSubmitActivity) getActivity()).updateEmptyView(adapter.getCount());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BusinessBillList bill = adapter.getItem(position);
        Bundle bundle = new Bundle();
        bundle.putString("uuid", bill.getUuid());
        bundle.putInt("type", bill.getType());
        bundle.putInt("createBy", bill.getCreateBy());
        bundle.putString("proposer", bill.getProposer());
        bundle.putString("avatar", bill.getAvatar());
        ((BaseActivity) getActivity()).openActivity(BillStatusActivity.class, bundle);
    }
}
