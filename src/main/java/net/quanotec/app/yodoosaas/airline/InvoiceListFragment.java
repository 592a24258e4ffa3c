package net.quanotec.app.yodoosaas.airline;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import net.quanotec.app.yodoosaas.activity.MyInvoiceActivity;
import net.quanotec.app.yodoosaas.adapter.InvoiceAdapter;
import net.quanotec.app.yodoosaas.api.ApiClient;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.entity.InvoiceResult;

/** My invoices of the status given in the "status" argument (0 unused, 1 used, 2 amortized). */
public class InvoiceListFragment extends BaseListFragment implements HttpRequest.ResultCallback<InvoiceResult> {

    private static final int PAGE_SIZE = 20;

    private InvoiceAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        adapter = new InvoiceAdapter(getActivity());
        listView.setAdapter(adapter);
        refresh();
        return listView;
    }

    @Override
    public void refresh() {
        if (adapter == null) {
            return;
        }
        int status = getArguments() == null ? 0 : getArguments().getInt("status");
        ApiClient.getInstance(getActivity()).getInvoices(status, 1, PAGE_SIZE, this);
    }

    @Override
    public void onSuccess2(InvoiceResult result) {
        if (!isAdded()) {
            return;
        }
        adapter.clear();
        if (result != null && result.getResultlist() != null) {
            adapter.addAll(result.getResultlist());
        }
        ((MyInvoiceActivity) getActivity()).setEmptyVisible(adapter.getCount());
    }

    @Override
    public void onError2(int errorCode, String message) {
        if (isAdded()) {
            ((MyInvoiceActivity) getActivity()).setEmptyVisible(adapter.getCount());
        }
    }
}
