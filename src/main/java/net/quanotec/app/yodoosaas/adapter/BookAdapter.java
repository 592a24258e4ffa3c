/*
 * Backs an expandable list of expense records grouped by currency. Each BookData is a header row
 * with its currency code and amount, and each Book under it is a row with name, start date and
 * amount. setBookDatas replaces the whole content and refreshes the list, and the getters read
 * that internal list by position. The ids are just positions, so they change whenever the data
 * does. Both row kinds reuse recycled views through small holder objects stored in the view tag.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.quanotec.app.yodoosaas.dateformat.DateFormats;
import net.quanotec.app.yodoosaas.entity.Book;
import net.quanotec.app.yodoosaas.entity.BookData;

/**
 * Expense records of a claim bill, grouped by currency: a header per BookData, a row per Book.
 */
public class BookAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * Callers' lists are copied into this one, so later changes to them do not reach the list view
     * until setBookDatas is called again.
     */
    private List<BookData> bookDatas = new ArrayList<BookData>();

    public BookAdapter(Context context) {
        this.context = context;
    }

    public void setBookDatas(List<BookData> bookDatas) {
        // Null just clears the list, so the view shows no groups.
        this.bookDatas.clear();
        if (bookDatas != null) {
            this.bookDatas.addAll(bookDatas);
        }
        notifyDataSetChanged();
    }

    /**
     * Same lookup as getChild, for callers that hold the adapter and want the record behind a
     * clicked row.
     */
    public Book getBook(int groupPosition, int childPosition) {
        return getChild(groupPosition, childPosition);
    }

    @Override
    public int getGroupCount() {
        return bookDatas.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<Book> books = bookDatas.get(groupPosition).getBooks();
        // A group whose book list is null counts as having no children, so it shows as a header
        // only.
        return books == null ? 0 : books.size();
    }

    @Override
    public BookData getGroup(int groupPosition) {
        return bookDatas.get(groupPosition);
    }

    @Override
    public Book getChild(int groupPosition, int childPosition) {
        return bookDatas.get(groupPosition).getBooks().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_book_group, null);
            holder = new GroupHolder();
            holder.currency = (TextView) convertView.findViewById(R.id.tv_currency);
            holder.amount = (TextView) convertView.findViewById(R.id.tv_amount);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        BookData data = getGroup(groupPosition);
        holder.currency.setText(data.getCode());
        holder.amount.setText(DateFormats.amountFormat.format(data.getAmount()));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        ChildHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_book, null);
            holder = new ChildHolder();
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.date = (TextView) convertView.findViewById(R.id.tv_date);
            holder.amount = (TextView) convertView.findViewById(R.id.tv_amount);
            holder.line = convertView.findViewById(R.id.line);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }
        Book book = getChild(groupPosition, childPosition);
        holder.name.setText(book.getTempName());
        // A start date of zero or less counts as unset and shows an empty date instead of the
        // epoch.
        holder.date.setText(book.getStartDate() > 0
                ? DateFormats.DATE_FORMAT.format(new Date(book.getStartDate())) : "");
        // The text is the currency code, then the amount. A null code leaves a leading space that
        // trim removes, so a null code with 35.5 shows just the formatted 35.5.
        holder.amount.setText(String.format("%s %s", book.getCurrencyCode() == null ? "" : book.getCurrencyCode(),
                DateFormats.amountFormat.format(book.getAmount())).trim());
        // The divider is hidden under the last record of each group.
        holder.line.setVisibility(isLastChild ? View.GONE : View.VISIBLE);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows open the expense detail through the list's child click listener.
        return true;
    }

    static class GroupHolder {
        TextView currency;
        TextView amount;
    }

    static class ChildHolder {
        TextView name;
        TextView date;
        TextView amount;
        View line;
    }
}
