package com.obrevio.tools;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;

import com.obrevio.tinyscanfree.MyApplication;

import java.util.ArrayList;

/**
 * Decodes and scales page images: sampled thumbnails, the size to decode a page at for the
 * screen, and the resizes used before a page is processed.
 */
public class BitmapTools {

	/**
	 * Decodes the file sampled down to about width x height; null if it cannot be decoded.
	 */
	public static Bitmap getPhoto2(String path, int width, int height) {
		BitmapFactory.Options options = getBounds();
		BitmapFactory.decodeFile(path, options);
		return BitmapFactory.decodeFile(path, getSampled(options, width, height));
	}

	/**
	 * The 300x400 thumbnail of a page from the memory cache, where it is kept under the page's
	 * path; on a miss it is decoded and cached.
	 */
	public static BitmapDrawable getThumbnail(Context context, String path) {
		MyApplication mapp = MyApplication.getApplication(context);
		BitmapDrawable bitmap = mapp.getBitmapFromMemCache(path);
		if (bitmap == null) {
			Bitmap mbit = getPhoto2(path, 300, 400);
			if (Utils.hasHoneycomb()) {
				bitmap = new BitmapDrawable(context.getResources(), mbit);
			} else {
				bitmap = new RecyclingBitmapDrawable(context.getResources(), mbit);
			}
			mapp.addBitmapToMemoryCache(path, bitmap);
		}
		return bitmap;
	}

	/**
	 * Returns [width, height] of the screen, turned to the page's orientation, for decoding the
	 * page at screen size. For example, a 4000x3000 page on a 1080x1920 screen gives [1920, 1080].
	 */
	public static ArrayList<Integer> getSize(String path) {
		BitmapFactory.Options options = getBounds();
		BitmapFactory.decodeFile(path, options);
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		int width = Math.min(dm.widthPixels, dm.heightPixels);
		int height = Math.max(dm.widthPixels, dm.heightPixels);
		ArrayList<Integer> size = new ArrayList<Integer>();
		if (options.outWidth > options.outHeight) {
			size.add(height);
			size.add(width);
		}else {
			size.add(width);
			size.add(height);
		}
		return size;
	}

	/**
	 * Shrinks the bitmap, keeping its aspect, to fit a width x height box laid the same way as
	 * the bitmap (the long side of the box along the long side of the bitmap), since landscape
	 * pages are only turned upright afterwards. A bitmap that already fits is returned as it is.
	 * For example, 4000x3000 into 1080x1440 gives 1440x1080.
	 */
	public static Bitmap resizeImage2(Bitmap bitmap, int width, int height) {
		int longSide = Math.max(width, height);
		int shortSide = Math.min(width, height);
		float scale;
		if (bitmap.getWidth() > bitmap.getHeight()) {
			scale = Math.min((float) longSide / bitmap.getWidth(), (float) shortSide / bitmap.getHeight());
		}else {
			scale = Math.min((float) shortSide / bitmap.getWidth(), (float) longSide / bitmap.getHeight());
		}
		if (scale >= 1) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
	}

	/**
	 * Scales the bitmap to 320 px wide, keeping its aspect; corner detection works at that width.
	 */
	public static Bitmap resizeImage(Bitmap bitmap) {
		int height = Math.round(bitmap.getHeight() * 320f / bitmap.getWidth());
		return Bitmap.createScaledBitmap(bitmap, 320, height, true);
	}

	/**
	 * Decodes a drawable resource sampled down to about reqWidth x reqHeight.
	 */
	public static Bitmap decodeBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = getBounds();
		BitmapFactory.decodeResource(res, resId, options);
		return BitmapFactory.decodeResource(res, resId, getSampled(options, reqWidth, reqHeight));
	}

	/**
	 * Options for a first pass that reads only the image's size.
	 */
	private static BitmapFactory.Options getBounds() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		return options;
	}

	/**
	 * Turns first-pass options into options that decode the pixels sampled to about the size.
	 */
	private static BitmapFactory.Options getSampled(BitmapFactory.Options options, int width, int height) {
		options.inSampleSize = MyApplication.calculateInSampleSize(options, width, height);
		options.inJustDecodeBounds = false;
		return options;
	}
}
