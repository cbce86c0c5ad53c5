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
import android.os.Environment;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrevio.db.MyDbHelper;
import com.obrevio.tools.MyService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class Activity_PictureListTest {
	private MyApplication mapp;
	private ArrayList<String> pages = new ArrayList<String>();
	private Activity_PictureList activity;
	private View grid;
	private View pager;

	@Before
	public void setUp() throws Exception {
		MyDbHelper.helper = null;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		mapp = (MyApplication) RuntimeEnvironment.getApplication();
		// A portrait and a landscape page, both larger than the screen.
		for (int i = 0; i < 2; i++) {
			File file = new File(Environment.getExternalStorageDirectory(), "page" + i + ".jpg");
			FileOutputStream out = new FileOutputStream(file);
			Bitmap.createBitmap(600 + 200 * i, 800 - 200 * i, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			pages.add(file.getPath());
		}
		mapp.setPicturepath(new ArrayList<String>(pages));
		DisplayMetrics dm = mapp.getResources().getDisplayMetrics();
		mapp.setCamerawidth(dm.widthPixels);
		mapp.setCameraheight(dm.heightPixels);
		activity = Robolectric.buildActivity(Activity_PictureList.class).setup().get();
		grid = activity.findViewById(R.id.drag_grid);
		pager = activity.findViewById(R.id.drag_viewpagger);
		waitFor(() -> ((ViewGroup) grid).getChildCount() == 2);
	}

	private void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!done.call() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(done.call());
	}

	private void tap(View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String counter() {
		return ((TextView) activity.findViewById(R.id.photolist_pages)).getText().toString();
	}

	private void back() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void processAsBlackAndWhiteWithoutBorderMakesANewDocument() throws Exception {
		tap(activity.findViewById(R.id.photolistprocess));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		tap(dialog.findViewById(R.id.process_selectborder));
		tap(dialog.findViewById(R.id.processlist_bw));
		waitFor(activity::isFinishing);
		File doc = new File(Environment.getExternalStorageDirectory(), "MyTinyScan/Documents/New Document");
		String[] names = doc.list();
		Arrays.sort(names);
		assertEquals(2, names.length);
		assertTrue(names[0], names[0].matches("[0-9]{14}0000\\.jpg"));
		assertEquals(names[0].substring(0, 15) + "001.jpg", names[1]);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(Activity_EditPhoto.class.getName(), next.getComponent().getClassName());
		SQLiteDatabase db = MyDbHelper.getHelper(mapp).getWritableDatabase();
		Cursor rows = db.rawQuery("SELECT startpath, endpath, processtype FROM PicturePath ORDER BY id", null);
		assertEquals(2, rows.getCount());
		Intent[] requests = new Intent[2];
		for (int i = 0; i < 2; i++) {
			rows.moveToNext();
			assertEquals(pages.get(i), rows.getString(0));
			assertEquals(new File(doc, names[i]).getPath(), rows.getString(1));
			assertEquals(2, rows.getInt(2));
			requests[i] = shadowOf(mapp).getNextStartedService();
			assertEquals(pages.get(i), requests[i].getStringExtra("startpath"));
			assertEquals(2, requests[i].getIntExtra("type", 0));
			// Fitted into the camera's width and 4/3 of it, then turned upright.
			Bitmap page = BitmapFactory.decodeFile(rows.getString(1));
			assertTrue(page.getWidth() <= mapp.getCamerawidth() && page.getHeight() <= mapp.getCamerawidth() * 4 / 3 + 1);
			assertTrue(page.getHeight() > page.getWidth());
		}
		rows.close();
		assertNull(shadowOf(mapp).getNextStartedService());
		// The host runs the first request: the page is redone from its source at full size and
		// its row goes.
		Robolectric.buildService(MyService.class, requests[0]).create().startCommand(0, 1);
		waitFor(() -> DatabaseUtils.queryNumEntries(db, "PicturePath") == 1);
		assertEquals(pages.get(1), DatabaseUtils.stringForQuery(db, "SELECT startpath FROM PicturePath", null));
		assertEquals(600, BitmapFactory.decodeFile(new File(doc, names[0]).getPath()).getWidth());
	}

	@Test
	public void pagerShowsTheTappedPageAndDeletesPages() throws Exception {
		tap(((ViewGroup) grid).getChildAt(1));
		assertEquals(View.VISIBLE, pager.getVisibility());
		assertEquals("2/2", counter());
		tap(activity.findViewById(R.id.photolistdelete));
		assertEquals("1/1", counter());
		assertEquals(pages.subList(0, 1), mapp.getPicturepath());
		tap(activity.findViewById(R.id.photolistdelete));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backReturnsToTheGridThenAsksToDiscard() throws Exception {
		tap(((ViewGroup) grid).getChildAt(0));
		back();
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(View.GONE, pager.getVisibility());
		back();
		tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL));
		assertTrue(activity.isFinishing());
	}
}
