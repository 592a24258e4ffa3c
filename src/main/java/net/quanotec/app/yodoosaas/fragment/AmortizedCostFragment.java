/*
 * Lists the amortized expenses for the hosting ExpensesActivity and opens an expense's detail on
 * tap. refresh asks BillApi for the first PAGE_SIZE entries, filtered by the host's costTypeName.
 * The fragment is its own callback: it replaces the adapter contents and tells the host how many
 * rows now show, which the host uses for its empty state. The host must be an ExpensesActivity,
 * and also a BaseActivity for the tap, or the casts throw.
 */
package net.quanotec.app.yodoosaas.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import net.quanotec.app.yodoosaas.activity.BaseActivity;
import net.quanotec.app.yodoosaas.activity.ExpensesActivity;
import net.quanotec.app.yodoosaas.adapter.CostRecordAdapter;
import net.quanotec.app.yodoosaas.airline.BaseListFragment;
import net.quanotec.app.yodoosaas.api.BillApi;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.entity.ExpensesList;

/** Expenses already claimed (amortized into a bill). */
public class AmortizedCostFragment extends BaseListFragment implements
        HttpRequest.ResultCallback<List<ExpensesList>>, AdapterView.OnItemClickListener {

    /**
     * refresh always asks from offset 0, so at most 20 rows show.
     */
    private static final int PAGE_SIZE = 20;

    private CostRecordAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        adapter = new CostRecordAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        refresh();
        return listView;
    }

    @Override
    public void refresh() {
        // A call that arrives before onCreateView finds no adapter and does nothing; onCreateView
        // then calls refresh itself.
        if (adapter == null) {
            return;
        }
        BillApi.getInstance(getActivity()).getExpenses(((ExpensesActivity) getActivity()).costTypeName, ExpensesActivity.CostStatus.Amortized,
                PAGE_SIZE, 0L, this);
    }

    @Override
    public void onSuccess2(List<ExpensesList> expenses) {
        // A response that arrives after the fragment has detached is dropped, since getActivity
        // would then return null.
        if (!isAdded()) {
            return;
        }
        // The list is replaced, not appended to. A null result leaves it empty, and the host then
        // gets a count of 0.
        adapter.clear();
        if (expenses != null) {
            adapter.addAll(expenses);
        }
        ((ExpensesActivity) getActivity()).refreshEmptyState(adapter.getCount());
    }

    @Override
    public void onError2(int errorCode, String message) {
        // On error the old rows stay, and the host is told how many there are.
        if (isAdded()) {
            ((ExpensesActivity) getActivity()).refreshEmptyState(adapter.getCount());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Passes the server id and temp type of the tapped row, with null as the third argument.
        ExpensesList expenses = adapter.getItem(position);
        ((BaseActivity) getActivity()).openExpenseDetail(expenses.getId(), expenses.getTempType(), null);
    }
}
