/*
 * Checks that the fast document path decodes a photo from a Uri at reduced size and gives null for
 * a file that does not exist.
 */
package jp.co.cyberagent.android.gpuimage.extension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.obrevio.tools.LibImgFunTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class GPUImageWrapperTest {
	// A photo handed over by Uri is decoded sampled down towards 1024 px; an unreadable Uri gives null.
	@Test
	public void uriPhotoIsSampledAndAnUnreadableOneGivesNull() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		File photo = new File(context.getCacheDir(), "photo.jpg");
		// The 2400 by 1800 photo has every pixel zero, so only its size matters.
		LibImgFunTest.write(photo, new int[2400 * 1800], 2400, 1800);
		Bitmap page = GPUImageWrapper.processFastDocument(context, GPUImageWrapper.eBlurSize.BLURSIZE_BASE, Uri.fromFile(photo));
		// The expected size is half in each side: 2400 / 2 = 1200 and 1800 / 2 = 900.
		assertEquals(1200, page.getWidth());
		assertEquals(900, page.getHeight());
		// This file is never created, so the Uri cannot be opened.
		assertNull(GPUImageWrapper.processFastDocument(context, GPUImageWrapper.eBlurSize.BLURSIZE_BASE,
				Uri.fromFile(new File(context.getCacheDir(), "missing.jpg"))));
	}
}
