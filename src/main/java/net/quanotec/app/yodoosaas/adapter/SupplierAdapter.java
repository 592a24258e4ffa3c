/*
 * Shows each Supplier as a single row with its name, reusing inflated rows through a holder kept
 * in the view's tag.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.entity.Supplier;

/**
 * The user's suppliers, one row each.
 */
public class SupplierAdapter extends ArrayAdapter<Supplier> {

    public SupplierAdapter(Context context) {
        // The 1 is only the resource id ArrayAdapter requires; rows come from the layout inflated
        // in getView.
        super(context, 1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SupplierViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_supplier, null);
            holder = new SupplierViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.tv_supplier_name);
            convertView.setTag(holder);
        } else {
            holder = (SupplierViewHolder) convertView.getTag();
        }

        Supplier supplier = getItem(position);
        // A null name leaves the row's text empty.
        holder.name.setText(supplier.getName());
        return convertView;
    }

    static class SupplierViewHolder {
        TextView name;
    }
}
