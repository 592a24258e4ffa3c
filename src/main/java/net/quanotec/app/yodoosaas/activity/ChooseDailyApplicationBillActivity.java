/*
 * Lets the user pick one daily expense application bill from a paged server list and returns it to
 * the caller. Paging state lives in page: onRefresh resets it to 1 and onLoadMore increments it,
 * and both ask BillApi for that page with this activity as the callback. Results arrive in
 * onSuccess2, which passes them to showBills, or in onError2. On page 1 both of these wipe the
 * adapter and put the caller's existing bill first. The confirm button returns the adapter's
 * selected item under "dailyApplication".
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import java.util.List;

import net.quanotec.app.yodoosaas.adapter.ChooseDailyApplicationAdapter;
import net.quanotec.app.yodoosaas.api.BillApi;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.entity.RelationDailyExpensesApplicationBill;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.RTPullListView;

public class ChooseDailyApplicationBillActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, HttpRequest.ResultCallback<List<RelationDailyExpensesApplicationBill>>,
        RTPullListView.OnGetMoreListener {

    @ViewInject(id = R.id.refresh_travel)
    private SwipeRefreshLayout refreshLayout;
    @ViewInject(id = R.id.lv_travel)
    private RTPullListView listView;
    @ViewInject(id = R.id.tv_prompt)
    private TextView promptView;

    private ChooseDailyApplicationAdapter adapter;
    /**
     * Bill passed in by the caller under "existsApplicationBill"; it is re-added at the top each
     * time page 1 is reloaded, so it stays pickable even when the server list leaves it out.
     */
    private RelationDailyExpensesApplicationBill existingBill;

    /**
     * One-based page number of the latest request; showBills and onError2 read it to decide
     * whether the adapter must be cleared first.
     */
    private int page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_application_bill);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        adapter = new ChooseDailyApplicationAdapter(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        getTitleView().setVisibility(View.GONE);
        getBackButton().setText(R.string.back);
        // Pull-down refresh on the list itself is off; the page size set here is what onRefresh
        // and onLoadMore request.
        listView.setRefreshable(false);
        listView.setPageSize(20);
        listView.setAdapter(adapter);
        Bundle bundle = getIntentBundle();
        String selectedUuid = bundle.getString("selectedApplicationBill");
        adapter.setSelectedUuid(selectedUuid);

        // May be null when the caller sent no bill; showBills and onError2 check for that before
        // adding it.
        existingBill = (RelationDailyExpensesApplicationBill) bundle.getSerializable("existsApplicationBill");

        // Starts the first load of page 1; nothing else in this activity triggers the initial
        // request.
        onRefresh();
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        refreshLayout.setOnRefreshListener(this);
        listView.setOnGetMoreListener(this);
    }

    public void showBills(List<RelationDailyExpensesApplicationBill> bills) {
        refreshLayout.setRefreshing(false);
        // Only a first page replaces what is shown; later pages are appended after the existing
        // rows.
        if (page == 1) {
            adapter.clear();

            if (existingBill != null) {
                adapter.add(existingBill);
            }
        }
        adapter.addAll(bills);
        listView.onLoadFinished(bills.size());
    }

    @Override
    public void onError2(int code, String message) {
        refreshLayout.setRefreshing(false);
        // On failure, page 1 still shows the existing bill alone, and the list is told 0 rows
        // arrived.
        if (page == 1) {
            adapter.clear();

            if (existingBill != null) {
                adapter.add(existingBill);
            }
        }
        listView.onLoadFinished(0);
    }

    @Override
    public void onRefresh() {
        page = 1;
        BillApi.getInstance(this)
                .getDailyApplicationBills(page, listView.getPageSize(), this);
    }

    @Override
    public void onLoadMore() {
        page++;
        BillApi.getInstance(this)
                .getDailyApplicationBills(page, listView.getPageSize(), this);
    }

    @Override
    public void onSuccess2(List<RelationDailyExpensesApplicationBill> bills) {
        showBills(bills);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                // Whatever the adapter reports as selected goes into the result Intent as
                // "dailyApplication", and the activity closes with RESULT_OK.
                RelationDailyExpensesApplicationBill bill = adapter.getSelectedItem();
                Intent intent = new Intent();
                intent.putExtra("dailyApplication", bill);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    /**
     * Formats the lable_selected_someone_bill string with the bill uuid as its argument.
     */
    public void showSelectedBill(String billUuid) {
        promptView.setText(getString(R.string.lable_selected_someone_bill, billUuid));
    }
}
