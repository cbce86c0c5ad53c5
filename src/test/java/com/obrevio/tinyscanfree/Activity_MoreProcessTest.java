/*
 * Tests of the crop-and-save screen that turns picked photos into a document. Setup draws three
 * 360x640 photos, each with a quadrilateral page, and stores their paths and the display size in
 * MyApplication. It then starts Activity_MoreProcess and reads the new document folder from the
 * preferences. Pages are saved by a background worker, so helpers poll with waitFor, idling the
 * main looper, until files appear, a new crop view replaces the last, or the next screen starts.
 * Two tests hold the worker by opening a database transaction on the test thread.
 */
package com.obrevio.tinyscanfree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obrevio.db.MyDbHelper;
import com.obrevio.tools.CropImageView3;
import com.obrevio.tools.LibImgFunTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class Activity_MoreProcessTest {
	// light pages on 360x640 photos: top-left, top-right, bottom-right, bottom-left
	private static final int[][] QUADS = { { 60, 80, 300, 100, 320, 560, 40, 540 },
			{ 50, 60, 310, 50, 300, 600, 70, 580 }, { 80, 100, 280, 90, 300, 520, 60, 560 } };
	private MyApplication mapp;
	private Activity_MoreProcess activity;
	private File doc;
	/**
	 * The current page's crop view; nextCrop waits for a different one to replace it.
	 */
	private CropImageView3 crop;

	@Before
	public void setUp() throws Exception {
		MyDbHelper.helper = null;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		mapp = (MyApplication) RuntimeEnvironment.getApplication();
		DisplayMetrics dm = mapp.getResources().getDisplayMetrics();
		mapp.setCamerawidth(dm.widthPixels);
		mapp.setCameraheight(dm.heightPixels);
		ArrayList<String> pages = new ArrayList<String>();
		for (int[] q : QUADS) {
			// Photos are named 0.jpg, 1.jpg and 2.jpg at the storage root.
			File page = new File(Environment.getExternalStorageDirectory(), pages.size() + ".jpg");
			LibImgFunTest.write(page, LibImgFunTest.quad(360, 640, q, 0xFFEBEBE1, 0xFF1E1E28), 360, 640);
			pages.add(page.getPath());
		}
		mapp.setPicturepath(pages);
		activity = Robolectric.buildActivity(Activity_MoreProcess.class).setup().get();
		// The document folder is read only after setup, since the activity is what puts it in the
		// preferences.
		doc = new File(mapp.getSharedPreferences("TinyScan", 0).getString("folder_path", null));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		nextCrop();
	}

	private void waitFor(BooleanSupplier done) throws Exception {
		// Fails after 30 seconds, and polls every 20 ms, idling the main looper between checks.
		long end = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Waits for the next page's crop view. */
	private void nextCrop() throws Exception {
		final CropImageView3 last = crop;
		final LinearLayout layout = (LinearLayout) activity.findViewById(R.id.detect_image_layout);
		// On the first call last is null, so any child satisfies the check.
		waitFor(() -> layout.getChildCount() > 0 && layout.getChildAt(0) != last);
		crop = (CropImageView3) layout.getChildAt(0);
	}

	private String[] saved() {
		String[] names = doc.list();
		Arrays.sort(names);
		return names;
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Next on a page that is not the last: waits until it is saved and the next page shows. */
	private void next(final int saved) throws Exception {
		click(R.id.detect_save);
		// Waits both for the file count and for isbigRunning to be false.
		waitFor(() -> saved().length == saved && !activity.isbigRunning);
		nextCrop();
	}

	private Intent done() throws Exception {
		click(R.id.detect_save);
		// Saving the last page starts the next screen, which is returned.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void cropsEveryPageIntoTheDocument() throws Exception {
		click(R.id.detect_sizeText);
		ListView sizes = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.pagesize_list);
		// Item 3 of the page size list is A3.
		sizes.performItemClick(null, 3, 3);
		assertEquals("A3", text(R.id.detect_sizeText));

		click(R.id.detect_full);
		int[] full = crop.getPoint();
		// With full selected the corners span the whole view, e.g. width 360 gives height 640
		// within 2 px.
		int w = full[2], h = full[5];
		assertArrayEquals(new int[] { 0, 0, w, 0, w, h, 0, h }, full);
		assertEquals(640 * w / 360, h, 2);
		// A second click goes back to the detected corners, which the loop checks.
		click(R.id.detect_full);
		for (int i = 0; i < 3; i++) {
			assertEquals((i + 1) + "/3", text(R.id.detect_pages));
			int[] corners = crop.getPoint();
			for (int j = 0; j < 8; j++) {
				// Detected corners are the drawn ones scaled by the view width over 360, within 4
				// px.
				assertEquals(QUADS[i][j] * w / 360f, corners[j], 4);
			}
			if (i == 1) {
				click(R.id.detect_rotate);
			}
			if (i < 2) {
				next(i + 1);
			}
		}
		assertEquals("Done", text(R.id.detect_save));
		assertEquals(Activity_EditPhoto.class.getName(), done().getComponent().getClassName());

		String[] names = saved();
		assertEquals(3, names.length);
		// All files share one 14-digit prefix, followed by 300 and the page index.
		assertTrue(names[0].matches("\\d{14}3000\\.jpg"));
		SQLiteDatabase db = MyDbHelper.getHelper(mapp).getReadableDatabase();
		for (int i = 0; i < 3; i++) {
			File page = new File(doc, names[i]);
			assertEquals(names[0].substring(0, 14) + "300" + i + ".jpg", names[i]);
			// Each saved file has exactly one PicturePath row with it as endpath.
			assertEquals(1, DatabaseUtils.queryNumEntries(db, "PicturePath", "endpath = ?", new String[] { page.getPath() }));
			Bitmap saved = BitmapFactory.decodeFile(page.getPath());
			// the turned page lies on its side
			assertEquals(i == 1, saved.getWidth() > saved.getHeight());
		}
	}

	/** Width over height of the page cut from the corners q (LibImgFun.pageSize). */
	private static double aspect(int[] q) {
		// Longer of the top and bottom edges over longer of the left and right edges; for QUADS[0]
		// that is about 280.7 / 460.4 ≈ 0.61.
		return Math.max(Math.hypot(q[2] - q[0], q[3] - q[1]), Math.hypot(q[4] - q[6], q[5] - q[7]))
				/ Math.max(Math.hypot(q[6] - q[0], q[7] - q[1]), Math.hypot(q[4] - q[2], q[5] - q[3]));
	}

	/**
	 * Next on the first page, with the worker held at that page's database row by a transaction on
	 * this thread; ending the transaction lets it go on.
	 */
	private SQLiteDatabase nextWithTheWorkerHeld() throws Exception {
		SQLiteDatabase db = MyDbHelper.getHelper(mapp).getWritableDatabase();
		// The transaction is never marked successful, so ending it rolls back, and this thread
		// writes nothing.
		db.beginTransaction();
		click(R.id.detect_save);
		nextCrop();
		return db;
	}

	// Pages saved while the worker is held: each queued page is cut with its own corners.
	@Test
	public void pagesQueuedBehindABusyWorkerKeepTheirCorners() throws Exception {
		SQLiteDatabase db = nextWithTheWorkerHeld();
		// Pages 2 and 3 are queued while page 1 is still blocked.
		click(R.id.detect_save);
		nextCrop();
		click(R.id.detect_save);
		db.endTransaction();
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		String[] names = saved();
		assertEquals(3, names.length);
		for (int i = 0; i < 3; i++) {
			Bitmap page = BitmapFactory.decodeFile(new File(doc, names[i]).getPath());
			// Each page's width over height must be within 0.02 of its own corners' aspect, so the
			// queued pages did not take another page's corners.
			assertEquals(aspect(QUADS[i]), (double) page.getWidth() / page.getHeight(), 0.02);
		}
	}

	// Skip all while the worker still saves the queued page: the editor waits for it.
	@Test
	public void skipAllWaitsForTheQueuedPage() throws Exception {
		SQLiteDatabase db = nextWithTheWorkerHeld();
		click(R.id.detect_cancel);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.skipallpage).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// While the worker is held, skip all does not start the editor yet.
		assertNull(shadowOf(activity).peekNextStartedActivity());
		db.endTransaction();
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		// Only the first page was saved; the other two were skipped.
		assertEquals(1, saved().length);
	}

	// Page 2 meets unmounted storage, page 3 a crop that can't be written: neither is saved, and
	// the editor still opens.
	@Test
	public void unsavedPagesStillReachTheEditor() throws Exception {
		next(1);
		// With storage removed, the second page is not saved and the count stays 1.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		next(1);
		assertEquals(mapp.getString(R.string.sdcardnotready), ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// With the crop folder gone, the third page's crop cannot be written.
		File crops = new File(Environment.getExternalStorageDirectory(), "MyTinyScan_PDF/picture");
		for (File crop : crops.listFiles()) {
			crop.delete();
		}
		crops.delete();
		done();
		assertEquals(1, saved().length);
	}

	@Test
	public void skipDropsOnePage() throws Exception {
		next(1);
		click(R.id.detect_cancel);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.skiponepage).performClick();
		nextCrop();
		// Skipping page 2 drops it from the count, so the last page shows as 2 of 2.
		assertEquals("2/2", text(R.id.detect_pages));
		done();
		assertEquals(2, saved().length);
	}

	@Test
	public void backDiscardsTheDocument() throws Exception {
		next(1);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The neutral button discards the document.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(doc.exists());
		assertTrue(activity.isFinishing());

		// Pages added to an existing document ("where"): discarding keeps that document.
		File page = new File(doc.getParentFile(), "Old/20260101000000000.jpg");
		page.getParentFile().mkdirs();
		page.createNewFile();
		mapp.getSharedPreferences("TinyScan", 0).edit().putBoolean("where", true).commit();
		mapp.setSavePath(page.getParent());
		activity = Robolectric.buildActivity(Activity_MoreProcess.class).setup().get();
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(page.exists());
		assertTrue(activity.isFinishing());
	}
}
