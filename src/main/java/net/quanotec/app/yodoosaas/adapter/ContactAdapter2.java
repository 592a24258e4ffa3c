/*
 * Keeps every contact in sourceData and shows the ones matching the query, rebuilding the
 * ArrayAdapter's rows when a filter run publishes. Nothing shows until the filter runs, because
 * setSourceData only stores a copy. A caller therefore sets the data and then filters; an empty
 * query shows every contact.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.quanotec.app.yodoosaas.entity.Contact;
import net.quanotec.app.yodoosaas.util.PinyinHelper;

/**
 * Address book contacts (name and number); the filter searches the source data by name, pinyin
 * or number.
 */
public class ContactAdapter2 extends ArrayAdapter<Contact> {

    private List<Contact> sourceData = new ArrayList<Contact>();
    private Filter filter;

    public ContactAdapter2(Context context) {
        // The resource id 1 is not used for rows; getView inflates item_contact_search itself.
        super(context, 1);
    }

    public void setSourceData(List<Contact> sourceData) {
        // Copies the list, so later changes to the caller's list do not reach the filter.
        this.sourceData = new ArrayList<Contact>(sourceData);
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // Read once into a local. A setSourceData call during a run replaces the field
                    // rather than changing the list, so it does not disturb the loop.
                    List<Contact> source = sourceData;
                    List<Contact> matched = new ArrayList<Contact>();
                    // Trimmed and lowercased with the default locale. An empty query matches every
                    // contact.
                    String query = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.getDefault());
                    for (Contact contact : source) {
                        if (query.length() == 0 || matches(contact, query)) {
                            matched.add(contact);
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.values = matched;
                    results.count = matched.size();
                    return results;
                }

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Notify stays off while the rows are replaced, so the adapter redraws once,
                    // at the final notifyDataSetChanged. In ArrayAdapter, that call also turns
                    // notify back on.
                    setNotifyOnChange(false);
                    clear();
                    addAll((List<Contact>) results.values);
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }

    /**
     * Tried in order: the name contains the query, then the string PinyinHelper returns for the
     * name starts with it, then the phone number contains it as typed. For example "10086" matches
     * on the number alone. A null name counts as empty.
     */
    private static boolean matches(Contact contact, String query) {
        String name = contact.getName() == null ? "" : contact.getName();
        if (name.toLowerCase(Locale.getDefault()).contains(query)) {
            return true;
        }
        if (PinyinHelper.getInstance().toPinyin(name).toLowerCase(Locale.getDefault()).startsWith(query)) {
            return true;
        }
        return contact.getPhoneNumber() != null && contact.getPhoneNumber().contains(query);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactHolder holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_contact_search, null);
            holder = new ContactHolder();
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.phone = (TextView) convertView.findViewById(R.id.tv_phone);
            convertView.setTag(holder);
        } else {
            holder = (ContactHolder) convertView.getTag();
        }
        Contact contact = getItem(position);
        holder.name.setText(contact.getName());
        holder.phone.setText(contact.getPhoneNumber());
        return convertView;
    }

    static class ContactHolder {
        TextView name;
        TextView phone;
    }
}
