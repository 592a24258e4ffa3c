/*
 * Holds a named group of items with a count, a checked flag, an index and a type. Groups sort by
 * index. The nested types carry each item's key and display details, and a request-style set of
 * selected keys with related values.
 */
package com.selvetix.htkjtrip.model.dto;

import android.support.annotation.NonNull;

import java.util.List;

public class CarBean implements Comparable<CarBean> {
    public String name;
    public int count;
    public List<ItemBean> items;
    public boolean checked;
    public int index;
    public int type;

    @Override
    public int compareTo(@NonNull CarBean o) {
        // Returns 1 only when this index is strictly greater. For example, 3 against 5 gives -1, 5
        // against 3 gives 1, and 4 against 4 also gives -1, so it never returns 0.
        return index > o.index ? 1 : -1;
    }

    public static class ItemBean {
        public String key;
        /**
         * Pairs an item's key with its display details.
         */
        public ItemInfoBean itemInfoBean;
    }

    public static class ItemInfoBean {
        public String url;
        public String name;
        public String detail;
        public String score;
        public String rate;
        public int origin;
        public double price;
        public double serPrice;
        public String discount;
        public boolean isSelect;
        public boolean checked;
    }

    /**
     * Field names keep their capitalization as declared; keys holds the chosen item keys.
     */
    public static class SelectedCarBean {
        public String Site;
        public String GE;
        public String CorpPayType;
        public List<String> keys;
        public String MapType;
        public String cacheVersion;
        public String language;
        public String token;
        public String pu;
        public String OrderNumber;
    }
}
