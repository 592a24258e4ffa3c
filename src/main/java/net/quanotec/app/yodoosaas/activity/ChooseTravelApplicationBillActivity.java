/*
 * Lets the user pick one travel application bill from a paged server list and hands it back to the
 * calling screen. initData reads the preselected uuid and an already attached bill from the
 * intent, then onRefresh requests page 1. onLoadMore requests the following pages, and BillApi
 * reports each page back through onSuccess2 or onError2 on this activity. Whenever page 1 is
 * answered, the list is rebuilt with the attached bill pinned first. The confirm button returns
 * the adapter's selected bill under "applicationBill" with RESULT_OK.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import java.util.List;

import net.quanotec.app.yodoosaas.adapter.ChooseTravelApplicationBillAdapter;
import net.quanotec.app.yodoosaas.api.BillApi;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.entity.RelationTravelApplicationBill;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.RTPullListView;

public class ChooseTravelApplicationBillActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, HttpRequest.ResultCallback, RTPullListView.OnGetMoreListener {
    @ViewInject(id = R.id.refresh_travel)
    private SwipeRefreshLayout refreshLayout;
    @ViewInject(id = R.id.lv_travel)
    private RTPullListView travelListView;
    @ViewInject(id = R.id.tv_prompt)
    private TextView promptView;
    private ChooseTravelApplicationBillAdapter adapter;
    /**
     * 1-based number of the page last requested; onRefresh resets it to 1 and onLoadMore advances
     * it, and both result handlers test page == 1 to decide whether to rebuild the list.
     */
    private int page;
    /**
     * Bill the caller already attached (extra "existsApplicationBill"); it is re-added first every
     * time page 1 is answered, so it stays on top even when nothing else loads.
     */
    private RelationTravelApplicationBill existingBill;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_application_bill);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        adapter = new ChooseTravelApplicationBillAdapter(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        getTitleView().setVisibility(View.GONE);
        getBackButton().setText(R.string.back);
        // The list's own pull-to-refresh is turned off because refreshing comes from the
        // surrounding SwipeRefreshLayout; the page size of 20 is also the size sent with each
        // request.
        travelListView.setRefreshable(false);
        travelListView.setPageSize(20);
        travelListView.setAdapter(adapter);
        Bundle params = getIntentBundle();
        String selectedBill = params.getString("selectedApplicationBill");
        // The uuid of the previously chosen bill (extra "selectedApplicationBill") marks that row
        // as selected once it appears.
        adapter.setSelectedUuid(selectedBill);
        existingBill = (RelationTravelApplicationBill) params.getSerializable("existsApplicationBill");
        onRefresh();
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        refreshLayout.setOnRefreshListener(this);
        travelListView.setOnGetMoreListener(this);
    }

    @Override
    public void onError2(int errorcode, String message) {
        refreshLayout.setRefreshing(false);
        // If page 1 fails, the list is left with only the attached bill. A failure on a later page
        // keeps the rows already shown and reports zero new rows.
        if (page == 1) {
            adapter.clear();
            if (existingBill != null)
                adapter.add(existingBill);
        }
        travelListView.onLoadComplete(0);
    }

    @Override
    public void onSuccess2(Object result) {
        // Unchecked cast: the BillApi call is expected to deliver a List of
        // RelationTravelApplicationBill.
        List<RelationTravelApplicationBill> traveller = (List<RelationTravelApplicationBill>) result;
        showBills(traveller);
    }

    public void showBills(List<RelationTravelApplicationBill> travelApplicationBills) {
        refreshLayout.setRefreshing(false);
        if (page == 1) {
            adapter.clear();
            if (existingBill != null)
                adapter.add(existingBill);
        }
        adapter.addAll(travelApplicationBills);
        // Reports how many rows this page added, e.g. 20 for a full page or 7 for a short last
        // page.
        travelListView.onLoadComplete(travelApplicationBills.size());
    }

    @Override
    public void onRefresh() {
        page = 1;
        BillApi.getInstance(this).getTravelApplicationBills(page, travelListView.getPageSize(), this);
    }

    @Override
    public void onLoadMore() {
        // The page is advanced before the request is sent. If that request fails, the next
        // onLoadMore asks for the page after it.
        page++;
        BillApi.getInstance(this).getTravelApplicationBills(page, travelListView.getPageSize(), this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_confirm:
                RelationTravelApplicationBill applicationBill = adapter.getSelectedBill();
                Intent data = new Intent();
                data.putExtra("applicationBill", applicationBill);
                setResult(RESULT_OK, data);
                finish();
                break;
        }
    }

    /**
     * Writes the chosen bill's code into the prompt line through the lable_selected_someone_bill
     * format string.
     */
    public void showSelectedBill(String selectedBillCode) {
        promptView.setText(getString(R.string.lable_selected_someone_bill, selectedBillCode));
    }
}
