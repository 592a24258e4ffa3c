package com.cyvelix.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvelix.model.UserField;

import java.util.List;

/** Rows of a ticket's attributes: "title: value". */
public class UserFieldAdapter extends BaseAdapter {

    private final List<UserField> list;
    private final Activity activity;

    public UserFieldAdapter(List<UserField> list, Activity activity) {
        this.list = list;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public UserField getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) convertView;
        if (row == null) {
            int padding = (int) (14 * activity.getResources().getDisplayMetrics().density);
            row = new TextView(activity);
            row.setPadding(padding, padding, padding, padding);
            row.setTextSize(16);
            row.setTextColor(Color.parseColor("#333333"));
        }
        UserField field = getItem(position);
        row.setText(field.getTitle() + "：" + (field.getValue() == null ? "" : field.getValue()));
        return row;
    }
}
