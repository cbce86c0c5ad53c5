/*
 * Tests of the launcher screen. setUp resets MyDbHelper.helper, mounts external storage and fixes
 * the documents root. launch() checks that the launcher intent resolves to Activity_Main before
 * building it. Tests cover listing document folders by shown name through NameMaps, the buttons
 * that start other screens, copying picked images into the picture list, and the passcode gate.
 */
package com.obrevio.tinyscanfree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import com.obrevio.db.MyDbHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class Activity_MainTest {
	Application app;
	SharedPreferences prefs;
	File docs;

	@Before
	public void setUp() {
		MyDbHelper.helper = null;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences("TinyScan", 0);
		docs = new File(Environment.getExternalStorageDirectory(), "MyTinyScan/Documents");
	}

	// The launcher intent, as the system starts the app.
	ActivityController<Activity_Main> launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// Resolving MAIN with LAUNCHER also checks that the manifest declares Activity_Main as the
		// entry point.
		assertEquals(Activity_Main.class.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		return Robolectric.buildActivity(Activity_Main.class, intent).setup();
	}

	@Test
	public void documentsListedByShowNameAndOpened() throws Exception {
		new File(docs, "New Document").mkdirs();
		new File(docs, "Tax-20240101120000").mkdirs();
		// A plain file beside the folders is not listed, so the count below is 2.
		new File(docs, "note.txt").createNewFile();
		ContentValues v = new ContentValues();
		v.put("realname", "Tax-20240101120000");
		v.put("showname", "Tax/2024");
		MyDbHelper.getHelper(app).getWritableDatabase().insert("NameMaps", "id", v);
		ActivityController<Activity_Main> c = launch();
		ListView list = c.get().findViewById(R.id.main_list);
		assertEquals(2, list.getAdapter().getCount());
		// Items are shown names: the unmapped folder by its own name, the mapped one by its
		// showname.
		assertEquals("New Document", list.getAdapter().getItem(0));
		assertEquals("Tax/2024", list.getAdapter().getItem(1));

		// Tapping a row opens the document view and stores the real folder path with the shown
		// name.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertEquals(Activity_EditPhoto.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
		assertEquals(new File(docs, "Tax-20240101120000").getPath(), prefs.getString("folder_path", null));
		assertEquals("Tax/2024", prefs.getString("folder_name", null));

		// Read again when the screen shows again.
		new File(docs, "New Document(1)").mkdirs();
		// Pausing and resuming rereads the folder, so the new folder raises the count to 3.
		c.pause().resume();
		assertEquals(3, list.getAdapter().getCount());

		c.get().findViewById(R.id.main_passcode).performClick();
		assertEquals(Activity_ChangePass.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
		c.get().findViewById(R.id.main_faq).performClick();
		assertEquals(Activity_FaqTitle.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());

		// A phone, then a tablet (smallest width 600dp).
		assertFalse(MyApplication.getApplication(app).isPad());
		// Smallest width 600dp makes a freshly launched screen report a tablet.
		RuntimeEnvironment.setQualifiers("sw600dp");
		assertTrue(MyApplication.getApplication(launch().get()).isPad());
	}

	@Test
	public void scanCopiesPickedImagesIntoPictureList() throws Exception {
		Activity_Main main = launch().get();
		main.findViewById(R.id.main_scan).performClick();
		Intent pick = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());
		assertTrue(pick.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));

		// Nothing picked: nothing starts.
		shadowOf(main).receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(main).getNextStartedActivity());

		// The two pages differ in size, so their bytes differ and each copy can be matched to its
		// source.
		byte[] page1 = jpeg(40, 60), page2 = jpeg(60, 40);
		File f = new File(app.getCacheDir(), "a.jpg");
		Files.write(f.toPath(), page1);
		Uri content = Uri.parse("content://media/external/images/media/7");
		shadowOf(app.getContentResolver()).registerInputStream(content, new java.io.ByteArrayInputStream(page2));
		// One file URI and one content URI, in that order; the copied paths keep the same order.
		ClipData clip = ClipData.newRawUri("pages", Uri.fromFile(f));
		clip.addItem(new ClipData.Item(content));
		Intent picked = new Intent();
		picked.setClipData(clip);
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, picked);

		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(Activity_PictureList.class.getName(), next.getComponent().getClassName());
		MyApplication mapp = MyApplication.getApplication(main);
		ArrayList<String> paths = mapp.getPicturepath();
		assertEquals(2, paths.size());
		assertArrayEquals(page1, Files.readAllBytes(new File(paths.get(0)).toPath()));
		assertArrayEquals(page2, Files.readAllBytes(new File(paths.get(1)).toPath()));
		// The camera width and height are set to the display's pixel size.
		assertEquals(main.getResources().getDisplayMetrics().widthPixels, (int) mapp.getCamerawidth());
		assertEquals(main.getResources().getDisplayMetrics().heightPixels, (int) mapp.getCameraheight());

		Robolectric.buildActivity(Activity_PictureList.class, next).setup();
		shadowOf(Looper.getMainLooper()).idle();
		// The picture list's static pages view counts both copies.
		assertEquals("2 pages", Activity_PictureList.pages.getText().toString());
	}

	@Test
	public void passcodeAskedFirstOnlyResultOneGoesOn() {
		prefs.edit().putBoolean("isSetPass", true).commit();
		// Result 1 lets the main screen go on; RESULT_CANCELED finishes it.
		for (int result : new int[] { 1, Activity.RESULT_CANCELED }) {
			Activity_Main main = launch().get();
			IntentForResult ask = shadowOf(main).getNextStartedActivityForResult();
			assertEquals(Activity_ClosePass.class.getName(), ask.intent.getComponent().getClassName());
			shadowOf(main).receiveResult(ask.intent, result, null);
			assertEquals(result != 1, main.isFinishing());
		}
	}

	static byte[] jpeg(int w, int h) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A blank bitmap of the given size, JPEG-encoded at quality 90.
		Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}
}
