package com.cyvelix.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvelix.config.HelpCenterActivityUIConfig;
import com.cyvelix.model.HelpCenterItem;

import java.util.List;

/** Rows of the help center lists: the title of each category, section or article. */
public class HelpCenterAdapter extends BaseAdapter {

    private final List<HelpCenterItem> list;
    private final Activity activity;
    private final HelpCenterActivityUIConfig uiConfig;

    public HelpCenterAdapter(List<HelpCenterItem> list, Activity activity, HelpCenterActivityUIConfig uiConfig) {
        this.list = list;
        this.activity = activity;
        this.uiConfig = uiConfig;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public HelpCenterItem getItem(int position) {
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
            row.setSingleLine(true);
        }
        row.setText(getItem(position).getValue());
        return row;
    }
}
