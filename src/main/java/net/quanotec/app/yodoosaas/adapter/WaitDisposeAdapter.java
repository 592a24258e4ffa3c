/*
 * Binds pending bills to list rows, showing each bill's category icon, update date, remark and a
 * name, plus one action text per row that opens a bill-creation screen. The owner must call
 * setBillType before rows are drawn. Both the row text and the click action switch on that single
 * adapter-wide type, and a switch on a null enum throws NullPointerException. Bills come in
 * through the ArrayAdapter add methods. getView looks up each bill's category, and on click the
 * bill is serialized to JSON and handed to the matching activity.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.quanotec.app.yodoosaas.activity.AdvanceRepaymentBillCreateActivity;
import net.quanotec.app.yodoosaas.activity.BaseActivity;
import net.quanotec.app.yodoosaas.activity.DailyExpensesClaimBillCreateActivity;
import net.quanotec.app.yodoosaas.activity.TravelExpensesClaimBillCreateActivity;
import net.quanotec.app.yodoosaas.controller.ApprovalController;
import net.quanotec.app.yodoosaas.controller.BillCateController;
import net.quanotec.app.yodoosaas.dateformat.DateFormats;
import net.quanotec.app.yodoosaas.common.DitchIconMapper;
import net.quanotec.app.yodoosaas.entity.BillCate;
import net.quanotec.app.yodoosaas.entity.BillWaitList;
import net.quanotec.app.yodoosaas.entity.ClaimCashAdvanceBill;
import net.quanotec.app.yodoosaas.util.JsonUtils;

public class WaitDisposeAdapter extends ArrayAdapter<BillWaitList> {

    private Context context;
    /**
     * One type covers the whole list; it picks both the texts shown in getView and the screen
     * opened on click.
     */
    private DitchIconMapper.WaitBillType billType;

    public WaitDisposeAdapter(Context context) {
        // getView is overridden and inflates item_wait_dispose itself, so the resource id given
        // here is not used for list rows.
        super(context, 1);
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        WaitDisposeViewHolder holder;
        // Rows are recycled: a new view and holder are made only when the list offers none,
        // otherwise the holder stored in the tag is reused, so every field below has to be set
        // again on each call.
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_wait_dispose, null);
            holder = new WaitDisposeViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.lineTop = convertView.findViewById(R.id.line_top);
            holder.lineBottom = convertView.findViewById(R.id.line_bottom);
            holder.dateText = (TextView) convertView.findViewById(R.id.tv_date);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.typeText = (TextView) convertView.findViewById(R.id.tv_type);
            holder.waitDisposeText = (TextView) convertView.findViewById(R.id.tv_wait_dispose);
            convertView.setTag(holder);
        } else {
            holder = (WaitDisposeViewHolder) convertView.getTag();
        }

        //显示与隐藏线
        holder.lineTop.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        // The bottom line shows only under the last row; with 3 bills, positions 0 and 1 hide it
        // and position 2 shows it.
        holder.lineBottom.setVisibility(position == getCount() - 1 ? View.VISIBLE : View.GONE);

        BillWaitList bill = getItem(position);

        int type = bill.getType();
        bill.getBillApprovalStatus();

        ApprovalController.initialize(getContext());

        // The category is found from the bill's numeric type and supplies the icon here and the
        // name in the application cases.
        BillCate cate = BillCateController.getInstance(getContext()).getBillCate(type);
        // getUpdateOn is read as milliseconds since the epoch.
        Date dt = new Date(bill.getUpdateOn());
        String date = DateFormats.date.format(dt);//单据更新时间

        holder.icon.setImageResource(cate.getIcon());
        holder.dateText.setText(date);
        holder.typeText.setText(bill.getRemark());

        // Repayment rows name the bill by its cash advances text and application rows by the
        // category name, and the action label differs the same way.
        switch (billType) {
        case CASH_REPAYMENT:
            holder.waitDisposeText.setText(context.getString(R.string.lable_goto_next));
            //处理借款单单据
            holder.nameText.setText(bill.getCashAdvances());
            break;
        case DAILY_EXPENSES_APPLICATION:
        case TRAVEL_APPLICATION:
            holder.nameText.setText(cate.getName());
            holder.waitDisposeText.setText(context.getString(R.string.label_goto_expense));
            break;
        default:
            break;
        }

        // A new listener is set on every bind so that a recycled row acts on its current position;
        // the bill is read again at click time.
        holder.waitDisposeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BillWaitList bill = getItem(position);
                Bundle args = new Bundle();
                // The adapter's context must be a BaseActivity because openActivity is called on
                // it; any other context makes this cast throw ClassCastException.
                BaseActivity superContext = (BaseActivity) context;
                switch (billType) {
                case DAILY_EXPENSES_APPLICATION://创建日常费用报销单
                    args.putString("billapplication", JsonUtils.toJson(bill));
                    superContext.openActivity(DailyExpensesClaimBillCreateActivity.class, args);
                    break;
                case TRAVEL_APPLICATION://创建差旅费用报销单
                    args.putString("billapplication", JsonUtils.toJson(bill));
                    superContext.openActivity(TravelExpensesClaimBillCreateActivity.class, args);
                    break;
                case CASH_REPAYMENT://创建借款还款单
                    // The repayment screen receives a list of cash advance bills, so the single
                    // pending bill is first wrapped by toCashAdvanceBills.
                    args.putString("cash_advance", JsonUtils.toJson(toCashAdvanceBills(bill)));
                    superContext.openActivity(AdvanceRepaymentBillCreateActivity.class, args);
                    break;
                default:
                    break;
                }
            }
        });
        return convertView;
    }

    public void setBillType(DitchIconMapper.WaitBillType billType) {
        this.billType = billType;
    }

    /**
     * Builds a one-element list holding a cash advance bill copied from the pending bill's id,
     * update time and remark, with the type name and icon taken from its category.
     */
    private List<ClaimCashAdvanceBill> toCashAdvanceBills(BillWaitList bill) {
        List<ClaimCashAdvanceBill> cashAdvanceBills = new ArrayList<>();
        int type = bill.getType();
        BillCate cate = BillCateController.getInstance(context).getBillCate(type);
        ClaimCashAdvanceBill cashAdvanceBill = new ClaimCashAdvanceBill();
        cashAdvanceBill.setId(bill.getUuid());
        cashAdvanceBill.setUpdatedOn(bill.getUpdatedOn());
        cashAdvanceBill.setRemark(bill.getRemark());
        cashAdvanceBill.setTypeName(cate.getName());
        cashAdvanceBill.setIcon(cate.getIcon());
        cashAdvanceBills.add(cashAdvanceBill);
        return cashAdvanceBills;
    }

    static class WaitDisposeViewHolder {
        ImageView icon;

        View lineTop;
        View lineBottom;

        TextView dateText;
        TextView nameText;
        TextView typeText;
        TextView waitDisposeText;
    }
}
