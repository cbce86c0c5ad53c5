package com.obrevio.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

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

	// Crop-screen requests (flag: sized): an unreadable page loses its row, the next one runs.
	@Test
	public void unreadablePageThenCroppedPage() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SQLiteDatabase db = MyDbHelper.getHelper(app).getWritableDatabase();
		File dir = Environment.getExternalStorageDirectory();
		FileOutputStream out = new FileOutputStream(new File(dir, "start1.jpg"));
		Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		ServiceController<MyService> service = null;
		for (int i = 0; i < 2; i++) {
			String start = new File(dir, "start" + i + ".jpg").getPath();
			db.execSQL("INSERT INTO PicturePath(processtype, startpath, flag, endpath) VALUES (2, ?, 1, ?)",
					new Object[] { start, new File(dir, "end" + i + ".jpg").getPath() });
			Intent intent = new Intent(app, MyService.class).putExtra("type", 2).putExtra("startpath", start).putExtra("flag", true);
			service = service == null ? Robolectric.buildService(MyService.class, intent).create() : service.withIntent(intent);
			service.startCommand(0, i + 1);
		}
		long end = System.currentTimeMillis() + 20000;
		while (DatabaseUtils.queryNumEntries(db, "PicturePath") > 0 && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertEquals(0, DatabaseUtils.queryNumEntries(db, "PicturePath"));
		assertFalse(new File(dir, "end0.jpg").exists());
		assertEquals(80, BitmapFactory.decodeFile(new File(dir, "end1.jpg").getPath()).getWidth());
	}
}
