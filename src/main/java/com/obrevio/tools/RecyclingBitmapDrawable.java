package com.obrevio.tools;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A BitmapDrawable that counts how many memory-cache entries hold it. Below Honeycomb bitmap
 * pixels live outside the Java heap, so once no cache entry holds it and no view draws it
 * (it has no callback), its bitmap is recycled at once.
 */
public class RecyclingBitmapDrawable extends BitmapDrawable {
	private int cacheRefCount = 0;

	public RecyclingBitmapDrawable(Resources res, Bitmap bitmap) {
		super(res, bitmap);
	}

	/**
	 * Called with true when the drawable goes into the memory cache and with false when it
	 * leaves it.
	 */
	public synchronized void setIsCached(boolean isCached) {
		if (isCached) {
			cacheRefCount++;
		}else {
			cacheRefCount--;
		}
		Bitmap bitmap = getBitmap();
		if (cacheRefCount <= 0 && getCallback() == null && bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
}
