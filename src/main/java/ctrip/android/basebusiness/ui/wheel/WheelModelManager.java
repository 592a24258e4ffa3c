/*
 * Parses wheel picker JSON into models and orders rows into per-branch lists for linked wheels.
 * parseWheelData maps the raw text to a WheelDataModel with fastjson and sorts its columns by
 * compIndex. getSortWheelRowData then turns each column's row map into a list and walks the sort
 * JSON recursively, producing a map from branch key to ordered rows. Branch keys chain through
 * getMarkKey, starting from FIRST_KEY with an empty row id, so each key holds the path of row ids
 * leading to it.
 */
package ctrip.android.basebusiness.ui.wheel;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import ctrip.foundation.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WheelModelManager {

    public static String FIRST_KEY = ">>tHERootKey";
    public static String SPACE_KEY = "<|kEy|>";

    /**
     * Joins the two values with SPACE_KEY between them; for example, getMarkKey("K", "r1") gives
     * "K" + SPACE_KEY + "r1".
     */
    public static String getMarkKey (String valueThis, String parentValue) {
        return valueThis + SPACE_KEY + parentValue;
    }

    public static class WheelDataModel implements Serializable {
        public WheelTextModel title;
        public WheelTextModel tip;
        public List<WheelItemModel> comps;

        public WheelDataModel() {
        }
    }

    public static class WheelItemModel implements Serializable, Comparable<WheelItemModel> {
        /**
         * Rows keyed by row id; getSortWheelRowData copies each key into the row's rid.
         */
        public HashMap<String, WheelRowModel> rows;
        public int compIndex;
        public WheelTextModel title;
        public int flex;

        public WheelItemModel() {
        }

        @Override
        public int compareTo(WheelItemModel compareObj) {
            // Columns compare by compIndex, which parseWheelData uses to order comps.
            return Integer.valueOf(this.compIndex).compareTo(Integer.valueOf(compareObj.compIndex));
        }
    }

    public static class WheelTextModel implements Serializable {
        public String text;
        public String textColor;
        public int fontSize;
    }

    public static class WheelRowModel implements Serializable, Cloneable{
        public String rid;
        public String text;
        // 分量索引（第几个滚轮）
        public int combIndex;
        // 该层默认显示的 rid，仅设置在首行
        public String the_showId;

        @Override
        protected Object clone() {
            Object obj = this;
            try {
                obj = super.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return obj;
        }

        @Override
        public boolean equals(Object o) {
            if (o != null && o instanceof WheelRowModel) {
                WheelRowModel rowModel = (WheelRowModel) o;
                return rid != null && (StringUtil.equals(rid, rowModel.rid) && combIndex == rowModel.combIndex);
            }
            return false;
        }

        public String getPickerViewText() {
            return text;
        }
    }

    /**
     * Returns null when comps is missing or empty. Rows are grouped by each column's position in
     * comps, and their rid and combIndex are written into the parsed row objects before ordering
     * starts.
     */
    public static HashMap<String,List<WheelRowModel>> getSortWheelRowData(WheelDataModel dataModel, JSONObject sortDataJSON) {
        if (dataModel == null || dataModel.comps == null || dataModel.comps.isEmpty()) {
            return null;
        }
        HashMap<Integer, List<WheelRowModel>> dataMap = new HashMap<>();
        List<WheelItemModel> itemModels = dataModel.comps;
        for (int i = 0; i < itemModels.size(); i ++) {
            WheelItemModel itemModel = itemModels.get(i);
            if (itemModel != null) {
                List<WheelRowModel> rowModels = new ArrayList<>();
                for (Map.Entry<String, WheelRowModel> rowModelEntry : itemModel.rows.entrySet()) {
                    WheelRowModel oneRow = rowModelEntry.getValue();
                    oneRow.combIndex = itemModel.compIndex;
                    oneRow.rid = rowModelEntry.getKey();
                    rowModels.add(oneRow);
                }
                dataMap.put(i, rowModels);
            }
        }
        // 嵌套数据寻找
        HashMap<String, List<WheelRowModel>> sortedWheelRowMap = new HashMap<>();
        parseSortModelData(getMarkKey(FIRST_KEY, ""), sortDataJSON, 0, dataMap, sortedWheelRowMap);
        return sortedWheelRowMap;
    }

    /**
     * 遍历解析数据
     */
    private static void parseSortModelData(String parentKey, JSONObject currentJSONData, int index,
                                           HashMap<Integer, List<WheelRowModel>> originData,
                                           HashMap<String, List<WheelRowModel>> outData) {
        // Fills the list under parentKey with the rows of column index. These are the rows named
        // in rids, in that order with unknown ids skipped, or all rows in map order when rids is
        // absent or empty. Each row is cloned, so one row can carry a different show id in each
        // branch. Recursion stops once index passes the last column.
        List<WheelRowModel> originModelList = originData.get(index);
        if (originModelList != null) {
            List<WheelRowModel> unsortedRowList = new ArrayList<>();
            try {
                boolean needContinue = false;
                // 本地排序
                if (currentJSONData != null && !currentJSONData.isNull("rids")) {
                    JSONArray ridsArray = currentJSONData.getJSONArray("rids");
                    if (ridsArray != null && ridsArray.length() > 0) {
                        needContinue = true;
                        for (int i = 0; i < ridsArray.length(); i ++ ) {
                            String arrayID = ridsArray.getString(i);
                            for (WheelRowModel originRowModel : originModelList) {
                                if (arrayID.equals(originRowModel.rid)) {
                                    unsortedRowList.add((WheelRowModel) originRowModel.clone());
                                    break;
                                }
                            }
                        }
                    }
                }
                if (!needContinue) {
                    for (WheelRowModel originRowModel : originModelList) {
                        unsortedRowList.add((WheelRowModel) originRowModel.clone());
                    }
                }
                // 给 model 设定showID
                for (int i = 0; i < unsortedRowList.size(); i ++) {
                    WheelRowModel rowModel = unsortedRowList.get(i);
                    // Only the first row carries the_showId: the JSON showId, or its own rid when
                    // that is absent or empty. Example: rids ["b","a"] with showId "a" give b, a,
                    // with "a" stored on b.
                    if (i == 0 && currentJSONData != null && !currentJSONData.isNull("showId")) {
                        rowModel.the_showId = String.valueOf(currentJSONData.get("showId"));
                    }
                    if (i == 0 && TextUtils.isEmpty(rowModel.the_showId)) {
                        rowModel.the_showId = rowModel.rid;
                    }
                    List<WheelRowModel> newArr = outData.get(parentKey);
                    if (newArr == null) {
                        newArr = new ArrayList<>();
                        outData.put(parentKey, newArr);
                    }
                    newArr.add(rowModel);
                    String markKey = getMarkKey(parentKey, rowModel.rid);
                    JSONObject childObj = null;
                    // For every row, the next column is handled under getMarkKey(parentKey, rid)
                    // using sub[rid]. When that entry is missing, childObj stays null, so the next
                    // column lists all its rows.
                    if (currentJSONData != null && !currentJSONData.isNull("sub")) {
                        JSONObject subObj = currentJSONData.getJSONObject("sub");
                        Iterator<String> iterator = subObj.keys();
                        while (iterator.hasNext()) {
                            String keyStr = iterator.next();
                            if (rowModel.rid.equals(keyStr)) {
                                childObj = subObj.getJSONObject(keyStr);
                                break;
                            }
                        }
                    }
                    parseSortModelData(markKey, childObj, index + 1, originData, outData);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * model data
     */
    public static WheelDataModel parseWheelData(String rawData) {
        WheelDataModel result;
        if (TextUtils.isEmpty(rawData)) {
            result = null;
        }else {
            try {
                result = JSON.parseObject(rawData, new TypeReference<WheelDataModel>() {});
            } catch (Throwable e) {
                e.printStackTrace();
                result = null;
            }
            if (result != null && result.comps != null && !result.comps.isEmpty()) {
                Collections.sort(result.comps);
            }
        }
        return result;
    }

}
