/*
 * Tests of the page editor, started the way the document view starts it. makeDoc writes JPEG pages
 * of distinct size and colour, and open stores the folder path and name in the preferences before
 * building the intent with the page list and paths. save types a name, taps save and polls until
 * the screen finishes, returning its result code. Assertions check folder and file names on disk,
 * the preferences, and the NameMaps table that maps folder names to shown names.
 * Activity_EditPhotoTest reuses save and dragFirstOntoThird, which is why both are static and
 * package-visible.
 */
package com.obrevio.tinyscanfree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;

import com.obrevio.db.MyDbHelper;
import com.obrevio.tools.Photo_item;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** Edit pages: rename, delete, reorder by drag, as the document view starts the editor. */
@RunWith(RobolectricTestRunner.class)
public class Activity_ListPhotosTest {
	private File root;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		MyDbHelper.helper = null;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		root = new File(Environment.getExternalStorageDirectory(), "MyTinyScan/Documents");
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("TinyScan", 0);
	}

	private File makeDoc(String name, int pages) throws Exception {
		File folder = new File(root, name);
		folder.mkdirs();
		for (int i = 0; i < pages; i++) {
			// Page i is (30 + 10i) by 40 and filled with 0xff000000 | 0x50*i; for i = 2 that is
			// width 50 and colour 0xff0000a0, so every page's bytes differ.
			Bitmap b = Bitmap.createBitmap(30 + 10 * i, 40, Bitmap.Config.ARGB_8888);
			b.eraseColor(0xff000000 | (0x50 * i));
			// Names end in 1000.jpg, 1001.jpg and so on, so sorted order is page order.
			FileOutputStream out = new FileOutputStream(new File(folder, "202401020304051" + "00" + i + ".jpg"));
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		}
		return folder;
	}

	private String[] files(File folder) {
		String[] names = folder.list();
		// File.list gives no order, so names are sorted before any positional check.
		Arrays.sort(names);
		return names;
	}

	private Activity_ListPhotos open(File folder, String name) {
		prefs.edit().putString("folder_path", folder.getPath()).putString("folder_name", name).commit();
		ArrayList<Photo_item> mlist = new ArrayList<Photo_item>();
		for (String f : files(folder)) {
			Photo_item item = new Photo_item();
			// Each item's path is the folder path joined to the file name with "/".
			item.setPath(folder.getPath() + "/" + f);
			mlist.add(item);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_ListPhotos.class);
		intent.putExtra("mlist", mlist);
		// The root is passed with a trailing slash, as Activity_EditPhotoTest expects the document
		// view to send.
		intent.putExtra("folder_root_path", root.getPath() + "/");
		intent.putExtra("folder_name", name);
		intent.putExtra("photo_path", folder.getPath());
		intent.putExtra("isBatch", false);
		Activity_ListPhotos a = Robolectric.buildActivity(Activity_ListPhotos.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	private static void clickSave(Activity_ListPhotos a, String name) {
		((EditText) a.findViewById(R.id.photolist_num)).setText(name);
		a.findViewById(R.id.photolist_save).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types the name, taps save and waits for the (background) save to close the screen. */
	static int save(Activity_ListPhotos a, String name) throws Exception {
		clickSave(a, name);
		// Polls at most 200 times with 50 ms sleeps, about 10 seconds, idling the main looper so
		// posts from the background save run; the assertion fails if the screen is still open.
		for (int i = 0; i < 200 && !a.isFinishing(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(a.isFinishing());
		return shadowOf(a).getResultCode();
	}

	private SQLiteDatabase db() {
		return MyDbHelper.getHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
	}

	private void tapDeleteMark(Activity_ListPhotos a, int position) {
		ViewGroup page = (ViewGroup) ((ViewGroup) a.findViewById(R.id.drag_grid)).getChildAt(position);
		// The second child of the grid cell at that position is tapped as the delete mark.
		page.getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void renamePlainThenWithReservedCharacters() throws Exception {
		File doc = makeDoc("Doc", 1);
		// A plain name renames the folder itself, keeps the page file, and returns result code 1.
		assertEquals(1, save(open(doc, "Doc"), "Receipts"));
		File receipts = new File(root, "Receipts");
		assertFalse(doc.exists());
		assertEquals("202401020304051000.jpg", files(receipts)[0]);
		assertEquals(receipts.getPath(), prefs.getString("folder_path", ""));
		assertEquals("Receipts", prefs.getString("folder_name", ""));

		// A name with ":" gets a folder named "a-b-" plus 14 digits, and NameMaps records that
		// folder under the shown name "a:b".
		assertEquals(1, save(open(receipts, "Receipts"), "a:b"));
		String[] docs = root.list();
		assertEquals(1, docs.length);
		assertTrue(docs[0], docs[0].matches("a-b-[0-9]{14}"));
		assertEquals(1, new File(root, docs[0]).list().length);
		Cursor c = db().rawQuery("SELECT realname, showname FROM NameMaps", null);
		assertTrue(c.moveToFirst());
		assertEquals(docs[0], c.getString(0));
		assertEquals("a:b", c.getString(1));
		assertEquals(1, c.getCount());
		c.close();
		// The preferences then hold the real folder path but the shown name.
		assertEquals(new File(root, docs[0]).getPath(), prefs.getString("folder_path", ""));
		assertEquals("a:b", prefs.getString("folder_name", ""));
	}

	@Test
	public void emptyAndShownNamesAreRefused() throws Exception {
		File doc = makeDoc("Doc", 1);
		// Another document whose folder name maps to the shown name "x:y".
		new File(root, "x-y-20240101000000").mkdirs();
		ContentValues values = new ContentValues();
		values.put("realname", "x-y-20240101000000");
		values.put("showname", "x:y");
		db().insert("NameMaps", null, values);

		// Both the empty name and a name already shown for another document leave the screen open
		// with a toast and change nothing on disk or in the preferences.
		for (String name : new String[] { "", "x:y" }) {
			Activity_ListPhotos a = open(doc, "Doc");
			clickSave(a, name);
			assertFalse(a.isFinishing());
			String toast = RuntimeEnvironment.getApplication().getString(
					name.isEmpty() ? R.string.filemamecouldbeempty : R.string.filealreadyexists);
			assertEquals(toast, ShadowToast.getTextOfLatestToast());
			assertArrayEquals(new String[] { "Doc", "x-y-20240101000000" }, files(root));
			assertArrayEquals(new String[] { "202401020304051000.jpg" }, files(doc));
			assertEquals("Doc", prefs.getString("folder_name", ""));
			assertEquals(doc.getPath(), prefs.getString("folder_path", ""));
		}
		Cursor c = db().rawQuery("SELECT * FROM NameMaps", null);
		// Only the row seeded above exists, so neither refused save added a mapping.
		assertEquals(1, c.getCount());
		c.close();
	}

	@Test
	public void deleteTwoOfThreeThenTheLast() throws Exception {
		File doc = makeDoc("Doc", 3);
		Activity_ListPhotos a = open(doc, "Doc");
		tapDeleteMark(a, 0);
		// After the first deletion the former second page is at position 0, so two taps remove
		// pages 1000 and 1001.
		tapDeleteMark(a, 0);
		// With pages left, save returns 1.
		assertEquals(1, save(a, "Doc"));
		assertArrayEquals(new String[] { "202401020304051002.jpg" }, files(doc));

		a = open(doc, "Doc");
		tapDeleteMark(a, 0);
		// Deleting the last page removes the folder and makes save return 2.
		assertEquals(2, save(a, "Doc"));
		assertFalse(doc.exists());
	}

	@Test
	public void dragReordersPages() throws Exception {
		File doc = makeDoc("Doc", 3);
		// Raw bytes are kept so the reordered files can be compared by content, not by name.
		byte[][] before = new byte[3][];
		for (int i = 0; i < 3; i++) {
			before[i] = Files.readAllBytes(new File(doc, files(doc)[i]).toPath());
		}
		Activity_ListPhotos a = open(doc, "Doc");
		dragFirstOntoThird(a);
		assertEquals(1, save(a, "Doc"));
		String[] after = files(doc);
		assertEquals(3, after.length);
		for (int i = 0; i < 3; i++) {
			assertEquals("202401020304051" + "00" + i + ".jpg", after[i]);
			// Position i now holds the former page i+1 modulo 3: page 1000 has the old 1001's
			// bytes, and 1002 has the old 1000's.
			assertArrayEquals(before[(i + 1) % 3], Files.readAllBytes(new File(doc, after[i]).toPath()));
		}
	}

	/** Long press on the first page, then carry it onto the third and let go. */
	static void dragFirstOntoThird(Activity_ListPhotos a) {
		ViewGroup grid = (ViewGroup) a.findViewById(R.id.drag_grid);
		int[] from = center(grid.getChildAt(0));
		int[] to = center(grid.getChildAt(2));
		// All events of the gesture share one down time.
		long down = SystemClock.uptimeMillis();
		touch(a, down, MotionEvent.ACTION_DOWN, from);
		// The clock moves past the long-press timeout plus 100 ms so the long press fires before
		// the finger moves.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		// The first move goes halfway across at the start row, then the second reaches the target.
		touch(a, down, MotionEvent.ACTION_MOVE, new int[] { (from[0] + to[0]) / 2, from[1] });
		touch(a, down, MotionEvent.ACTION_MOVE, to);
		touch(a, down, MotionEvent.ACTION_UP, to);
	}

	private static int[] center(View v) {
		int[] loc = new int[2];
		// Window coordinates, because the events are dispatched to the activity's window.
		v.getLocationInWindow(loc);
		return new int[] { loc[0] + v.getWidth() / 2, loc[1] + v.getHeight() / 2 };
	}

	private static void touch(Activity_ListPhotos a, long down, int action, int[] at) {
		MotionEvent ev = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, at[0], at[1], 0);
		a.dispatchTouchEvent(ev);
		// The event is recycled after dispatch, then the looper is idled so the grid's posted work
		// runs.
		ev.recycle();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
