/*
 * Keeps one lazily created LruCache for the whole process. Callers reach it through getInstance
 * and store or fetch bitmaps by path.
 */
package net.quanotec.app.yodoosaas.util;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * Process-wide memory cache of decoded bitmaps keyed by path, sized to an eighth of the heap.
 */
public class BitmapCache {

    private static BitmapCache instance;
    private LruCache<String, Bitmap> cache;

    private BitmapCache() {
        // The budget is in kilobytes: a 256 MB heap gives 32,768 KB. sizeOf must use the same
        // unit.
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        cache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Bitmap size in KB: a 1080 × 1920 ARGB_8888 bitmap has 4,320-byte rows, so it
                // counts as 8,100 KB.
                return value.getRowBytes() * value.getHeight() / 1024;
            }
        };
    }

    /**
     * Synchronized, so two threads cannot each create an instance.
     */
    public static synchronized BitmapCache getInstance() {
        if (instance == null) {
            instance = new BitmapCache();
        }
        return instance;
    }

    public Bitmap get(String key) {
        // A null key gives null, because LruCache rejects null keys.
        return key == null ? null : cache.get(key);
    }

    public void put(String key, Bitmap bitmap) {
        // Null keys and bitmaps are ignored, because LruCache throws on them.
        if (key != null && bitmap != null) {
            cache.put(key, bitmap);
        }
    }
}
