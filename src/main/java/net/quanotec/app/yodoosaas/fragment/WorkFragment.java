/*
 * Supplies twelve labels to EntryListFragment and routes each row position to the host
 * MainActivity. The first three rows go to onExpensesItemSelected and each of the others opens one
 * screen. Labels in ENTRIES and case numbers must stay in the same order.
 */
package net.quanotec.app.yodoosaas.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.activity.AllTripBookingOrder;
import net.quanotec.app.yodoosaas.activity.ApprovalActivity;
import net.quanotec.app.yodoosaas.activity.BusinessTripListActivity;
import net.quanotec.app.yodoosaas.activity.CommonAddressActivity;
import net.quanotec.app.yodoosaas.activity.ExpensesActivity;
import net.quanotec.app.yodoosaas.activity.MainActivity;
import net.quanotec.app.yodoosaas.activity.MyInvoiceActivity;
import net.quanotec.app.yodoosaas.activity.NoticeActivity;
import net.quanotec.app.yodoosaas.activity.OpenTicketInfoViewActivity;
import net.quanotec.app.yodoosaas.activity.SupplierActivity;

/** Work tab of the main screen: the entries of the expense, bill, approval and travel sections. */
public class WorkFragment extends EntryListFragment {

    /* Entry labels, in the order handled by onItemClick */
    private static final int[] ENTRIES = {
            R.string.view_choose_cost_cate,
            R.string.label_tcbx_port,
            R.string.label_ccsq_port,
            R.string.lable_bill_approval,
            R.string.header_expenses,
            R.string.header_travel,
            R.string.lable_myinvoice,
            R.string.title_my_trip_booking,
            R.string.title_notice,
            R.string.title_open_ticket_info,
            R.string.title_common_address,
            R.string.title_supplier
    };

    @Override
    protected int[] getEntries() {
        return ENTRIES;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast requires MainActivity as host, since onExpensesItemSelected belongs to it.
        MainActivity activity = (MainActivity) getActivity();
        switch (position) {
            case 0: // 记一笔
            case 1: // 日常费用报销
            case 2: // 出差申请
                // The three expense rows share one call with a one-based number: position 0 gives
                // 1, 1 gives 2 and 2 gives 3.
                activity.onExpensesItemSelected(position + 1);
                break;
            // From here on, position n opens the screen for ENTRIES[n]; for example, position 8 is
            // title_notice and opens NoticeActivity.
            case 3:
                activity.openActivity(ApprovalActivity.class);
                break;
            case 4:
                activity.openActivity(ExpensesActivity.class);
                break;
            case 5:
                activity.openActivity(BusinessTripListActivity.class);
                break;
            case 6:
                activity.openActivity(MyInvoiceActivity.class);
                break;
            case 7:
                activity.openActivity(AllTripBookingOrder.class);
                break;
            case 8:
                activity.openActivity(NoticeActivity.class);
                break;
            case 9:
                activity.openActivity(OpenTicketInfoViewActivity.class);
                break;
            case 10:
                activity.openActivity(CommonAddressActivity.class);
                break;
            case 11:
                activity.openActivity(SupplierActivity.class);
                break;
            // Positions beyond the twelve entries do nothing.
            default:
                break;
        }
    }
}
