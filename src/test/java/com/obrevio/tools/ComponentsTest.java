/*
 * Checks list-row adapters and the focus marker without an activity. Rows are rendered into a
 * ListView laid out on the application context, and each image is identified by the resource id
 * its drawable was created from. The export rows are checked with the pad flag both off and on,
 * and the copy list's last row in both of its variants. The focus marker is checked through the
 * Robolectric canvas's record of what was drawn.
 */
package com.obrevio.tools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.obrevio.tinyscanfree.MyApplication;
import com.obrevio.tinyscanfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ComponentsTest {
	MyApplication mapp = (MyApplication) RuntimeEnvironment.getApplication();

	private ListView show(android.widget.BaseAdapter adapter) {
		ListView listView = new ListView(mapp);
		listView.setAdapter(adapter);
		// Measures with no size limits, then lays out at 480x2000, which is tall enough that every
		// row in these tests becomes a child.
		listView.measure(0, 0);
		listView.layout(0, 0, 480, 2000);
		return listView;
	}

	private int res(View row, int id) {
		// Robolectric records which drawable resource an image was loaded from; this returns that
		// id.
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private int shown(View row, int id) {
		return row.findViewById(id).getVisibility();
	}

	@Test
	public void exportIconsFollowDeviceKindAndState() {
		ArrayList<HashMap<String, Object>> items = new ArrayList<>();
		// Each row gives id, isPro, isEnable and isShow, in that order.
		Object[][] rows = { { 2, false, true, true }, { 3, false, false, true }, { 0, true, true, true },
				{ 7, false, true, false } };
		for (Object[] r : rows) {
			HashMap<String, Object> item = new HashMap<>();
			item.put("id", r[0]);
			item.put("isPro", r[1]);
			item.put("isEnable", r[2]);
			item.put("isShow", r[3]);
			items.add(item);
		}
		// Expected icons for ids 2, 3 and 0: the _m set when pad is off, the plain set when it is
		// on.
		int[][] expected = { { R.drawable.dropbox_m, R.drawable.evernote2_m, R.drawable.export_email2_m },
				{ R.drawable.dropbox, R.drawable.evernote2, R.drawable.export_email2 } };
		for (int pad = 0; pad < 2; pad++) {
			// The pad flag is set on the shared application before each adapter is built.
			mapp.setPad(pad == 1);
			ListView list = show(new ExportAdapter(mapp, items));
			for (int i = 0; i < 3; i++) {
				assertEquals(expected[pad][i], res(list.getChildAt(i), R.id.export_item_img));
				// Only the third row, the one with isPro true, shows its pro badge.
				assertEquals(i == 2 ? View.VISIBLE : View.INVISIBLE, shown(list.getChildAt(i), R.id.export_item_pro));
			}
			// The fourth row has isShow false, so its image and text are hidden.
			View hidden = list.getChildAt(3);
			assertEquals(View.INVISIBLE, shown(hidden, R.id.export_item_img));
			assertEquals(View.INVISIBLE, shown(hidden, R.id.export_item_text));
			// Reusing that hidden row for position 0 must show its image and text again, so the
			// adapter has to reset visibility on recycled rows.
			View reused = list.getAdapter().getView(0, hidden, list);
			assertEquals(View.VISIBLE, shown(reused, R.id.export_item_img));
			assertEquals(View.VISIBLE, shown(reused, R.id.export_item_text));
		}
	}

	@Test
	public void copyListLastRowShowsSecondIcon() {
		ArrayList<Photo_info> folders = new ArrayList<>();
		for (String name : new String[] { "Receipts", "Letters" }) {
			Photo_info info = new Photo_info();
			info.setShowname(name);
			folders.add(info);
		}
		for (boolean isout : new boolean[] { true, false }) {
			ListView list = show(new CopyAdapter(mapp, folders, isout));
			View first = list.getChildAt(0), last = list.getChildAt(1);
			assertEquals("Letters", ((android.widget.TextView) last.findViewById(R.id.group_item2_text)).getText().toString());
			assertEquals(View.VISIBLE, shown(first, R.id.group_item2_image));
			assertEquals(View.INVISIBLE, shown(first, R.id.group_item2_image2));
			assertEquals(View.INVISIBLE, shown(last, R.id.group_item2_image));
			assertEquals(View.VISIBLE, shown(last, R.id.group_item2_image2));
			// The last row's second icon is folderout only when isout is true.
			assertEquals(isout, res(last, R.id.group_item2_image2) == R.drawable.folderout);
		}
	}

	@Test
	public void focusMarkerByStateCentredOnPosition() {
		FocusView view = new FocusView(mapp);
		view.setPosition(100, 80);
		// The marker expected for each state, paired in order with the resource names below.
		Bitmap[] markers = { view.bitmap, view.bitmap1, view.bitmap2 };
		String[] names = { "bai", "lv", "red" };
		// Focus states in order: (false, false), (true, true), (true, false), each matched to one
		// marker.
		boolean[][] states = { { false, false }, { true, true }, { true, false } };
		for (int i = 0; i < 3; i++) {
			view.setFocus(states[i][0], states[i][1]);
			Canvas canvas = new Canvas();
			view.draw(canvas);
			// The marker's top-left corner sits at the position minus half its size, so a 40x40
			// marker at (100, 80) is drawn at (80, 60).
			assertEquals("Bitmap for resource:com.obrevio.tinyscanfree:drawable/" + names[i] + " at ("
					+ (100 - markers[i].getWidth() / 2) + "," + (80 - markers[i].getHeight() / 2) + ")",
					shadowOf(canvas).getDescription());
		}
	}
}
