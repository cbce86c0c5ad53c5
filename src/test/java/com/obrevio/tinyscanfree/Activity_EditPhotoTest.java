/*
 * Robolectric tests of the document view screen. Setup writes three JPEG pages of different widths
 * into a document folder on emulated external storage, points the "TinyScan" preferences at that
 * folder and starts the activity, so each test can tell pages apart by decoded bitmap width alone.
 * Tests drive the page strip, a ListView, with clicks, dialog buttons and synthetic touch events.
 * They then check files on disk, the application's current path and the large image. Each step
 * idles the main looper before asserting, and AsyncTasks run inline.
 */
package com.obrevio.tinyscanfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class Activity_EditPhotoTest {
	/**
	 * Bitmap widths of pages 0, 1 and 2; width is what survives the JPEG round trip, so every
	 * check of which page sits where compares widths.
	 */
	private static final int[] WIDTHS = { 40, 50, 60 };
	private File doc;
	private Activity_EditPhoto activity;
	private ListView strip;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The executor runs each AsyncTask on the calling thread, so background loading is over
		// before the looper is idled.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		doc = new File(Environment.getExternalStorageDirectory(), "MyTinyScan/Documents/Doc");
		doc.mkdirs();
		// Written out of order: the strip sorts by the three digits before .jpg.
		for (int i = 2; i >= 0; i--) {
			// Page i is WIDTHS[i] pixels wide and 80 high.
			FileOutputStream out = new FileOutputStream(page(i));
			Bitmap.createBitmap(WIDTHS[i], 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		}
		// commit writes synchronously, so the activity built next reads this folder and name.
		RuntimeEnvironment.getApplication().getSharedPreferences("TinyScan", Context.MODE_PRIVATE).edit()
				.putString("folder_path", doc.getPath()).putString("folder_name", "Doc").commit();
		activity = Robolectric.buildActivity(Activity_EditPhoto.class).setup().get();
		idle();
		strip = (ListView) activity.findViewById(R.id.editphoto_list);
	}

	/**
	 * Only the digit after the fixed prefix changes, so the three digits before .jpg are 100, 101
	 * and 102 for pages 0 to 2.
	 */
	private File page(int n) {
		return new File(doc, "20240102030405100" + n + ".jpg");
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Checks both the application's current path and that the large image's bitmap has the width
	 * of the file decoded from disk.
	 */
	private void assertShown(File file) {
		assertEquals(file.getPath(), MyApplication.getApplication(activity).getCurrentPath());
		ImageView image = (ImageView) activity.findViewById(R.id.editphoto_image);
		assertEquals(BitmapFactory.decodeFile(file.getPath()).getWidth(),
				((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
	}

	private View row(int position) {
		// The ListView's children are only its visible rows, so the adapter position is shifted by
		// the first visible position.
		return strip.getChildAt(position - strip.getFirstVisiblePosition());
	}

	private void arrange() {
		// deletesPagesAndTheEmptyDocument expects each row's delete mark to be visible after this
		// click.
		activity.findViewById(R.id.editphoto_arrange).performClick();
		idle();
	}

	@Test
	public void showsPagesInOrderAndTheChosenOne() {
		// At start all three pages are listed and the first one is shown.
		assertEquals(3, strip.getAdapter().getCount());
		assertShown(page(0));
		row(1).findViewById(R.id.photo_item_rl).performClick();
		idle();
		assertShown(page(1));
	}

	@Test
	public void deletesPagesAndTheEmptyDocument() {
		arrange();
		assertEquals(View.VISIBLE, row(1).findViewById(R.id.photo_item_delete).getVisibility());
		// The page shown goes: the one after it, not the first, is shown.
		row(1).findViewById(R.id.photo_item_rl).performClick();
		idle();
		// After this deletion, pages 0 and 2 sit at positions 0 and 1, and page 2 is shown.
		deleteRow(1);
		assertFalse(page(1).exists());
		assertEquals(2, strip.getAdapter().getCount());
		assertShown(page(2));
		// Deleting position 0 twice removes both remaining pages; the empty folder goes too and
		// the screen finishes.
		deleteRow(0);
		deleteRow(0);
		assertFalse(doc.exists());
		assertTrue(activity.isFinishing());
	}

	private void deleteRow(int position) {
		// Tapping the mark opens a confirmation dialog; its positive button performs the deletion.
		row(position).findViewById(R.id.photo_item_delete).performClick();
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void draggingTheThirdPageToTheTopRenamesTheFiles() {
		arrange();
		View move = row(2).findViewById(R.id.photo_item_move);
		Rect rect = new Rect();
		move.getDrawingRect(rect);
		strip.offsetDescendantRectToMyCoords(move, rect);
		// The handle's centre is in strip coordinates because the events go straight to the strip;
		// the finger passes row 1 on its way to row 0.
		touch(MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY());
		touch(MotionEvent.ACTION_MOVE, rect.centerX(), row(1).getTop() + 5);
		touch(MotionEvent.ACTION_MOVE, rect.centerX(), row(0).getTop() + 5);
		touch(MotionEvent.ACTION_UP, rect.centerX(), row(0).getTop() + 5);
		// Page 2 (width 60) now comes first and the others move down, while the file names stay
		// the same three.
		int[] expected = { 60, 40, 50 };
		for (int i = 0; i < 3; i++) {
			assertEquals(expected[i], BitmapFactory.decodeFile(page(i).getPath()).getWidth());
		}
		assertEquals(3, doc.list().length);
		// The page that was shown is still shown, now as the second.
		assertShown(page(1));
	}

	private void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, in the strip's own coordinates.
		strip.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
		idle();
	}

	@Test
	public void editScreenGetsTheDocumentAndItsResultsAreApplied() {
		activity.findViewById(R.id.editphoto_edit).performClick();
		// The document view starts the editor for a result, passing the page list, the folder's
		// parent with a trailing slash, the folder path and the shown name.
		Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Activity_ListPhotos.class.getName(), edit.getComponent().getClassName());
		assertEquals(3, ((java.util.List<?>) edit.getSerializableExtra("mlist")).size());
		assertEquals(doc.getParent() + "/", edit.getStringExtra("folder_root_path"));
		assertEquals(doc.getPath(), edit.getStringExtra("photo_path"));
		assertEquals("Doc", edit.getStringExtra("folder_name"));
		// The edit screen renamed the document and dropped its first page.
		File renamed = new File(doc.getParent(), "Renamed");
		page(0).delete();
		doc.renameTo(renamed);
		activity.getSharedPreferences("TinyScan", Context.MODE_PRIVATE).edit()
				.putString("folder_path", renamed.getPath()).putString("folder_name", "Renamed").commit();
		// Result code 1 makes the screen reload from the preferences: the new name, two pages, and
		// the first remaining page (101) shown.
		shadowOf(activity).receiveResult(edit, 1, new Intent());
		idle();
		assertEquals("Renamed", ((TextView) activity.findViewById(R.id.editphoto_name)).getText().toString());
		assertEquals(2, strip.getAdapter().getCount());
		doc = renamed;
		assertShown(page(1));
		assertFalse(activity.isFinishing());
		// Result code 2 finishes the document view.
		shadowOf(activity).receiveResult(edit, 2, new Intent());
		assertTrue(activity.isFinishing());
	}

	// Edit pages renumbers the files: back in the document view, no cached bitmap of a path is shown.
	@Test
	public void afterReorderInEditPagesStripShowsPagesAsOnDisk() throws Exception {
		activity.findViewById(R.id.editphoto_edit).performClick();
		Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The real editor is run with the intent the document view started.
		Activity_ListPhotos listPhotos = Robolectric.buildActivity(Activity_ListPhotos.class, edit).setup().get();
		idle();
		Activity_ListPhotosTest.dragFirstOntoThird(listPhotos);
		int result = Activity_ListPhotosTest.save(listPhotos, "Doc");
		// The editor's result code and intent are handed back as the system would.
		shadowOf(activity).receiveResult(edit, result, shadowOf(listPhotos).getResultIntent());
		idle();
		for (int i = 0; i < 3; i++) {
			// Each row's thumbnail must match the file now at that position on disk.
			Bitmap shown = ((BitmapDrawable) ((ImageView) row(i).findViewById(R.id.photo_item_photo2)).getDrawable()).getBitmap();
			assertEquals(BitmapFactory.decodeFile(page(i).getPath()).getWidth(), shown.getWidth());
		}
		assertShown(page(0));
	}
}
