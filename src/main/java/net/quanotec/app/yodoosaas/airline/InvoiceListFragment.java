/*
 * Lists the first page of the user's invoices for one status and opens an invoice's details on
 * tap. refresh reads the status from the arguments and asks ApiClient for up to 20 invoices. The
 * reply replaces the adapter rows, and the count goes to the hosting MyInvoiceActivity, which
 * decides whether its empty view shows. A tap fetches the full invoice first, converts it with
 * DitchIconMapper and passes it as JSON to InvoiceMsgActivity.
 */
package net.quanotec.app.yodoosaas.airline;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import net.quanotec.app.yodoosaas.activity.BaseActivity;
import net.quanotec.app.yodoosaas.activity.InvoiceMsgActivity;
import net.quanotec.app.yodoosaas.activity.MyInvoiceActivity;
import net.quanotec.app.yodoosaas.adapter.InvoiceAdapter;
import net.quanotec.app.yodoosaas.api.ApiClient;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.common.DitchIconMapper;
import net.quanotec.app.yodoosaas.entity.InvoiceMsg;
import net.quanotec.app.yodoosaas.entity.InvoiceResult;
import net.quanotec.app.yodoosaas.util.JsonUtils;

/** My invoices of the status given in the "status" argument (0 unused, 1 used, 2 amortized). */
public class InvoiceListFragment extends BaseListFragment implements HttpRequest.ResultCallback<InvoiceResult>,
        AdapterView.OnItemClickListener {

    private static final int PAGE_SIZE = 20;

    private InvoiceAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        adapter = new InvoiceAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        refresh();
        return listView;
    }

    @Override
    public void refresh() {
        // Before onCreateView there is no adapter, so an early refresh from the host is ignored.
        if (adapter == null) {
            return;
        }
        // With no arguments the status defaults to 0, and getInt also gives 0 when the key is
        // missing.
        int status = getArguments() == null ? 0 : getArguments().getInt("status");
        ApiClient.getInstance(getActivity()).getInvoices(status, 1, PAGE_SIZE, this);
    }

    @Override
    public void onSuccess2(InvoiceResult result) {
        if (!isAdded()) {
            return;
        }
        // Clearing first means a reply with no result list leaves the page empty rather than
        // showing old rows.
        adapter.clear();
        if (result != null && result.getResultlist() != null) {
            adapter.addAll(result.getResultlist());
        }
        ((MyInvoiceActivity) getActivity()).setEmptyVisible(adapter.getCount());
    }

    @Override
    public void onError2(int errorCode, String message) {
        // On error the previous rows stay, and only the empty state is worked out again from their
        // count.
        if (isAdded()) {
            ((MyInvoiceActivity) getActivity()).setEmptyVisible(adapter.getCount());
        }
    }

    /** Opens the invoice as ChooseInvoiceActivity does: its details are fetched, then shown in InvoiceMsgActivity. */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        InvoiceMsg invoiceItem = (InvoiceMsg) parent.getItemAtPosition(position);
        ApiClient.getInstance(getActivity()).getInvoiceDetail(invoiceItem.getId(), new HttpRequest.ResultCallback<InvoiceMsg>() {
            @Override
            public void onSuccess2(InvoiceMsg invoiceMsg) {
                // The detail reply can come after the user has left the page, and without this
                // check getActivity could be null.
                if (!isAdded()) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("invoiceItem", JsonUtils.toJson(DitchIconMapper.convert(invoiceMsg)));
                bundle.putBoolean("invoice_status", false);
                ((BaseActivity) getActivity()).openActivity(InvoiceMsgActivity.class, bundle);
            }

            // A failed detail fetch leaves the user on the list with nothing opened.
            @Override
            public void onError2(int errorCode, String message) {
            }
        });
    }
}
