/*
 * Lists travel application bills 20 at a time through BillApi, with the bill passed in as
 * "existsApplicationBill" pinned as the first row. A refresh asks for page 1 and clears the list;
 * load-more asks for the next page and appends. Both results come back to onSuccess2 or onError2,
 * which tell the list through onLoadComplete how many rows arrived. The adapter tracks the
 * selected bill, starting from the "selectedApplicationBill" uuid, and confirm returns it.
 * showSelectedBill updates the prompt with a bill code.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.yodoosaas.adapter.ChooseAppilicationBillAdapter;
import net.quanotec.app.yodoosaas.api.BillApi;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.entity.BusinessBillList;
import net.quanotec.app.yodoosaas.entity.RelationApplicationBill;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.RTPullListView;

/**
 * Picks the application bill a cash advance is linked to, from a paged list of travel
 * applications; returns it under "applicationBill" (null when none is chosen).
 */
public class ChooseApplicationBillActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, HttpRequest.ResultCallback, RTPullListView.OnGetMoreListener {
    /**
     * These views are assigned through the ViewInject annotation; initView does not look them up.
     */
    @ViewInject(id = R.id.refresh_travel)
    private SwipeRefreshLayout refreshLayout;
    @ViewInject(id = R.id.lv_travel)
    private RTPullListView billListView;
    @ViewInject(id = R.id.tv_prompt)
    private TextView promptView;
    private ChooseAppilicationBillAdapter adapter;
    /**
     * Page last requested; 1 means the list starts over.
     */
    private int page;
    private RelationApplicationBill existingBill;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_application_bill);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        adapter = new ChooseAppilicationBillAdapter(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        getTitleView().setVisibility(View.GONE);
        getBackButton().setText(R.string.back);
        // The list's own pull-to-refresh is turned off, because the surrounding SwipeRefreshLayout
        // does the refreshing.
        billListView.setRefreshable(false);
        billListView.setPageSize(20);
        billListView.setAdapter(adapter);
        Bundle params = getIntentBundle();
        adapter.setSelectedUuid(params.getString("selectedApplicationBill"));
        existingBill = (RelationApplicationBill) params.getSerializable("existsApplicationBill");
        // The first page loads as soon as the screen is set up.
        onRefresh();
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        refreshLayout.setOnRefreshListener(this);
        billListView.setOnGetMoreListener(this);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
    }

    @Override
    public void onError2(int errorcode, String message) {
        refreshLayout.setRefreshing(false);
        // A failed first page keeps the bill passed in on show.
        if (page == 1) {
            adapter.clear();
            if (existingBill != null)
                adapter.add(existingBill);
        }
        // Reports no rows, so the list stops its load-more state.
        billListView.onLoadComplete(0);
    }

    @Override
    public void onSuccess2(Object result) {
        // The callback is untyped; the cast relies on BillApi delivering a list of
        // BusinessBillList.
        List<BusinessBillList> bills = (List<BusinessBillList>) result;
        showBills(bills);
    }

    private void showBills(List<BusinessBillList> bills) {
        refreshLayout.setRefreshing(false);
        if (page == 1) {
            adapter.clear();
            if (existingBill != null)
                adapter.add(existingBill);
        }
        List<RelationApplicationBill> rows = new ArrayList<RelationApplicationBill>();
        // Example: a page of 20 that contains the pinned bill adds 19 rows, but onLoadComplete
        // still gets 20, so the list treats it as a full page and keeps offering more.
        for (BusinessBillList bill : bills) {
            // The bill passed in is already the first row.
            if (existingBill != null && bill.getUuid().equals(existingBill.getUuid()))
                continue;
            rows.add(toApplicationBill(bill));
        }
        adapter.addAll(rows);
        billListView.onLoadComplete(bills.size());
    }

    /** Copies the fields the list and the caller read. */
    private RelationApplicationBill toApplicationBill(BusinessBillList bill) {
        RelationApplicationBill row = new RelationApplicationBill();
        row.setUuid(bill.getUuid());
        row.setType(bill.getType());
        row.setTypeName(bill.getTypeName());
        row.setRemark(bill.getRemark());
        row.setUpdateOn(bill.getUpdateOn());
        row.setCreateBy(bill.getCreateBy());
        return row;
    }

    @Override
    public void onRefresh() {
        page = 1;
        BillApi.getInstance(this).getTravelApplicationBills(page, billListView.getPageSize(), this);
    }

    @Override
    public void onLoadMore() {
        // The page number goes up before the request is made.
        page++;
        BillApi.getInstance(this).getTravelApplicationBills(page, billListView.getPageSize(), this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_confirm) {
            Intent data = new Intent();
            // The extra is whatever the adapter holds as selected, null when nothing was chosen.
            data.putExtra("applicationBill", adapter.getSelectedItem());
            setResult(RESULT_OK, data);
            finish();
        }
    }

    public void showSelectedBill(String selectedBillCode) {
        promptView.setText(getString(R.string.lable_selected_someone_bill, selectedBillCode));
    }
}
