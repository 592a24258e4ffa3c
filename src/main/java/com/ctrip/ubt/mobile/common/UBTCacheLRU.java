/*
 * Bounded cache built on LinkedHashMap's eviction hook.
 */
package com.ctrip.ubt.mobile.common;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Map in access order that drops its least recently used entry once it holds more than maxSize.
 */
public class UBTCacheLRU<K, V> extends LinkedHashMap<K, V> {

    private static final long serialVersionUID = 1L;

    private final int maxSize;

    public UBTCacheLRU(int initialCapacity, int maxSize) {
        // Passing true selects access order, so get() moves a key to the end and the eldest entry
        // is the least recently used.
        super(initialCapacity, 0.75f, true);
        this.maxSize = maxSize;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        // Checked after each put: with maxSize 2, adding a third key evicts the entry untouched
        // longest.
        return size() > maxSize;
    }
}
