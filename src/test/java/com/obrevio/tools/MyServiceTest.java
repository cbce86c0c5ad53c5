/*
 * Tests the background image service end to end under Robolectric, checking files it writes, rows
 * left in the PicturePath table and the toast it shows. Each test queues work through
 * startCommand, then polls the static MyService.isRunning flag until the worker thread finishes or
 * 20 seconds pass, and only then asserts.
 */
package com.obrevio.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;

import com.obrevio.db.MyDbHelper;
import com.obrevio.tinyscanfree.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {
	@Before
	public void setUp() {
		// Clears the static helper kept from an earlier test, since Robolectric gives each test a
		// new application and database.
		MyDbHelper.helper = null;
		// The service writes to external storage, so it must look mounted; the second test changes
		// this after its input is written.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	// Crop-screen requests (flag: sized), started back to back on one service as a batch starts them,
	// in rounds: one worker takes the whole queue; an unreadable page loses its row, every other page
	// is redone.
	@Test
	public void backToBackStartsAllPagesRedone() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SQLiteDatabase db = MyDbHelper.getHelper(app).getWritableDatabase();
		File dir = Environment.getExternalStorageDirectory();
		Intent[] requests = new Intent[8];
		for (int i = 0; i < 8; i++) {
			String start = new File(dir, "start" + i + ".jpg").getPath();
			// Page 0 gets no file, so its start path is unreadable; pages 1 to 7 are JPEGs of
			// width 40 + 8 * i, from 48 to 96, so each output can be matched to its page.
			if (i > 0) {
				FileOutputStream out = new FileOutputStream(start);
				Bitmap.createBitmap(40 + 8 * i, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
			}
			requests[i] = new Intent(app, MyService.class).putExtra("type", 2).putExtra("startpath", start).putExtra("flag", true);
		}
		for (int round = 0; round < 5; round++) {
			for (int i = 0; i < 8; i++) {
				// Old outputs are deleted each round so the checks below only see files from this
				// round.
				new File(dir, "end" + i + ".jpg").delete();
				db.execSQL("INSERT INTO PicturePath(processtype, startpath, flag, endpath) VALUES (2, ?, 1, ?)",
						new Object[] { requests[i].getStringExtra("startpath"), new File(dir, "end" + i + ".jpg").getPath() });
			}
			// A single service instance takes all eight starts, with start ids 1 to 8, without
			// waiting between them.
			ServiceController<MyService> service = Robolectric.buildService(MyService.class, requests[0]).create();
			for (int i = 0; i < 8; i++) {
				service.withIntent(requests[i]).startCommand(0, i + 1);
			}
			long end = System.currentTimeMillis() + 20000;
			// Both the running flag and the row count are checked, since the worker may still be
			// between pages.
			while ((MyService.isRunning || DatabaseUtils.queryNumEntries(db, "PicturePath") > 0) && System.currentTimeMillis() < end) {
				Thread.sleep(20);
			}
			assertEquals(0, DatabaseUtils.queryNumEntries(db, "PicturePath"));
			assertFalse(new File(dir, "end0.jpg").exists());
			for (int i = 1; i < 8; i++) {
				// Each output keeps its input width; for page 3 that is 40 + 24 = 64.
				assertEquals(40 + 8 * i, BitmapFactory.decodeFile(new File(dir, "end" + i + ".jpg").getPath()).getWidth());
			}
		}
	}

	// Storage gone when the worker saves: the user is told and the worker ends.
	@Test
	public void missingStorageIsToldAndTheWorkerEnds() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File start = new File(Environment.getExternalStorageDirectory(), "start.jpg");
		LibImgFunTest.write(start, new int[40 * 60], 40, 60);
		// The storage is marked removed only after the input is written, so the input exists but
		// saving fails.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Robolectric.buildService(MyService.class, new Intent(app, MyService.class).putExtra("type", 4).putExtra("startpath", start.getPath()))
				.create().startCommand(0, 1);
		long end = System.currentTimeMillis() + 20000;
		while (MyService.isRunning && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertFalse(MyService.isRunning);
		// The toast is posted to the main looper, which must run before the latest toast can be
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.sdcardnotready), ShadowToast.getTextOfLatestToast());
	}
}
