/*
 * Decorates any ListAdapter: data and observer calls pass straight through, while getView wraps
 * each row's content view in a SwipeMenuLayout with a menu built by createMenu. Recycled rows keep
 * their layout and menu, so only the content is rebound.
 */
package net.quanotec.app.base.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

/**
 * Wraps a list adapter so that every row becomes a SwipeMenuLayout with its own menu.
 */
public class SwipeMenuAdapter implements WrapperListAdapter,
        SwipeMenuItemView.OnSwipeItemClickListener {

    private ListAdapter adapter;
    private Context context;

    public SwipeMenuAdapter(Context context, ListAdapter adapter) {
        this.adapter = adapter;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SwipeMenuLayout layout;
        if (convertView == null) {
            // The wrapped adapter always gets a null convertView here, so it creates a fresh
            // content view.
            View contentView = adapter.getView(position, null, parent);
            SwipeMenu menu = new SwipeMenu(context);
            // The menu is built once, for a new row only; recycled rows reuse it, so the menu must
            // not depend on the position.
            createMenu(menu);
            SwipeMenuItemView menuView = new SwipeMenuItemView(menu);
            // Clicks on menu buttons come back to this adapter's onItemClick.
            menuView.setOnSwipeItemClickListener(this);
            // The interpolators come from the list only when it is a SwipeMenuListView; otherwise
            // null is passed for both.
            if (parent instanceof SwipeMenuListView) {
                SwipeMenuListView listView = (SwipeMenuListView) parent;
                layout = new SwipeMenuLayout(contentView, menuView,
                        listView.getCloseInterpolator(), listView.getOpenInterpolator());
            } else {
                layout = new SwipeMenuLayout(contentView, menuView, null, null);
            }
        } else {
            layout = (SwipeMenuLayout) convertView;
            // Closes any menu left open from the row's previous position before new data is shown.
            layout.closeMenu();
            // Rebinds the old content view in place and ignores the wrapped adapter's return
            // value, so that adapter must reuse the view it is given.
            adapter.getView(position, layout.getContentView(), parent);
        }
        layout.setPosition(position);
        return layout;
    }

    /**
     * Empty by default, so rows get menus with no items; subclasses override it to add items.
     */
    public void createMenu(SwipeMenu menu) {
    }

    @Override
    public void onItemClick(SwipeMenuItemView view, SwipeMenu menu, int index) {
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        adapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        adapter.unregisterDataSetObserver(observer);
    }

    @Override
    public int getCount() {
        return adapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return adapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return adapter.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return adapter.hasStableIds();
    }

    /**
     * View types pass through unchanged; every view this adapter returns is a SwipeMenuLayout, so
     * the cast on recycled views holds for any type.
     */
    @Override
    public int getItemViewType(int position) {
        return adapter.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return adapter.getViewTypeCount();
    }

    @Override
    public boolean isEmpty() {
        return adapter.isEmpty();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return adapter.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return adapter.isEnabled(position);
    }

    @Override
    public ListAdapter getWrappedAdapter() {
        return adapter;
    }
}
