/*
 * Backs a list of OrgInfo rows, each showing the organisation name between divider lines with a
 * delete icon. getView inflates item_company only when there is no recycled view, and caches the
 * child views in a CompanyViewHolder stored as the view's tag. Tapping a row's delete icon first
 * hands that row's OrgInfo to the optional OnDeleteListener, then removes it from the adapter so
 * the list redraws without it.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.entity.OrgInfo;

public class AdapterCompanys extends ArrayAdapter<OrgInfo> {
    private Context context;
    /**
     * Optional: when it is unset, a delete still removes the row but no one is told.
     */
    private OnDeleteListener listener;

    public AdapterCompanys(Context context) {
        super(context, -1);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CompanyViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_company,
                    null);
            holder = new CompanyViewHolder();
            holder.lineTop = convertView.findViewById(R.id.line_top);
            holder.lineBottom = convertView.findViewById(R.id.line_bottom);
            holder.companyName = (TextView) convertView.findViewById(R.id.tv_company_name);
            holder.companyCode = (TextView) convertView.findViewById(R.id.tv_company_code);
            holder.deleteIcon = (ImageView) convertView.findViewById(R.id.img_delete);
            convertView.setTag(holder);
        } else {
            holder = (CompanyViewHolder) convertView.getTag();
        }
        // Divider rules: the first row has no top line and only the last row shows a bottom line,
        // so with three items row 0 lacks the top line and row 2 alone gets the bottom line.
        holder.lineTop.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        boolean bottomDecorationNeed = (position == getCount() - 1);
        holder.lineBottom.setVisibility(bottomDecorationNeed ? View.VISIBLE : View.GONE);
        final OrgInfo org = getItem(position);
        holder.companyName.setText(org.getOrgName());
        // A new listener is set on every bind because recycled views move between positions; it
        // captures this row's org, not its position.
        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before removal, so the org is still in the adapter when it is
                // notified.
                if (listener != null)
                    listener.onDelete(org);
                remove(org);
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    public void setListener(OnDeleteListener listener) {
        this.listener = listener;
    }

    public interface OnDeleteListener {
        public void onDelete(OrgInfo org);
    }

    static class CompanyViewHolder {
        View lineTop;
        View lineBottom;
        TextView companyName;
        TextView companyCode;
        ImageView deleteIcon;
    }
}
