package net.quanotec.app.yodoosaas.airline;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import net.quanotec.app.yodoosaas.activity.BaseActivity;
import net.quanotec.app.yodoosaas.activity.BaseBillCreateActivity;
import net.quanotec.app.yodoosaas.activity.BillStatusActivity;
import net.quanotec.app.yodoosaas.activity.BillSubmitActivity;
import net.quanotec.app.yodoosaas.adapter.SubmitedAdapter;
import net.quanotec.app.yodoosaas.api.ApiClient;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.common.DitchIconMapper;
import net.quanotec.app.yodoosaas.entity.BusinessBillList;
import net.quanotec.app.yodoosaas.entity.Work;

/** Bills of the host's bill type that were submitted (报销中). */
public class SubmittedBillFragment extends BaseListFragment implements
        HttpRequest.ResultCallback, AdapterView.OnItemClickListener {

    /* Content type of bills in ApiClient.searchWorks (SearchActivity.ContentType.Bill) */
    private static final int CONTENT_TYPE_BILL = 7;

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
        if (adapter != null) {
            ApiClient.getInstance(getActivity()).searchWorks(1, 20, CONTENT_TYPE_BILL, "", this);
        }
    }

    @Override
    public void onSuccess2(Object result) {
        if (!isAdded()) {
            return;
        }
        DitchIconMapper.WaitBillType billType = (DitchIconMapper.WaitBillType)
                ((BaseActivity) getActivity()).getIntentBundle().getSerializable("bills_type");
        int draft = BaseBillCreateActivity.SaveType.SAVE.getCode();
        adapter.clear();
        List<BusinessBillList> bills = ((Work) result).getBillinfo();
        if (bills != null) {
            for (BusinessBillList bill : bills) {
                if (billType != null && bill.getType() == billType.getValue()
                        && bill.getBillApprovalStatus() != draft) {
                    adapter.add(bill);
                }
            }
        }
        ((BillSubmitActivity) getActivity()).updateEmptyView(adapter.getCount());
    }

    @Override
    public void onError2(int errorCode, String message) {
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
