/*
 * Lists cash advance bills page by page for the user to tick, then returns the ticked ones as
 * JSON. onRefresh and onLoadMore ask BillApi for a page of 20 filtered by billStatus, and the
 * answer comes back through onSuccess2 or onError2. The page field is shared state that tells
 * those callbacks whether to clear the list first. On confirm, each ticked server bill becomes a
 * ClaimCashAdvanceBill carrying the name and icon of its BillCate.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.yodoo.crec.android.R;

import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.yodoosaas.adapter.ChooseCashAdvanceBillAdapter;
import net.quanotec.app.yodoosaas.api.BillApi;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.controller.BillCateController;
import net.quanotec.app.yodoosaas.entity.BillCate;
import net.quanotec.app.yodoosaas.entity.ClaimCashAdvanceBill;
import net.quanotec.app.yodoosaas.entity.RelationCashAdvanceBill;
import net.quanotec.app.yodoosaas.util.JsonUtils;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.RTPullListView;

public class ChooseCashAdvanceBillActivity extends BaseActivity implements
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
        HttpRequest.ResultCallback , RTPullListView.OnGetMoreListener {

    @ViewInject(id = R.id.refresh_travel)
    private SwipeRefreshLayout refreshLayout;
    @ViewInject(id = R.id.lv_travel)
    private RTPullListView listView;
    private ChooseCashAdvanceBillAdapter adapter;
    private int page;
    private BillStatus billStatus;

    @Override
    public void onSuccess2(Object result) {
        showBills((List<RelationCashAdvanceBill>) result);
    }

    /**
     * Selects which bills are requested; each constant carries an integer code, 0 for USER and 1
     * for ALL.
     */
    public enum BillStatus {
        USER(0), ALL(1);

        private int code;

        BillStatus(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_application_bill);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        adapter = new ChooseCashAdvanceBillAdapter(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        getTitleView().setVisibility(View.GONE);
        getBackButton().setText(R.string.back);
        super.getRightButton().setText(R.string.btn_all_selected);
        listView.setRefreshable(false);
        // This page size is what onRefresh and onLoadMore send as the request size.
        listView.setPageSize(20);

        boolean singles = getIntentBundle().getBoolean("signleChecked", false);
        // In single-choice mode the select-all button is hidden and the adapter is told to allow
        // one tick.
        super.getRightButton().setVisibility(singles ? View.GONE : View.VISIBLE);
        adapter.setSingleChoice(singles);
        listView.setAdapter(adapter);
        final Bundle bundle = getIntentBundle();
        // The uuids of bills chosen earlier are passed to the adapter as they are, and may be null
        // when the extra is absent.
        ArrayList<String> selectedUuids = bundle
                .getStringArrayList("selectedExpenses");
        adapter.setSelectedUuids(selectedUuids);
        billStatus = (BillStatus) bundle.getSerializable("billStatus");
        // A missing billStatus extra falls back to USER.
        if (billStatus == null)
            billStatus = BillStatus.USER;
        onRefresh();
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        refreshLayout.setOnRefreshListener(this);
        listView.setOnGetMoreListener(this);
    }

    /**
     * 全部选择
     */
    @Override
    public void onRightBtnClick(View view) {
        super.onRightBtnClick(view);
        adapter.checkAll();
    }


    /**
     * On page 1 the old rows are cleared before the new ones are added; later pages append. The
     * number of rows received is reported to the list, for example 20 for a full page or 7 for a
     * short last one.
     */
    public void showBills(List<RelationCashAdvanceBill> bills) {
        refreshLayout.setRefreshing(false);
        if (page == 1) {
            adapter.clear();
        }
        adapter.addAll(bills);
        listView.onLoadFinished(bills.size());
    }

    @Override
    public void onError2(int errorCode, String errorMessage) {
        refreshLayout.setRefreshing(false);
        // A failure on page 1 empties the list; on later pages the rows stay, and a count of 0 is
        // reported either way.
        if (page == 1) {
            adapter.clear();
        }
        listView.onLoadFinished(0);
    }

    @Override
    public void onRefresh() {
        page = 1;
        BillApi.getInstance(this).getCashAdvanceBills(billStatus, page, listView.getPageSize(), this);
    }

    @Override
    public void onLoadMore() {
        // The page number is raised before the request, so showBills sees a value above 1 and
        // appends instead of clearing.
        page++;
        BillApi.getInstance(this).getCashAdvanceBills(billStatus, page, listView.getPageSize(), this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                List<ClaimCashAdvanceBill> bills = new ArrayList<>();
                // Entry i of the checked states matches adapter item i, so with states {true,
                // false, true}, items 0 and 2 are converted; null states give an empty list.
                boolean[] checks = adapter.getCheckedStates();
                int count = checks == null ? 0 : checks.length;
                for (int i = 0; i < count; i++) {
                    if (checks[i]) {
                        RelationCashAdvanceBill serverBill = adapter.getItem(i);
                        int type = serverBill.getType();
                        // The bill's type selects the category whose name and icon the returned
                        // bill carries.
                        BillCate billCate = BillCateController.getInstance(this).getBillCate(type);
                        ClaimCashAdvanceBill clientBill = new ClaimCashAdvanceBill();
                        clientBill.setUpdatedOn(serverBill.getUpdateOn());
                        clientBill.setTypeName(billCate.getName());
                        clientBill.setRemark(serverBill.getRemark());
                        clientBill.setId(serverBill.getUuid());
                        clientBill.setIcon(billCate.getIcon());
                        bills.add(clientBill);
                    }
                }
                Intent intent = new Intent();
                // The list is sent as JSON under "cashAdvanceBill" with RESULT_OK, and the screen
                // closes.
                intent.putExtra("cashAdvanceBill",
                        JsonUtils.toJson(bills));
                setResult(RESULT_OK, intent);
                finish();
                break;
            default:
                break;
        }
    }
}
