/*
 * A lazily created singleton cache of brightness-scaled copies of bitmaps, keyed by the source
 * bitmap's hashCode. getGaryBitmap returns a new BitmapDrawable over the cached copy, making the
 * copy on first request. recycleImageCache, also reached through the static clean, recycles every
 * cached bitmap and drops the singleton, so the next getInstance starts with an empty pool.
 */
package ctrip.android.basebusiness.ui.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

public class GreyBitmapPool {

    /**
     * Keys are source-bitmap hash codes and values are the derived bitmaps, which this pool owns
     * and recycles.
     */
    private SparseArray<Bitmap> mBitmapCache = new SparseArray<Bitmap>();

    /**
     * Set to null by recycleImageCache, so getInstance recreates the pool after a clean.
     */
    private static GreyBitmapPool sInstance;

    private GreyBitmapPool() {
    }

    public static void clean() {
    	// Does nothing if getInstance was never called or clean already ran, because recycleImageCache
    	// sets sInstance to null.
    	if (sInstance != null) {
    		sInstance.recycleImageCache();
    	}
    }
    
    /**
     * The cache key ignores isHighLight, so whichever brightness is requested first for a bitmap
     * is the one returned on every later call until the cache is cleared.
     */
    private Drawable createGrayBitmap(int hashcode, Bitmap bmpOriginal, boolean isHighLight) {
        int width, height;
        width = bmpOriginal.getWidth();
        height = bmpOriginal.getHeight();
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        // 设置亮度  
        float sat = isHighLight ? 2.5f : 0.8f;
        // Scales R, G and B but keeps alpha: a channel of 200 becomes 160 at 0.8, and 500 at 2.5,
        // which the colour matrix clamps to 255.
        cm.setScale(sat, sat, sat, 1);

        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        if (width > 0 && height > 0) {
        	Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        	Canvas c = new Canvas(bmpGrayscale);
        	c.drawBitmap(bmpOriginal, 0, 0, paint);
        	mBitmapCache.put(hashcode, bmpGrayscale);
        	return new BitmapDrawable(bmpGrayscale);
        }else {
			// 有些bitmap宽高是0的，不需要作变灰处理
			mBitmapCache.put(hashcode, bmpOriginal);
        	return new BitmapDrawable(bmpOriginal);  
		}
    }

    public static GreyBitmapPool getInstance() {
        if(sInstance == null) {
            sInstance = new GreyBitmapPool();
        }
        return sInstance;
    }

    /**
     * Each call returns a new BitmapDrawable, but all of them share the single cached bitmap for
     * that key.
     */
    public Drawable getGaryBitmap(Bitmap bitmap, boolean isHighLight) {
    	int hashcode = bitmap.hashCode();
        if (mBitmapCache.get(hashcode) == null) {
            return createGrayBitmap(hashcode, bitmap, isHighLight);
        } else {
            return new BitmapDrawable(mBitmapCache.get(hashcode));
        }
    }
    
    /**
	 * 回收缓存的变灰的bitmap
	 */
	public void recycleImageCache() {
		// Recycles every bitmap still alive, then clears the map and drops the singleton so no
		// caller can get a drawable over a recycled bitmap from this pool.
		for (int i = 0; i < mBitmapCache.size(); i++) {
			Bitmap cache = mBitmapCache.valueAt(i);
			if (cache != null && !cache.isRecycled()) {
				cache.recycle();
			}
		}
		mBitmapCache.clear();
		sInstance = null;
	}

}
