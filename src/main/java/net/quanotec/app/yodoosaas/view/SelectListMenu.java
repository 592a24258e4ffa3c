/*
 * Shows a list of strings in a full-width dialog docked at the bottom of the window, in single- or
 * multi-select mode. The dialog owns a ListView backed by the inner MenuAdapter. The adapter's
 * checked array decides which rows draw the check mark. The dialog's selectedPosition and
 * selectedPositions fields hold what callers read back. Programmatic setters update both and
 * notify the listener, and row taps update both in getView's click handler.
 */
package net.quanotec.app.yodoosaas.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yodoo.crec.android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import net.quanotec.app.yodoosaas.util.DrawableUtil;

/**
 * 菜单选择框
 *
 */
public class SelectListMenu extends Dialog {

    /**
     * Receives the tapped or programmatically set row index; -1 means no row is selected.
     */
    public interface SingleSelectListener {
        void onSingleSelect(SelectListMenu menu, int position);
    }

    /**
     * After a tap, positions lists the checked rows in ascending order and changed is the tapped
     * row; setSelectedPositions passes the caller's array as given, with changed 0.
     */
    public interface MultiSelectListener {
        void onMultiSelect(SelectListMenu menu, int[] positions, int changed);
    }

    public static enum Alignment {
        LEFT, RIGHT, CENTER
    }

    private Context context;
    /**
     * Gravity constant applied to each row's text, derived from Alignment in setAlignment; it also
     * decides which side the check mark is drawn on.
     */
    private int gravity = Gravity.LEFT;
    private int lineMargin, bottomPadding;//线条间距，选择框底部间距
    private boolean singleChoice;//是否为单选栏
    private boolean callbackEnabled = true;//回调触发
    private boolean keepSelected;//保持选择状态
    private boolean cancelVisible;//取消按钮是否可见
    /**
     * -1 means nothing is selected; every setItems call resets it.
     */
    private int selectedPosition = -1;//选择的位置
    private int[] selectedPositions = {};//多选位置
    private Button cancelButton;//取消按钮
    private ListView listView;
    private MenuAdapter menuAdapter;
    private List<String> items;
    private SingleSelectListener selectListener;//单选监听
    private MultiSelectListener multiSelectListener;//复选监听

    public SelectListMenu(Context context) {
        super(context, R.style.bottom_menu);
        this.context = context;
        // createContentView must run first: it creates listView, menuAdapter and cancelButton,
        // which every setter below uses.
        setContentView(createContentView(context));
        //窗口宽度铺满并停靠在底部
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);

        setSingleChoice(true);
        // No listener is set yet, so the setSelectedPosition(-1) reached from here clears the
        // checks without a callback.
        setKeepSelected(false);
        setCancelVisible(false);
        setAlignment(Alignment.LEFT);
    }

    /**
     * 设置数据
     *
     * @param items
     */
    public void setItems(List<String> items) {
        // Clearing and then calling addAll gives the adapter a fresh all-false checked array sized
        // to the new list. Earlier checks, including one made by setKeepSelected(true), are
        // dropped, and the selection fields are reset to match.
        menuAdapter.clear();
        menuAdapter.addAll(items);
        this.items = items;
        selectedPosition = -1;
        selectedPositions = new int[0];
    }

    /**
     * 设置数据及图标地址
     *
     * @param items
     */
    public void setItemsWithIcons(List<String> items, List<String> list) {
        menuAdapter.clear();
        // URLs are matched to items by index, so the list should run parallel to items. Nothing in
        // setItems turns showIcons off, so icons stay on for later calls.
        menuAdapter.setIcons(list, true);
        menuAdapter.addAll(items);
        this.items = items;
        selectedPosition = -1;
        selectedPositions = new int[0];
    }

    /**
     * 设置数据
     *
     * @param itemArray
     */
    public void setItemsArray(String[] itemArray) {
        setItems(Arrays.asList(itemArray));
    }

    /**
     * 设置数据的id
     *
     * @param arrayRes
     */
    public void setItemsFromResource(int arrayRes) {
        // Loads a string-array resource and goes through setItems, so the selection is reset the
        // same way.
        setItemsArray(getContext().getResources().getStringArray(arrayRes));
    }

    /**
     * 设置选择位置
     *
     * @param position
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        // Passing -1, or any index outside the list, leaves every row unchecked.
        menuAdapter.setCheckedPosition(position);
        // Fires even when the position is unchanged or -1; taps in getView call the listener
        // without checking callbackEnabled.
        if (callbackEnabled && selectListener != null) {
            selectListener.onSingleSelect(this, position);
        }
    }

    /**
     * 设置选择的位置
     *
     * @param positions
     */
    public void setSelectedPositions(int[] positions) {
        this.selectedPositions = positions;
        // If positions has more entries than there are rows, the adapter keeps its old checks
        // while selectedPositions still takes the new array.
        menuAdapter.setCheckedPositions(positions);
        if (callbackEnabled && multiSelectListener != null) {
            multiSelectListener.onMultiSelect(this, selectedPositions, 0);
        }
    }

    /**
     * 获得选择的条目
     *
     * @return
     */
    public String getSelectedItem() {
        // Returns null when nothing is selected, because getItemAt rejects -1.
        return getItemAt(selectedPosition);
    }

    /**
     * 获得指定条目
     *
     * @param position
     * @return
     */
    public String getItemAt(int position) {
        if (position >= 0 && position < menuAdapter.getCount()) {
            return menuAdapter.getItem(position);
        }
        return null;
    }

    /**
     * 设置是否是单选
     *
     * @param singleChoice
     */
    public void setSingleChoice(boolean singleChoice) {
        // The mode is only read in the tap handler, so changing it keeps existing checks; the
        // refresh just redraws the rows.
        this.singleChoice = singleChoice;
        menuAdapter.notifyDataSetChanged();
    }

    /**
     * 设置保持选中
     *
     * @param keepSelected
     */
    public void setKeepSelected(boolean keepSelected) {
        this.keepSelected = keepSelected;
        // Turning it on selects the first row at once (0, or {0} in multi mode), which fires a
        // listener if one is set. Turning it off clears the selection, and in multi mode it stores
        // null in selectedPositions.
        if (keepSelected) {
            if (singleChoice) {
                setSelectedPosition(0);
            } else {
                setSelectedPositions(new int[]{0});
            }
        } else {
            if (singleChoice) {
                setSelectedPosition(-1);
            } else {
                setSelectedPositions(null);
            }
        }
        menuAdapter.notifyDataSetChanged();
    }

    /**
     * 设置菜单单击监听
     *
     * @param selectListener
     */
    public void setSelectListener(SingleSelectListener selectListener) {
        this.selectListener = selectListener;
        // A listener registered after a selection exists is told about it immediately; e.g.
        // setKeepSelected(true) followed by setSelectListener(l) calls l with position 0.
        if (callbackEnabled && selectListener != null && selectedPosition != -1) {
            this.selectListener.onSingleSelect(this, selectedPosition);
        }
    }

    private View createContentView(Context context) {
        Resources resources = context.getResources();
        // bottomPadding is the space kept under the list while the cancel button shows; lineMargin
        // insets the dividers of centered rows.
        bottomPadding = resources.getDimensionPixelSize(R.dimen.list_view_padding_bottom);
        lineMargin = resources.getDimensionPixelSize(R.dimen.list_view_line_margin);
        View mView = View.inflate(context, R.layout.view_menu, null);
        //内容列表
        listView = (ListView) mView.findViewById(R.id.lv_content);
        menuAdapter = new MenuAdapter(getContext());
        listView.setAdapter(menuAdapter);
        //菜单取消按钮
        cancelButton = (Button) mView.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return mView;
    }

    /**
     * 取消按钮显示
     * @param visible
     */
    public void setCancelVisible(boolean visible) {
        cancelVisible = visible;
        // GONE frees the button's space, and the list's bottom padding is added only while the
        // button shows.
        cancelButton.setVisibility(cancelVisible ? View.VISIBLE : View.GONE);
        listView.setPadding(0, 0, 0, cancelVisible ? bottomPadding : 0);
    }

    /**
     * 条目左右对齐方式
     * @param alignment
     */
    public void setAlignment(Alignment alignment) {
        // LEFT and RIGHT put the check mark on the side opposite the text; CENTER shows no check
        // mark and insets the dividers (see getView).
        gravity = alignment == Alignment.LEFT ? Gravity.LEFT : (alignment == Alignment.RIGHT ? Gravity.RIGHT : Gravity.CENTER);
        menuAdapter.notifyDataSetChanged();
    }

    @SuppressLint("ViewHolder")
    private class MenuAdapter extends ArrayAdapter<String> {
        /**
         * One flag per row, reallocated by addAll; getView draws it and taps toggle it.
         */
        private boolean[] checked = {};
        private Drawable checkDrawable;
        private List<String> iconUrls = new ArrayList<String>();
        private DisplayImageOptions imageOptions;
        private boolean showIcons = false;

        @SuppressWarnings("deprecation")
        public MenuAdapter(Context context) {
            super(context, 1);
            checkDrawable = DrawableUtil.getDrawable(context, R.drawable.img_dir_choose);
            // Row icons are loaded by ImageLoader as RGB_565 bitmaps, with disc and memory
            // caching.
            imageOptions = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisc(true).cacheInMemory(true).build();
        }

        @Override
        public void addAll(Collection<? extends String> collection) {
            // Sizing checked from the incoming collection assumes the adapter was just cleared, as
            // setItems and setItemsWithIcons do.
            checked = new boolean[collection.size()];
            super.addAll(collection);
        }

        /**
         * 多选，设置选择的位置
         *
         * @param positions
         */
        public void setCheckedPositions(int[] positions) {
            if (positions == null) {
                positions = new int[0];
            }
            // More positions than rows is rejected with no change. Duplicates or out-of-range
            // values just match the same row or no row. Example: {0,2} on 3 rows gives checked
            // {true,false,true}.
            if (checked.length < positions.length) {
                return;
            }
            List<Integer> positionList = new ArrayList<Integer>();
            for (int position : positions) {
                positionList.add(position);
            }
            for (int i = 0; i < checked.length; i++) {
                checked[i] = positionList.contains(i);
            }
            notifyDataSetChanged();
        }

        /**
         * 单选，设置选择的位置
         *
         * @param position
         */
        public void setCheckedPosition(int position) {
            // Example: position 1 on 3 rows gives {false,true,false}, and -1 clears every row.
            for (int i = 0; i < checked.length; i++) {
                checked[i] = position == i;
            }
            notifyDataSetChanged();
        }

        /**
         * 设置显示信息
         *
         * @param list
         * @param show
         */
        public void setIcons(List<String> list, boolean show) {
            iconUrls.clear();
            iconUrls.addAll(list);
            showIcons = show;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final View itemview = View.inflate(getContext(), R.layout.item_menu, null);
            TextView itemTextView = (TextView) itemview.findViewById(R.id.tv_content);
            ImageView imgCurrenLogo = (ImageView) itemview.findViewById(R.id.img_curren_logo);
            View line = itemview.findViewById(R.id.line);
            itemTextView.setText(getItem(position));
            try {
                // When showIcons is off, the icon view keeps its layout's default visibility. Any
                // exception here, such as an index past the end of iconUrls, is caught, so the row
                // still shows its text.
                if (showIcons) {
                    String url = iconUrls.get(position);
                    if (TextUtils.isEmpty(url)) {
                        imgCurrenLogo.setVisibility(View.GONE);
                    } else {
                        imgCurrenLogo.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(url, imgCurrenLogo, imageOptions);
                    }
                }
            } catch (Exception e) {
            }
            // LEFT draws the mark at the right end of the text and RIGHT at the left end; CENTER
            // never shows it.
            if (checked[position] && gravity != Gravity.CENTER) {
                if (gravity == Gravity.LEFT) {
                    itemTextView.setCompoundDrawables(null, null, checkDrawable, null);//left,top,right,bottom
                } else {
                    itemTextView.setCompoundDrawables(checkDrawable, null, null, null);//left,top,right,bottom
                }
            } else {
                itemTextView.setCompoundDrawables(null, null, null, null);
            }
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) line.getLayoutParams();
            // Dividers are inset by lineMargin on both sides only for centered rows.
            if (gravity == Gravity.CENTER) {
                params.leftMargin = lineMargin;
                params.rightMargin = lineMargin;
            } else {
                params.leftMargin = 0;
                params.rightMargin = 0;
            }
            line.setLayoutParams(params);
            // The divider is hidden under the last row.
            line.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
            itemTextView.setGravity(gravity | Gravity.CENTER_VERTICAL);
            itemview.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (singleChoice) {
                        for (int i = 0; i < checked.length; i++) {
                            // The tapped row toggles, or stays checked when keepSelected is set,
                            // and all other rows clear. Example: without keepSelected, tapping the
                            // already checked row 2 unchecks it, yet selectedPosition still
                            // becomes 2 and the listener gets 2.
                            checked[i] = i == position ? (keepSelected ? true : !checked[i]) : false;
                        }
                        notifyDataSetChanged();
                        selectedPosition = position;
                        // Dismiss is called before the callback, so the listener runs with the
                        // dialog already closing.
                        dismiss();
                        if (selectListener != null) {
                            selectListener.onSingleSelect(SelectListMenu.this, position);
                        }
                    } else {
                        checked[position] = !checked[position];
                        notifyDataSetChanged();
                        // Rebuilds selectedPositions from checked, in ascending row order.
                        List<Integer> selectedList = new ArrayList<Integer>();
                        for (int i = 0; i < checked.length; i++) {
                            if (checked[i]) {
                                selectedList.add(i);
                            }
                        }
                        Integer[] tempArray = selectedList.toArray(new Integer[selectedList.size()]);
                        selectedPositions = new int[tempArray.length];
                        for (int i = 0; i < selectedPositions.length; i++) {
                            selectedPositions[i] = tempArray[i];
                        }
                        // With keepSelected, unchecking the last checked row is undone.
                        // setSelectedPositions re-checks it and, when callbackEnabled, calls the
                        // listener with changed 0. The call below then reports again with changed
                        // set to the row. Example: only row 3 checked, tap row 3: both calls
                        // report {3}.
                        if (keepSelected && selectedPositions.length == 0) {
                            setSelectedPositions(new int[]{position});
                        }
                        if (multiSelectListener != null) {
                            multiSelectListener.onMultiSelect(SelectListMenu.this, selectedPositions, position);
                        }
                    }
                }
            });
            return itemview;
        }

    }

}
