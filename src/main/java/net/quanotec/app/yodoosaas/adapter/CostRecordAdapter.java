/*
 * Lists expense records with optional check boxes for choosing several at once. The selection is
 * kept as string ids in selectedIds, independent of row positions. getView marks boxes from that
 * set, a tap on a box adds or removes its id, and getSelectedRecords maps the ids back to current
 * items, while setSelectedRecords replaces the set as a whole. After each tap and each
 * setSelectedRecords call, the SelectionListener learns whether anything is selected. Each row
 * also shows the category icon, a date formatted by record type, the currency, name, amount, a
 * source icon and an optional remark.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.quanotec.app.yodoosaas.dateformat.DateFormats;
import net.quanotec.app.yodoosaas.common.DitchIconMapper;
import net.quanotec.app.yodoosaas.controller.CostCateController;
import net.quanotec.app.yodoosaas.entity.CostCate;
import net.quanotec.app.yodoosaas.entity.ExpensesList;

public class CostRecordAdapter extends ArrayAdapter<ExpensesList> {

    /**
     * Read on each bind. Changing it alone does not redraw the list.
     */
    private boolean showCheckBox;
    /**
     * Holds record ids converted to strings and compared with equals. It is package-visible, so
     * other code in this package can change it directly.
     */
    List<String> selectedIds = new ArrayList<>();

    private SelectionListener listener;

    public CostRecordAdapter(Context context) {
        super(context, 1);
    }

    @Override
    public void addAll(Collection<? extends ExpensesList> collection) {
        // Sends a single notify after the whole collection is added, instead of the one
        // super.addAll would send.
        setNotifyOnChange(false);
        super.addAll(collection);
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CostRecordViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_cost_record, null);

            holder = new CostRecordViewHolder();
            holder.checkBox = (CheckedTextView) convertView.findViewById(R.id
                    .cbox_item_cost_record);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.lineTop = convertView.findViewById(R.id.line_top);
            holder.lineBottom = convertView.findViewById(R.id.line_bottom);
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
            holder.cnyText = (TextView) convertView.findViewById(R.id.tv_cny);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.amountText = (TextView) convertView.findViewById(R.id.tv_amount);
            holder.billResourceIcon = (ImageView) convertView.findViewById(R.id
                    .iv_bill_resource);
            holder.remarkLayout = (LinearLayout) convertView.findViewById(R.id
                    .lay_record_remark);
            holder.remarkText = (TextView) convertView.findViewById(R.id.tv_record_remark);

            convertView.setTag(holder);
        } else {
            holder = (CostRecordViewHolder) convertView.getTag();
        }

        holder.lineTop.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        boolean isLastItem = position == getCount() - 1;
        holder.lineBottom.setVisibility(isLastItem ? View.VISIBLE : View.GONE);

        ExpensesList data = getItem(position);
        final int saveStatus = data.getSaveStatus();
        CostCateController controller = CostCateController.getInstance(getContext());
        final CostCate cate = controller.getCostCate(data.getTempType());

        // Falls back to the category name when the record has no name of its own.
        String tempName = data.getTempName();
        if (TextUtils.isEmpty(tempName)) {
            tempName = cate.getName();
        }

        final String tempId = String.valueOf(data.getId());
        holder.icon.setImageResource(cate.getDrawableTop());
        holder.timeText.setText(formatDateByType(data.getTempType(), data.getStartDate()));
        holder.cnyText.setText(data.getCurrencyCode());
        holder.nameText.setText(tempName);
        // The name view is in the selected state only when saveStatus is 1.
        holder.nameText.setSelected(saveStatus == 1 ? true : false);

        holder.amountText.setText(DateFormats.AMOUNT_FORMAT.format(data.getAmount()));
        holder.checkBox.setVisibility(showCheckBox ? View.VISIBLE : View.GONE);
        // Set on every bind because a recycled view keeps the check state of the row it showed
        // before.
        holder.checkBox.setChecked(selectedIds != null && selectedIds.contains(tempId));
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toggles by id. remove(Object) drops one matching string.
                if (selectedIds.contains(tempId)) {
                    selectedIds.remove(tempId);
                } else {
                    selectedIds.add(tempId);
                }

                notifyDataSetChanged();

                //通知监听器
                if (listener != null) {
                    // Reports true while at least one id remains; after the last id is removed it
                    // reports false.
                    listener.onSelectionChanged(selectedIds.size() > 0);
                }
            }
        });

        // Only records with saveStatus 1 get an enabled box. Other records get a disabled box with
        // a different check-mark drawable, which can still appear checked if its id is in
        // selectedIds.
        if(saveStatus != 1) {
            holder.checkBox.setEnabled(false);
            holder.checkBox.setCheckMarkDrawable(R.drawable.check_enable);
        }else{
            holder.checkBox.setEnabled(true);
            holder.checkBox.setCheckMarkDrawable(R.drawable.checkbox_selector);
        }

            //显示单据来源图标
            int ditchType = data.getDitchType();
        // A positive resource id shows the source icon; 0 or less hides it.
        int res = DitchIconMapper.getIconRes(ditchType);
        if (res > 0) {
            holder.billResourceIcon.setVisibility(View.VISIBLE);
            holder.billResourceIcon.setImageResource(res);
        } else {
            holder.billResourceIcon.setVisibility(View.GONE);
        }

        //显示备注
        String remark = data.getRemark();
        // The layout is hidden when the remark is empty, but the text is still set, so a recycled
        // row never keeps an old remark.
        holder.remarkLayout.setVisibility(TextUtils.isEmpty(remark) ? View.GONE : View.VISIBLE);
        holder.remarkText.setText(remark);
        return convertView;
    }

    public void setShowCheckBox(boolean showCheckBox) {
        this.showCheckBox = showCheckBox;
    }

    /**
     * 获取选中的记录。
     */
    public List<ExpensesList> getSelectedRecords() {
        // Returns null, not an empty list, when nothing is selected. Ids with no matching current
        // item are skipped, and results follow list order rather than the order of selection.
        if (selectedIds.size() == 0) {
            return null;
        }

        int count = getCount();
        List<ExpensesList> expensesLists = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            ExpensesList expensesList = getItem(i);
            String tempId = String.valueOf(expensesList.getId());
            if (selectedIds.contains(tempId)) {
                expensesLists.add(expensesList);
            }
        }

        return expensesLists;
    }

    /**
     * 设置选中的记录
     */
    public void setSelectedRecords(List<ExpensesList> expensesLists) {

        // Old ids are dropped first, so passing null or an empty list clears the selection.
        selectedIds.clear();

        if (expensesLists != null) {

            for (ExpensesList expensesList : expensesLists) {
                String id = String.valueOf(expensesList.getId());
                selectedIds.add(id);
            }
        }

        // Clearing to empty also redraws and notifies the listener, so no stale checks or stale
        // hasSelection remain.
        if(selectedIds != null){
            notifyDataSetChanged();

            //通知监听器
            if (listener != null) {
                listener.onSelectionChanged(selectedIds.size() > 0);
            }
        }
    }

    public void setSelectionListener(SelectionListener listener) {
        this.listener = listener;
    }

    // 部分费用类型只显示日期格式，其余显示默认格式。
    private String formatDateByType(int type, long date) {
        // A timestamp of zero or less is shown as an empty string.
        if (date <= 0) {
            return "";
        }

        // The listed type codes show only the date; every other type shows both date and time.
        switch (type) {
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 10:
            case 11:
            case 14:
            case 17:
            case 21:
                return DateFormats.DATE_FORMAT.format(date);

            default:
                return DateFormats.DATE_TIME_FORMAT.format(date);
        }
    }

    public interface SelectionListener {
        void onSelectionChanged(boolean hasSelection);
    }

    static class CostRecordViewHolder {
        ImageView icon;
        View lineTop;
        View lineBottom;
        TextView timeText;
        TextView cnyText;
        TextView nameText;
        TextView amountText;
        CheckedTextView checkBox;
        ImageView billResourceIcon;
        LinearLayout remarkLayout;
        TextView remarkText;
    }
}
