package com.obrevio.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;

import com.obrevio.db.MyDbHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {
	@Before
	public void setUp() {
		MyDbHelper.helper = null;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Requests as the crop screen sends them (flag: already sized): a page that cannot be read
	 * still loses its row and does not stop the next, which is written at its own size.
	 */
	@Test
	public void unreadablePageDoesNotStopTheQueueAndCroppedPagesKeepTheirSize() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SQLiteDatabase db = MyDbHelper.getHelper(app).getWritableDatabase();
		File dir = Environment.getExternalStorageDirectory();
		FileOutputStream out = new FileOutputStream(new File(dir, "start1.jpg"));
		Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		ServiceController<MyService> service = null;
		for (int i = 0; i < 2; i++) {
			String start = new File(dir, "start" + i + ".jpg").getPath();
			ContentValues values = new ContentValues();
			values.put("startpath", start);
			values.put("endpath", new File(dir, "end" + i + ".jpg").getPath());
			values.put("processtype", 2);
			values.put("flag", true);
			db.insert("PicturePath", null, values);
			Intent intent = new Intent(MyService.ACTION).setPackage(app.getPackageName())
					.putExtra("type", 2).putExtra("startpath", start).putExtra("flag", true);
			service = service == null ? Robolectric.buildService(MyService.class, intent).create() : service.withIntent(intent);
			service.startCommand(0, i + 1);
		}
		long end = System.currentTimeMillis() + 20000;
		while (DatabaseUtils.queryNumEntries(db, "PicturePath") > 0 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertEquals(0, DatabaseUtils.queryNumEntries(db, "PicturePath"));
		assertFalse(new File(dir, "end0.jpg").exists());
		Bitmap page = BitmapFactory.decodeFile(new File(dir, "end1.jpg").getPath());
		assertEquals(80, page.getWidth());
		assertEquals(60, page.getHeight());
	}
}
