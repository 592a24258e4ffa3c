/*
 * Template for pages that load the first 20 bills from the search service and keep those a
 * subclass accepts. onCreateView asks the subclass for an adapter and starts refresh. Each
 * successful reply calls prepareFilter once, clears the adapter, passes every bill through accept
 * and ends with showEmpty. showEmpty also runs on errors, so the host's empty view stays in step.
 */
package net.quanotec.app.yodoosaas.airline;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

import net.quanotec.app.yodoosaas.api.ApiClient;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.entity.BusinessBillList;
import net.quanotec.app.yodoosaas.entity.Work;

/** A tab page listing the bills from ApiClient.searchWorks that the subclass accepts. */
public abstract class BillListFragment extends BaseListFragment implements
        HttpRequest.ResultCallback, AdapterView.OnItemClickListener {

    /* Content type of bills in ApiClient.searchWorks (SearchActivity.ContentType.Bill) */
    private static final int CONTENT_TYPE_BILL = 7;

    /**
     * Null until onCreateView runs; refresh uses that to skip loading before the view exists.
     */
    protected ArrayAdapter<BusinessBillList> adapter;

    /** The adapter the list shows. */
    protected abstract ArrayAdapter<BusinessBillList> createAdapter();

    /** Called once per loaded result, before the bills are filtered. */
    protected void prepareFilter() {
    }

    /** Whether the bill belongs to this page. */
    protected abstract boolean accept(BusinessBillList bill);

    /** Shows or hides the host's empty view after a load. */
    protected abstract void showEmpty();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        adapter = createAdapter();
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
        // A reply that arrives after detach is dropped, because the subclass hooks cast
        // getActivity.
        if (!isAdded()) {
            return;
        }
        prepareFilter();
        adapter.clear();
        // The cast assumes the callback receives a Work; a reply with no bill list leaves the
        // adapter empty.
        List<BusinessBillList> bills = ((Work) result).getBillinfo();
        if (bills != null) {
            for (BusinessBillList bill : bills) {
                if (accept(bill)) {
                    adapter.add(bill);
                }
            }
        }
        showEmpty();
    }

    @Override
    public void onError2(int errorCode, String message) {
        if (isAdded()) {
            // On error the adapter keeps its previous rows, and only the empty view is updated.
            showEmpty();
        }
    }
}
