/*
 * Adapter that serves one page of Emojicon entries to a list or grid widget, building each cell in
 * code as a square TextView. getView reuses cells, and each cell shows either a drawable
 * background or text depending on the entry. Because a reused cell may have been in either mode,
 * both the background and the text are reset every time. The list is held by reference, so the
 * adapter reflects whatever list it was given.
 */
package com.zaldarix.emoji;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaldarix.emojicon.emoji.Emojicon;

import java.util.List;

/** Cells of one emoji page: the emoji's picture when it has one, otherwise its text. */
public class BaseEmojiAdapter extends BaseAdapter {

    private final Activity activity;
    private final List<Emojicon> list;

    public BaseEmojiAdapter(Activity activity, List<Emojicon> list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Emojicon getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView cell = (TextView) convertView;
        if (cell == null) {
            // 40dp converted to pixels gives the square cell side; at density 3.0 that is 120 px.
            int size = (int) (40 * activity.getResources().getDisplayMetrics().density);
            cell = new TextView(activity);
            cell.setLayoutParams(new AbsListView.LayoutParams(size, size));
            cell.setGravity(Gravity.CENTER);
            cell.setTextSize(24);
        }
        Emojicon emojicon = getItem(position);
        // A positive icon id means a picture. People's entries all use icon 0, so they show as
        // text.
        if (emojicon.getIcon() > 0) {
            // Clearing the text removes any emoji left on a reused cell.
            cell.setText("");
            cell.setBackgroundResource(emojicon.getIcon());
        } else {
            // Resource 0 clears a picture left on a reused cell.
            cell.setBackgroundResource(0);
            // The special "delete" entry shows a backspace glyph instead of that word.
            cell.setText("delete".equals(emojicon.getEmoji()) ? "⌫" : emojicon.getEmoji());
        }
        return cell;
    }
}
