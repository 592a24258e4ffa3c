/*
 * Shows one approval state's bills in a ListView. onCreateView builds the list and adapter, then
 * calls refresh. refresh asks ApiClient.searchWorks for the first 20 bill results matching the
 * host's keyword. onSuccess2 keeps only bills whose status matches the "status" argument and that
 * pass the host's type and submitter filter. Every step casts getActivity() to ApprovalActivity,
 * so the host must be one; it gets the row count through setNoCostVisible. Tapping a row opens the
 * bill through BillCateController in approval mode.
 */
package net.quanotec.app.yodoosaas.b;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

import net.quanotec.app.yodoosaas.activity.ApprovalActivity;
import net.quanotec.app.yodoosaas.activity.BaseBillDetailActivity;
import net.quanotec.app.yodoosaas.adapter.SubmitedAdapter;
import net.quanotec.app.yodoosaas.airline.BaseListFragment;
import net.quanotec.app.yodoosaas.api.ApiClient;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.controller.BillCateController;
import net.quanotec.app.yodoosaas.controller.ApprovalController.ApprovalStatus;
import net.quanotec.app.yodoosaas.dateformat.DateFormats.BillStatus;
import net.quanotec.app.yodoosaas.db.UserDao2;
import net.quanotec.app.yodoosaas.entity.BusinessBillList;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.entity.Work;

/** Bills waiting for approval or already approved, per the "status" argument; the host's filter adds a keyword, bill types and submitters. */
public class ApprovalListFragment extends BaseListFragment implements
        HttpRequest.ResultCallback, AdapterView.OnItemClickListener {

    /* Content type of bills in ApiClient.searchWorks (SearchActivity.ContentType.Bill) */
    private static final int CONTENT_TYPE_BILL = 7;

    /**
     * Created in onCreateView and null before it, which is why refresh and the callbacks depend on
     * it existing.
     */
    private SubmitedAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        adapter = new SubmitedAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Must come after the adapter is created, or refresh would return early and nothing would
        // load.
        refresh();
        return listView;
    }

    /**
     * Read from the arguments on each call; null with no arguments or no "status" key, in which
     * case onSuccess2 shows the approved list.
     */
    private BillStatus getStatus() {
        return getArguments() == null ? null : (BillStatus) getArguments().getSerializable("status");
    }

    @Override
    public void refresh() {
        if (adapter == null) {
            return;
        }
        // Only the keyword ("antistop") goes to the server, with page 1 and size 20 fixed; the
        // approval state, bill types and submitters are applied locally, so a refresh sees at most
        // 20 bills before filtering.
        Bundle filter = ((ApprovalActivity) getActivity()).getFilterBundle();
        String keyword = filter == null ? null : filter.getString("antistop");
        ApiClient.getInstance(getActivity()).searchWorks(1, 20, CONTENT_TYPE_BILL,
                keyword == null ? "" : keyword, this);
    }

    @Override
    public void onSuccess2(Object result) {
        // The reply can arrive after the fragment is detached, when getActivity() is no longer
        // this host; the result is dropped then.
        if (!isAdded()) {
            return;
        }
        boolean waiting = getStatus() == BillStatus.STATUS_WAIT_APPROVAL;
        // Cleared first so a refresh replaces the rows instead of appending to them.
        adapter.clear();
        List<BusinessBillList> bills = ((Work) result).getBillinfo();
        if (bills != null) {
            for (BusinessBillList bill : bills) {
                int status = bill.getBillApprovalStatus();
                // For example, status 4 (SUBMITED) or -1 falls in the waiting list, 1 or 2 in the
                // approved list, and 0, 3, 5 or 6 in neither.
                boolean approving = status == ApprovalStatus.APPROVALING.getValue()
                        || status == ApprovalStatus.SUBMITED.getValue();
                boolean approved = status == ApprovalStatus.AGREE.getValue()
                        || status == ApprovalStatus.REFUSE.getValue();
                if ((waiting ? approving : approved) && filtered(bill)) {
                    adapter.add(bill);
                }
            }
        }
        ((ApprovalActivity) getActivity()).setNoCostVisible(adapter.getCount());
    }

    /** Whether the bill is of a type and from a submitter the host's filter asks for (none asked: any). */
    private boolean filtered(BusinessBillList bill) {
        // The filter is re-read for every bill. A missing filter keeps everything. A non-empty
        // "billTypes" such as "1,3" keeps types 1 and 3 and drops type 2. A missing "newmembers"
        // array keeps any submitter, while an empty array keeps none, since the loop never
        // matches.
        Bundle filter = ((ApprovalActivity) getActivity()).getFilterBundle();
        if (filter == null) {
            return true;
        }
        String types = filter.getString("billTypes");
        if (!TextUtils.isEmpty(types) && !Arrays.asList(types.split(",")).contains(String.valueOf(bill.getType()))) {
            return false;
        }
        String[] members = filter.getStringArray("newmembers");
        if (members == null) {
            return true;
        }
        for (String member : members) {
            // Each member string is looked up through UserDao2 once per bill; members with no user
            // found are skipped, and a bill is kept when any found user's id equals its creator.
            User user = UserDao2.getInstance(getActivity()).findUser(member);
            if (user != null && user.getId() == bill.getCreateBy()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onError2(int errorCode, String message) {
        // The rows from the last success stay, and the count is reported so the empty view matches
        // them.
        if (isAdded()) {
            ((ApprovalActivity) getActivity()).setNoCostVisible(adapter.getCount());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The detail screen gets this fragment's approval state, plus the proposer and avatar for
        // its header.
        BusinessBillList bill = adapter.getItem(position);
        Bundle bundle = new Bundle();
        bundle.putSerializable("status", getStatus());
        bundle.putString("proposer", bill.getProposer());
        bundle.putString("avatar", bill.getAvatar());
        BillCateController.getInstance(getActivity()).openBillDetail(getActivity(), bill.getType(), bill.getUuid(),
                bill.getUpdatedOn(), bill.getCreateBy(), bill.getBillApprovalStatus(), BaseBillDetailActivity.LookType.APPROVAL, bundle);
    }
}
