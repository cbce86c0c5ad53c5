/*
 * Process-wide holder, created lazily by getApp, that carries a saved bitmap, raw photo bytes, a
 * path, a source flag and photo and camera dimensions. Values are set by one part of the app and
 * read by another. Only getApp is synchronized; the getters and setters are plain field accesses.
 */
package com.obrevio.tools;

import android.graphics.Bitmap;

public class MyApp {
	/**
	 * The field is public, so code can also assign it directly instead of going through getApp.
	 */
	public static MyApp mApp;

	/** Returns the shared MyApp instance, creating it on first use */
	public static synchronized MyApp getApp() {
		if (mApp == null) {
			mApp = new MyApp();
		}
		return mApp;
	}

	public Bitmap getSavebitmap() {
		return savebitmap;
	}

	public void setSavebitmap(Bitmap savebitmap) {
		this.savebitmap = savebitmap;
	}

	public void clear() {
		// The bitmap is recycled only if it is not already recycled. Any other reference to the
		// same bitmap becomes unusable for drawing afterwards.
		if (savebitmap != null && !savebitmap.isRecycled()) {
			savebitmap.recycle();
		}
		savebitmap = null;
	}

	public void clearData() {
		if (savebitmap != null && !savebitmap.isRecycled()) {
			savebitmap.recycle();
		}
		savebitmap = null;
		// Unlike clear, this also drops the photo bytes. The path, source flag and dimensions keep
		// their values.
		photodata = null;
	}

	private Bitmap savebitmap;
	/**
	 * Defaults to true until setPhotofrom is called.
	 */
	private boolean photofrom = true;
	private String photopath = null;
	private byte[] photodata = null;

	public boolean isPhotofrom() {
		return photofrom;
	}

	public void setPhotofrom(boolean photofrom) {
		this.photofrom = photofrom;

	}

	public String getPhotopath() {
		return photopath;
	}

	public void setPhotopath(String photopath) {
		this.photopath = photopath;
	}

	public byte[] getPhotodata() {
		return photodata;
	}

	public void setPhotodata(byte[] photodata) {
		this.photodata = photodata;
	}

	private int photowidth;
	private int photoheight;
	private int cameraheight;
	private int camerawidth;
	public int getPhotowidth() {
		return photowidth;
	}

	public void setPhotowidth(int photowidth) {
		this.photowidth = photowidth;
	}

	public int getPhotoheight() {
		return photoheight;
	}

	public void setPhotoheight(int photoheight) {
		this.photoheight = photoheight;
	}

	public int getCameraheight() {
		return cameraheight;
	}

	public void setCameraheight(int cameraheight) {
		this.cameraheight = cameraheight;
	}

	public int getCamerawidth() {
		return camerawidth;
	}

	public void setCamerawidth(int camerawidth) {
		this.camerawidth = camerawidth;
	}


}
