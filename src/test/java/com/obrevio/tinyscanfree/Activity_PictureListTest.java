/*
 * Drives the picture-list screen under Robolectric with two generated JPEG pages, one portrait and
 * one landscape, which are handed to the application before the activity is built. Each test works
 * through the screen's views by tapping, swiping and pressing back, and idles the main looper
 * after each step so that posted work runs. Results that come from background work are polled with
 * waitFor. The batch tests follow each page from the black-and-white dialog to a saved file under
 * the Documents folder, a PicturePath row and a service request. They then run that request
 * through MyService.
 */
package com.obrevio.tinyscanfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrevio.db.MyDbHelper;
import com.obrevio.tools.MyService;
import com.obrevio.tools.Photo_item;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class Activity_PictureListTest {
	/**
	 * The Robolectric application, which holds the page list and the camera size that the screen
	 * reads when it starts.
	 */
	private MyApplication mapp;
	/**
	 * Source paths of the generated pages, in the order given to the application; tests compare
	 * rows, requests and the remaining page list against it.
	 */
	private ArrayList<String> pages = new ArrayList<String>();
	private ActivityController<Activity_PictureList> controller;
	private Activity_PictureList activity;
	private ViewGroup grid;
	private View pager;

	@Before
	public void setUp() throws Exception {
		// Clears the static helper field so that a helper built in an earlier test is not carried
		// into this one.
		MyDbHelper.helper = null;
		// Storage reads as mounted for every test; batchWithoutStorageSaysSo switches it off again
		// after setup.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		mapp = (MyApplication) RuntimeEnvironment.getApplication();
		// Portrait and landscape pages, larger than the screen.
		for (int i = 0; i < 2; i++) {
			File file = new File(Environment.getExternalStorageDirectory(), "page" + i + ".jpg");
			FileOutputStream out = new FileOutputStream(file);
			// Page 0 is 900x1200 and page 1 is 1200x900, both saved at quality 90.
			Bitmap.createBitmap(900 + 300 * i, 1200 - 300 * i, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			pages.add(file.getPath());
		}
		mapp.setPicturepath(new ArrayList<String>(pages));
		DisplayMetrics dm = mapp.getResources().getDisplayMetrics();
		// The camera size is set to the screen's pixel size, and the batch test bounds its output
		// by this width.
		mapp.setCamerawidth(dm.widthPixels);
		mapp.setCameraheight(dm.heightPixels);
		controller = Robolectric.buildActivity(Activity_PictureList.class).setup();
		activity = controller.get();
		grid = (ViewGroup) activity.findViewById(R.id.drag_grid);
		pager = activity.findViewById(R.id.drag_viewpagger);
		// The grid fills in after setup, so this waits until it has one cell per page.
		waitFor(() -> grid.getChildCount() == 2);
	}

	/**
	 * Polls the condition for up to 30 seconds, idling the main looper and sleeping 50 ms between
	 * checks so that background threads can post back; the final assertion fails the test if time
	 * ran out.
	 */
	private void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!done.call() && System.currentTimeMillis() < end) {
			idle();
			Thread.sleep(50);
		}
		assertTrue(done.call());
	}

	private static void idle() {
		// Runs the main-looper tasks that are due now; delayed tasks wait for idleFor.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void tap(View view) {
		view.performClick();
		idle();
	}

	private void back() {
		// Only the key-down half of a back press is sent.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
	}

	@Test
	public void processBlackAndWhiteWithoutBorder() throws Exception {
		startBlackAndWhiteBatch();
		waitFor(activity::isFinishing);
		File doc = new File(Environment.getExternalStorageDirectory(), "MyTinyScan/Documents/New Document");
		String[] names = doc.list();
		Arrays.sort(names);
		// The two saved names share a 14-digit prefix P; the first is P0000.jpg, and the second is
		// built from the first 15 characters plus 001, giving P0001.jpg.
		assertTrue(names[0], names.length == 2 && names[0].matches("[0-9]{14}0000\\.jpg"));
		assertEquals(names[0].substring(0, 15) + "001.jpg", names[1]);
		// After the batch, the screen has started the photo editor.
		assertEquals(Activity_EditPhoto.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		SQLiteDatabase db = MyDbHelper.getHelper(mapp).getWritableDatabase();
		// One row per page in insertion order, pairing the source path with the saved file.
		Cursor rows = db.rawQuery("SELECT startpath, endpath FROM PicturePath ORDER BY id", null);
		assertEquals(2, rows.getCount());
		Intent[] requests = new Intent[2];
		float width = mapp.getCamerawidth();
		for (int i = 0; i < 2; i++) {
			rows.moveToNext();
			assertEquals(pages.get(i), rows.getString(0));
			assertEquals(new File(doc, names[i]).getPath(), rows.getString(1));
			// Service requests are read in the order they were started, one per page, and each
			// carries a type extra of 2.
			requests[i] = shadowOf(mapp).getNextStartedService();
			assertEquals(pages.get(i), requests[i].getStringExtra("startpath"));
			assertEquals(2, requests[i].getIntExtra("type", 0));
			// Fitted to camera width by 4/3 of it, turned upright.
			Bitmap page = BitmapFactory.decodeFile(rows.getString(1));
			// A fitted page is at most the camera width wide, taller than it is wide, and at most
			// width*4/3 plus one pixel tall; for example, a width of 480 allows a height of up to
			// 641.
			assertTrue(page.getWidth() <= width && page.getWidth() < page.getHeight() && page.getHeight() <= width * 4 / 3 + 1);
		}
		rows.close();
		// No third request was started.
		assertNull(shadowOf(mapp).getNextStartedService());
		// The host runs request 1: the page is redone from its source, its row goes.
		Robolectric.buildService(MyService.class, requests[0]).create().startCommand(0, 1);
		waitFor(() -> DatabaseUtils.queryNumEntries(db, "PicturePath") == 1);
		assertEquals(pages.get(1), DatabaseUtils.stringForQuery(db, "SELECT startpath FROM PicturePath", null));
		// The redone page is wider than the camera width, so it is no longer the fitted copy
		// checked above.
		assertTrue(BitmapFactory.decodeFile(new File(doc, names[0]).getPath()).getWidth() > width);
	}

	/**
	 * Opens the process dialog, taps its process_selectborder view, then picks the black-and-white
	 * entry, which starts the batch.
	 */
	private void startBlackAndWhiteBatch() {
		tap(activity.findViewById(R.id.photolistprocess));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		tap(dialog.findViewById(R.id.process_selectborder));
		tap(dialog.findViewById(R.id.processlist_bw));
	}

	// The screen is destroyed (a tablet turned) while the batch is held at its first page's row (a
	// transaction on this thread): every page is still saved.
	@Test
	public void batchOutlivesItsScreen() throws Exception {
		SQLiteDatabase db = MyDbHelper.getHelper(mapp).getWritableDatabase();
		// While this transaction is open on the test thread, the batch's database writes wait.
		db.beginTransaction();
		startBlackAndWhiteBatch();
		controller.pause().stop().destroy();
		// Ends the transaction without marking it successful, which rolls back the empty
		// transaction and lets the batch go on.
		db.endTransaction();
		File doc = new File(Environment.getExternalStorageDirectory(), "MyTinyScan/Documents/New Document");
		// Even though its screen was destroyed, the batch still starts the next screen and saves
		// both pages.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(2, doc.list().length);
	}

	// Storage gone during the batch: the user is told, and the batch ends.
	@Test
	public void batchWithoutStorageSaysSo() throws Exception {
		// Set after setup, so the grid has already loaded and only the batch sees storage as
		// removed.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		startBlackAndWhiteBatch();
		waitFor(activity::isFinishing);
		assertEquals(mapp.getString(R.string.sdcardnotready), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pagerSwipesAndDeletes() throws Exception {
		TextView counter = (TextView) activity.findViewById(R.id.photolist_pages);
		// Cell 1 opens the pager on the second page.
		tap(grid.getChildAt(1));
		assertEquals("2/2", counter.getText().toString());
		// Swiping right goes back to page 1.
		swipe(25);
		assertEquals("1/2", counter.getText().toString());
		tap(activity.findViewById(R.id.photolistdelete));
		assertEquals("1/1", counter.getText().toString());
		// Deleting page 1 leaves only page 2's path in the application's list.
		assertEquals(pages.subList(1, 2), mapp.getPicturepath());
		tap(activity.findViewById(R.id.photolistdelete));
		// Deleting the last page closes the screen.
		assertTrue(activity.isFinishing());
	}

	/** A finger drawn across the pager, step pixels a move (positive: to the right). */
	private void swipe(int step) {
		// The finger starts halfway down the pager, 10 px inside its left edge for a rightward
		// swipe or 10 px inside its right edge for a leftward one.
		int y = pager.getTop() + pager.getHeight() / 2, x = step > 0 ? 10 : pager.getWidth() - 10;
		long t = SystemClock.uptimeMillis();
		// Eleven events 20 ms apart (down, nine moves, then up), so a step of 25 travels 250 px in
		// 200 ms.
		for (int i = 0; i <= 10; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			activity.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, x + i * step, y, 0));
		}
		// The page settles over the screen's frames.
		Canvas screen = new Canvas(Bitmap.createBitmap(pager.getRootView().getWidth(), pager.getRootView().getHeight(), Bitmap.Config.ARGB_8888));
		// Sixty 16 ms frames, just under a second; drawing the root view on each frame lets scroll
		// animations that advance while drawing run to the end.
		for (int frame = 0; frame < 60; frame++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			pager.getRootView().draw(screen);
		}
	}

	// A phone: from the portrait page to the next and back; each settled page is decoded at screen
	// size (not the 300x400 thumbnail) and drawn inside its own view.
	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void swipeFromPortraitPageShowsScreenSizePages() throws Exception {
		TextView counter = (TextView) activity.findViewById(R.id.photolist_pages);
		tap(grid.getChildAt(0));
		// Swipes left to page 2, then right back to page 1, checking the counter after each swipe.
		for (int position : new int[] { 1, 0 }) {
			swipe(position == 1 ? -25 : 25);
			assertEquals(position + 1 + "/2", counter.getText().toString());
			View page = null;
			// The pager's children are matched to pages by the path in each child's Photo_item tag
			// rather than by child index.
			for (int i = 0; i < ((ViewGroup) pager).getChildCount(); i++) {
				View child = ((ViewGroup) pager).getChildAt(i);
				if (((Photo_item) child.getTag()).getPath().equals(pages.get(position))) {
					page = child;
				}
			}
			ImageViewTouch image = (ImageViewTouch) page.findViewById(R.id.photo);
			// More than 300x400 = 120000 pixels means the drawable is no longer the thumbnail.
			waitFor(() -> image.getDrawable().getIntrinsicWidth() * image.getDrawable().getIntrinsicHeight() > 300 * 400);
			// The image's drawn rectangle must overlap its view's bounds, so at least part of the
			// page is on screen.
			assertTrue(RectF.intersects(image.getBitmapRect(), new RectF(0, 0, image.getWidth(), image.getHeight())));
		}
	}

	@Test
	public void backGoesToGridThenDiscards() throws Exception {
		tap(grid.getChildAt(0));
		// The first back press closes the pager and shows the grid again.
		back();
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(View.GONE, pager.getVisibility());
		back();
		// The second back press asks before leaving; the neutral button discards the pages and
		// closes the screen.
		tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL));
		assertTrue(activity.isFinishing());
	}
}
