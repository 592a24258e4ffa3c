/*
 * Builds one TextView button per menu item at construction, in list order, and forwards clicks to
 * a listener together with the button's index. A click counts only after a SwipeMenuLayout has
 * been attached through setLayout and reports itself open.
 */
package net.quanotec.app.base.swipemenulistview;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * The row of menu buttons revealed behind a list row; reports which button was clicked.
 */
public class SwipeMenuItemView extends LinearLayout implements View.OnClickListener {

    private SwipeMenu menu;
    private SwipeMenuLayout layout;
    private OnSwipeItemClickListener onItemClickListener;
    private int position;

    public SwipeMenuItemView(SwipeMenu menu) {
        super(menu.getContext());
        this.menu = menu;
        setOrientation(HORIZONTAL);
        List<SwipeMenuItem> items = menu.getMenuItems();
        for (int i = 0; i < items.size(); i++) {
            // Buttons are created only here, so items added to the menu afterwards are not shown.
            addItem(items.get(i), i);
        }
    }

    private void addItem(SwipeMenuItem item, int index) {
        TextView view = new TextView(getContext());
        // The view id doubles as the item index that onClick reports.
        view.setId(index);
        view.setGravity(Gravity.CENTER);
        view.setText(item.getTitle());
        view.setTextColor(item.getTitleColor());
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
        view.setBackgroundDrawable(item.getBackground());
        view.setOnClickListener(this);
        // The height fills the row, and the width is the item's own pixel width.
        addView(view, new LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onClick(View v) {
        // Ignores the click when there is no listener, no layout yet, or a menu that is not open.
        if (onItemClickListener != null && layout != null && layout.isOpen()) {
            onItemClickListener.onItemClick(this, menu, v.getId());
        }
    }

    public void setLayout(SwipeMenuLayout layout) {
        this.layout = layout;
    }

    public void setOnSwipeItemClickListener(OnSwipeItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public interface OnSwipeItemClickListener {
        void onItemClick(SwipeMenuItemView view, SwipeMenu menu, int index);
    }
}
