/*
 * A picker panel of linked scroll wheels built from two JSON objects: raw data describing the
 * title, tip and wheel columns, and sort data giving row order, default rows and nested branches.
 * updatePickerView parses both on a background thread into adapters keyed by parent key plus row
 * id. updatePickerViewUI then builds one inflated wheel per column on the UI thread, each starting
 * from the branch of the wheel before it. Turning a wheel swaps the adapters of all later wheels
 * to match the new branch. Confirm reports the chosen row id per column; cancel and every failure
 * path report a cancel. The JSON must be set, and the child views found in onFinishInflate, before
 * updatePickerView.
 */
package ctrip.android.basebusiness.ui.wheel;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ctrip.android.basebusiness.ui.wheel.WheelModelManager.WheelDataModel;
import ctrip.android.basebusiness.ui.wheel.WheelModelManager.WheelItemModel;
import ctrip.android.basebusiness.ui.wheel.WheelModelManager.WheelRowModel;
import ctrip.android.basebusiness.ui.wheel.WheelModelManager.WheelTextModel;
import ctrip.android.basebusinessui.R;
import ctrip.foundation.util.LogUtil;
import ctrip.android.http.ThreadUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CombWheelPickerView extends LinearLayout implements View.OnClickListener {

    private TextView mPickerTitle;
    private TextView mPickerTips;

    private LinearLayout mPickerContent;

    private JSONObject mRawDataJSON;
    private JSONObject mSortDataJSON;
    private OnWheelPickerCallback mOnWheelPickerCallback;
    private WheelDataModel mWheelDataModel;
    /**
     * Adapters keyed by getMarkKey of a parent key and the row id chosen in the previous wheel;
     * the first wheel's key is getMarkKey(FIRST_KEY, "").
     */
    private HashMap<String, WheelDataAdapter> mWheelAdapterMap = new HashMap<>();
    /**
     * Wheels in column order; each wheel's position here equals the tag it is given.
     */
    private List<WheelPickerView> mPickerViewList = new ArrayList<>();

    public CombWheelPickerView(final Context context) {
        super(context);
    }

    public CombWheelPickerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public CombWheelPickerView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CombWheelPickerView(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * A color string that fails to parse leaves the current color, and a font size of 0 or less
     * keeps the current size.
     */
    private void bindTextModelToView(final TextView textView, final WheelTextModel wheelTextModel) {
        if (textView != null && wheelTextModel != null) {
            textView.setText(wheelTextModel.text);
            try {
                textView.setTextColor(Color.parseColor(wheelTextModel.textColor));
            } catch (Throwable ignored) {
                ignored.printStackTrace();
            }
            if (wheelTextModel.fontSize > 0) {
                textView.setTextSize(wheelTextModel.fontSize);
            }
        }
    }

    /**
     * The cancel is posted to the UI thread because this is also called from the background
     * parsing thread.
     */
    private void callbackFail() {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mOnWheelPickerCallback != null) {
                    mOnWheelPickerCallback.onWheelPickerCancel();
                }
            }
        });
    }

    private void updatePickerViewUI() {
        // 界面更新回主线程操作
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 【Title Bind】
                    bindTextModelToView(mPickerTitle, mWheelDataModel.title);
                    // 【Tips Bind】
                    bindTextModelToView(mPickerTips, mWheelDataModel.tip);
                    // 【Wheel Views Bind】
                    // 靠前的是否需要展开第一个联动项 - 根据 title 确定
                    boolean expandFirstComb = false;
                    // Each column gets width 0 and a weight from flex (1 when flex is 0 or less),
                    // so columns share the row in proportion; for example, flex 2 and 1 give two
                    // thirds and one third.
                    for (int i = 0; i < mWheelDataModel.comps.size(); i ++) {
                        View pickerItemView = View.inflate(getContext(), R.layout.common_wheel_single_view, null);
                        WheelPickerView pickerView = (WheelPickerView) pickerItemView.findViewById(R.id.picker_wheel);
                        TextView pickerTitle = (TextView) pickerItemView.findViewById(R.id.picker_item_title);
                        WheelItemModel itemModel = mWheelDataModel.comps.get(i);
                        // Whether titles are shown is decided by the first column alone and
                        // applies to every column.
                        if (i == 0) {
                            expandFirstComb = itemModel.title == null || TextUtils.isEmpty(itemModel.title.text);
                        }
                        // 如果第一个联动项没有标题，则所有联动项都隐藏标题
                        if (expandFirstComb) {
                            pickerTitle.setVisibility(View.GONE);
                        } else {
                            pickerTitle.setVisibility(View.VISIBLE);
                            bindTextModelToView(pickerTitle, itemModel.title);
                        }
                        LayoutParams layoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
                        layoutParams.gravity = Gravity.CENTER;
                        layoutParams.weight = itemModel.flex > 0 ? itemModel.flex : 1f;
                        pickerItemView.setLayoutParams(layoutParams);
                        // 为了回调方便设置 Tag（Count从0开始）
                        mPickerViewList.add(pickerView);
                        mPickerContent.addView(pickerItemView);
                        pickerView.setTag(i);
                        pickerView.setWrapSelectorWheel(false);
                        // On a change, every later wheel is visited in order. The key from the
                        // previous wheel's parent key and selected row id picks that wheel's
                        // branch adapter. If the adapter differs from the current one, it is set
                        // and its default row selected. Its row id and parent key then feed the
                        // next wheel. Example: a new row in wheel 0 resets wheels 1 and 2 to the
                        // defaults of the new branch.
                        pickerView.setOnItemSelectedListener(new WheelPickerView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(WheelPickerView wheelPickerView, int position) {
                                int index = (int) wheelPickerView.getTag();
                                WheelDataAdapter adapter = (WheelDataAdapter) wheelPickerView.getAdapter();
                                WheelRowModel rowModel = adapter.getItem(position);
                                String rowID = rowModel.rid;
                                String parentKey = adapter.parentKey;
                                // 修改value匹配下一个
                                for (int indexView = index + 1; indexView < mPickerViewList.size(); indexView ++) {
                                    WheelPickerView needChangeWheel = mPickerViewList.get(indexView);
                                    WheelDataAdapter originAdapter = (WheelDataAdapter) needChangeWheel.getAdapter();
                                    String markKey = WheelModelManager.getMarkKey(parentKey, rowID);
                                    WheelDataAdapter mapAdapter = mWheelAdapterMap.get(markKey);
                                    // When no adapter exists for the key, or it is already shown,
                                    // the wheel keeps its adapter and row, and those drive the
                                    // next wheel.
                                    if (mapAdapter != null && mapAdapter != originAdapter) {
                                        // 重新 set 数据
                                        needChangeWheel.setAdapter(mapAdapter);
                                        needChangeWheel.setCurrentItem(mapAdapter.selectedIndex);
                                        // 重新设定
                                        rowID = mapAdapter.getItem(needChangeWheel.getCurrentItem()).rid;
                                        parentKey = mapAdapter.parentKey;
                                    }  else {
                                        rowID = originAdapter.getItem(needChangeWheel.getCurrentItem()).rid;
                                        parentKey = originAdapter.parentKey;
                                    }
                                }
                            }
                        });
                        WheelDataAdapter wheelDataAdapter = null;
                        // 如果是第一个
                        if (i == 0) {
                            // The first column always reads the root branch.
                            wheelDataAdapter = mWheelAdapterMap.get(WheelModelManager.getMarkKey(WheelModelManager.FIRST_KEY, ""));
                        } else {
                            // 找前面的显示ID拿
                            WheelPickerView previousPickerView = mPickerViewList.get(i - 1);
                            WheelDataAdapter previousAdapter = (WheelDataAdapter) previousPickerView.getAdapter();
                            String parentKey = previousAdapter.parentKey;
                            // Each later wheel starts from the branch of the previous wheel's
                            // currently displayed row.
                            String currentRowId = previousAdapter.getItem(previousPickerView.getCurrentItem()).rid;
                            // If no branch is stored for this key, the adapter is null; the next
                            // lines then throw, and the catch below reports a cancel.
                            wheelDataAdapter = mWheelAdapterMap.get(WheelModelManager.getMarkKey(parentKey, currentRowId));
                        }
                        pickerView.setAdapter(wheelDataAdapter);
                        pickerView.setCurrentItem(wheelDataAdapter.selectedIndex);
                    }
                    // Logs a metric with type 2 after all wheels are built.
                    HashMap<String, String> metricsMap = new HashMap<>();
                    metricsMap.put("type", "2");
                    LogUtil.logMetrics("100602", 0, metricsMap);
                } catch (Throwable e) {
                    e.printStackTrace();
                    callbackFail();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.picker_cancel_btn) {
            if (mOnWheelPickerCallback != null) {
                mOnWheelPickerCallback.onWheelPickerCancel();
            }
        } else if (id == R.id.picker_confirm_btn) {
            // 整理结果
            if (mOnWheelPickerCallback != null) {
                // With no wheels, the success callback receives null.
                if (mPickerViewList == null || mPickerViewList.isEmpty()) {
                    mOnWheelPickerCallback.onWheelPickerSuccess(null);
                } else {
                    HashMap<String, String> dataModelMap = new HashMap<>();
                    for (int i = 0; i < mPickerViewList.size(); i ++) {
                        int currentIndex = mPickerViewList.get(i).getCurrentItem();
                        WheelAdapter adapter = mPickerViewList.get(i).getAdapter();
                        if (adapter != null) {
                            WheelRowModel rowModel = ((WheelDataAdapter)adapter).getItem(currentIndex);
                            if (rowModel != null) {
                                // Keys are the row's column index as text and values are the
                                // selected row ids; for example, {"0":"r1","1":"r7"}.
                                dataModelMap.put(String.valueOf(rowModel.combIndex), rowModel.rid);
                            }
                        }
                    }
                    mOnWheelPickerCallback.onWheelPickerSuccess(dataModelMap);
                }
            }
        }
    }

    /**
     * The inflated content must contain these ids: the title, tips and content views are cached,
     * and both buttons route to onClick.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mPickerTitle = (TextView) findViewById(R.id.picker_view_title);
        mPickerTips = (TextView) findViewById(R.id.picker_tips_text);
        mPickerContent = (LinearLayout) findViewById(R.id.picker_content);
        findViewById(R.id.picker_cancel_btn).setOnClickListener(this);
        findViewById(R.id.picker_confirm_btn).setOnClickListener(this);
    }

    // ===========  Outer Methods =================
    public void setOnWheelPickerCallback(OnWheelPickerCallback onWheelPickerCallback) {
        this.mOnWheelPickerCallback = onWheelPickerCallback;
    }

    /**
     * Only stores the JSON; nothing is parsed until updatePickerView runs.
     */
    public void setWheelDataJSON(JSONObject dataJSON, JSONObject sortJSON) {
        this.mRawDataJSON = dataJSON;
        this.mSortDataJSON = sortJSON;
    }

    /**
     * Old wheel views are removed on the calling thread before the background parse starts.
     */
    public void updatePickerView() {
        if (mPickerContent != null) {
            mPickerContent.removeAllViews();
        }
        new Thread(){
            @Override
            public void run() {
                try {
                    // 数据结构变动，先清空之前的数据
                    mPickerViewList.clear();
                    mWheelAdapterMap.clear();
                    if (mRawDataJSON == null) {
                        callbackFail();
                        return;
                    }
                    mWheelDataModel = WheelModelManager.parseWheelData(mRawDataJSON.toString());
                    // 【数据解析 - 获取有序的数据】
                    if (mWheelDataModel == null) {
                        callbackFail();
                        return;
                    }
                    // Rows ordered per branch; an empty result or no columns ends the update with
                    // a cancel.
                    HashMap<String, List<WheelRowModel>> sortWheelRowData = WheelModelManager.getSortWheelRowData(mWheelDataModel, mSortDataJSON);
                    if (sortWheelRowData == null
                            || sortWheelRowData.isEmpty()
                            || mWheelDataModel.comps == null
                            || mWheelDataModel.comps.isEmpty()) {
                        callbackFail();
                        return;
                    }
                    // 将 model 数据 put 到 adapter mapping
                    for (Map.Entry<String, List<WheelRowModel>> entry : sortWheelRowData.entrySet()) {
                        List<WheelRowModel> sortedRowList = entry.getValue();
                        WheelDataAdapter adapter = new WheelDataAdapter(sortedRowList);
                        int selectedIndex = 0;
                        String the_showId = null;
                        // 寻找匹配 showId 的真正显示索引 & ShowID
                        if (sortedRowList != null && !sortedRowList.isEmpty()) {
                            the_showId = sortedRowList.get(0).the_showId;
                            if (!TextUtils.isEmpty(the_showId)) {
                                for (int i = 0; i < sortedRowList.size(); i ++) {
                                    if (sortedRowList.get(i) != null && the_showId.equals(sortedRowList.get(i).rid)) {
                                        selectedIndex = i;
                                        break;
                                    }
                                }
                            }
                        }
                        adapter.parentKey = entry.getKey();
                        adapter.showId = the_showId;
                        adapter.selectedIndex = selectedIndex;
                        mWheelAdapterMap.put(entry.getKey(), adapter);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    callbackFail();
                    return;
                }
                // The UI build runs only after parsing succeeds, because every failure path above
                // returns first.
                updatePickerViewUI();
            }
        }.start();
    }

    /**
     * Adapter over one branch's sorted rows, holding that branch's parent key, default show id and
     * default index set during parsing.
     */
    private static class WheelDataAdapter implements WheelAdapter{

        // Wheel Item 的父辈 key
        String parentKey;

        // 获取父辈 Key 字符串中需要展示的 value
        String showId;

        // 默认选中下标
        int selectedIndex = 0;

        public WheelDataAdapter(List<WheelRowModel> rows) {
            this.rows = rows;
        }

        List<WheelRowModel> rows;

        @Override
        public WheelRowModel getItem(int index) {return rows.get(index);}

        @Override
        public int getItemsCount() {return rows.size();}

        @Override
        public int indexOf(Object o) {return rows.indexOf(o);}
    }
}
