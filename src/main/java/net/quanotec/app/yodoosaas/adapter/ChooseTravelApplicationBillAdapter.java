/*
 * Backs a single-choice list of travel application bills. Each row shows the bill category's icon
 * and name from BillCateController, the update time and the remark, and only the selected row is
 * checked. The selection is held two ways: a row index used for drawing and a uuid that survives
 * reloading. add and addAll map the stored uuid back to an index after inserting. Tapping a row
 * records both, passes the chosen category name to the hosting ChooseTravelApplicationBillActivity
 * and redraws, so the context passed in must be that activity.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import java.util.Collection;
import java.util.Date;

import net.quanotec.app.yodoosaas.activity.ChooseTravelApplicationBillActivity;
import net.quanotec.app.yodoosaas.dateformat.DateFormats;
import net.quanotec.app.yodoosaas.controller.BillCateController;
import net.quanotec.app.yodoosaas.entity.BillCate;
import net.quanotec.app.yodoosaas.entity.RelationTravelApplicationBill;

public class ChooseTravelApplicationBillAdapter extends ArrayAdapter<RelationTravelApplicationBill> {

    /**
     * -1 means no row is selected. getSelectedBill treats that value, or any index at or past
     * getCount, as no selection.
     */
    private int selectedPosition = -1;
    /**
     * Compared with each item's uuid after loading, so a caller can preselect a bill before the
     * data arrives. Set it before add or addAll, because setting it alone neither moves
     * selectedPosition nor redraws.
     */
    private String selectedUuid;

    public ChooseTravelApplicationBillAdapter(Context context) {
        // Rows are inflated by getView from their own layout, not from this resource argument.
        super(context, 1);
    }

    public void setSelectedUuid(String selectedUuid) {
        this.selectedUuid = selectedUuid;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Returns null when nothing is selected or when the list has shrunk below the stored index,
     * for example selectedPosition 3 with 2 items.
     */
    public RelationTravelApplicationBill getSelectedBill() {
        return (selectedPosition == -1 || getCount() <= selectedPosition) ? null :
                getItem(getSelectedPosition());
    }

    @Override
    public void add(RelationTravelApplicationBill object) {
        // Stops super.add from notifying on its own, so the list redraws once, after the selected
        // index has been recomputed.
        setNotifyOnChange(false);
        super.add(object);

        int count = getCount();
        for (int i = 0; i < count; i++) {
            RelationTravelApplicationBill bill = getItem(i);
            // The first matching item wins, and every item needs a non-null uuid because equals is
            // called on it. When nothing matches, the previous selectedPosition is kept.
            if (bill.getUuid().equals(selectedUuid)) {
                selectedPosition = i;
                break;
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public void addAll(Collection<? extends RelationTravelApplicationBill> collection) {
        setNotifyOnChange(false);
        super.addAll(collection);
        // Cleared before the search so that no row stays checked when the stored uuid is absent
        // from the new items.
        selectedPosition = -1;

        int count = getCount();
        for (int i = 0; i < count; i++) {
            RelationTravelApplicationBill bill = getItem(i);
            if (bill.getUuid().equals(selectedUuid)) {
                selectedPosition = i;
                break;
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        BillViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_choose_application_bill, null);

            holder = new BillViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.lineTop = convertView.findViewById(R.id.line_top);
            holder.lineBottom = convertView.findViewById(R.id.line_bottom);
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.remarkText = (TextView) convertView.findViewById(R.id.tv_remark);
            holder.checkBox = (CheckedTextView) convertView.findViewById(android.support.design.R.id
                    .checkbox);

            convertView.setTag(holder);
        } else {
            holder = (BillViewHolder) convertView.getTag();
        }

        // The top divider is hidden on the first row and the bottom one is shown only on the last.
        // Both are set on every bind because recycled views keep the previous row's visibility.
        holder.lineTop.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        boolean isLastItem = position == getCount() - 1;
        holder.lineBottom.setVisibility(isLastItem ? View.VISIBLE : View.GONE);

        final RelationTravelApplicationBill data = getItem(position);
        int billType = data.getType();
        // The category icon and name are looked up from the bill's type, not read from the bill
        // itself.
        final BillCate billCate = BillCateController.getInstance(getContext()).getBillCate(billType);
        holder.icon.setImageResource(billCate.getIcon());
        holder.timeText.setText(DateFormats.DATE_TIME_FORMAT.format(new Date
                (data.getUpdateOn())));
        holder.nameText.setText(billCate.getName());
        holder.remarkText.setText(data.getRemark());
        // Set on every bind because a recycled view keeps the check state of the row it showed
        // before.
        holder.checkBox.setChecked(selectedPosition == position);

        // A new listener on each bind captures this row's position and data, replacing the
        // listener left by a recycled view.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;
                selectedUuid = data.getUuid();
                // The cast succeeds only when the adapter was built with this activity as its
                // context.
                ChooseTravelApplicationBillActivity activity = (ChooseTravelApplicationBillActivity)
                        getContext();
                activity.showSelectedBill(billCate.getName());
                // Redraws so the row checked before is shown unchecked.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    static class BillViewHolder {
        ImageView icon;
        View lineTop;
        View lineBottom;
        TextView timeText;
        TextView nameText;
        TextView remarkText;
        CheckedTextView checkBox;
    }
}
