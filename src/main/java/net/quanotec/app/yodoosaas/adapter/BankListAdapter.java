/*
 * Lists BankCardInfo rows with the bank name, the bank number, divider lines and a check mark on
 * the default account. getView reuses inflated views through a BankViewHolder tag. addAll is
 * overridden so that a bulk load is followed by a single refresh rather than relying on automatic
 * notification.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import java.util.Collection;

import net.quanotec.app.yodoosaas.entity.BankCardInfo;

public class BankListAdapter extends ArrayAdapter<BankCardInfo> {
    private Context context;

    public BankListAdapter(Context context) {
        super(context, -1);
        this.context = context;
    }

    @Override
    public void addAll(Collection<? extends BankCardInfo> collection) {
        // Automatic notification is switched off for the bulk add and one notifyDataSetChanged
        // follows it; ArrayAdapter's notifyDataSetChanged also turns automatic notification back
        // on for later single adds.
        setNotifyOnChange(false);
        super.addAll(collection);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BankViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_bank_card,
                    null);
            holder = new BankViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.lineTop = convertView.findViewById(R.id.line_top);
            holder.lineBottom = convertView.findViewById(R.id.line_bottom);
            holder.bankName = (TextView) convertView
                    .findViewById(R.id.tv_bank_name);
            holder.bankCount = (TextView) convertView
                    .findViewById(R.id.tv_bank_count);
            holder.checkbox = (CheckedTextView) convertView.findViewById(R.id.cbox_item);
            convertView.setTag(holder);
        } else {
            holder = (BankViewHolder) convertView.getTag();
        }
        // The first row has no top line and only the last row gets a bottom line; in a one-item
        // list, row 0 has no top line but does have a bottom line.
        holder.lineTop.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        boolean bottomDecorationNeed = (position == getCount() - 1);
        holder.lineBottom
                .setVisibility(bottomDecorationNeed ? View.VISIBLE : View.GONE);
        BankCardInfo bankCardSetInfo = getItem(position);
        String number = bankCardSetInfo.getBankNo();
        holder.bankName.setText(bankCardSetInfo.getBankName());
        // An empty or null number clears the field explicitly, because a recycled view could still
        // show the previous bank's number.
        if (!TextUtils.isEmpty(number)) {
            holder.bankCount.setText(number);
        } else {
            holder.bankCount.setText("");
        }
        // Only a flag value of exactly 1 shows the check mark; any other value hides it.
        holder.checkbox.setVisibility(bankCardSetInfo.getIfDefaultAccountNo() == 1 ? View.VISIBLE : View.GONE);
        return convertView;
    }

    static class BankViewHolder {
        ImageView icon;
        View lineTop;
        View lineBottom;
        TextView bankName;
        TextView bankCount;
        CheckedTextView checkbox;
    }
}
