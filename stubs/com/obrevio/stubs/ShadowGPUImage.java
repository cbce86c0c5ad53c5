// A stand-in for GPUImage's GPU renderer under Robolectric, which has no OpenGL ES 2: there new GPUImage(context)
// throws and rendering fails in EGL. The app's filters and groups are still built for real and handed to
// setFilter; only the drawing is left out, and the "filtered" bitmap is a same-sized copy of the input.
package com.obrevio.stubs;

import android.content.Context;
import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

@Implements(GPUImage.class)
public class ShadowGPUImage {
	private GPUImageFilter filter;

	@Implementation
	protected void __constructor__(Context context) {
	}

	@Implementation
	protected void setFilter(GPUImageFilter filter) {
		this.filter = filter;
	}

	@Implementation
	protected Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
		return bitmap.copy(bitmap.getConfig(), true);
	}
}
