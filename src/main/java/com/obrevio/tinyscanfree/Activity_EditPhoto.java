package com.obrevio.tinyscanfree;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrevio.tools.DragListAdapter;
import com.obrevio.tools.DragListView;
import com.obrevio.tools.Photo_item;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The document view: the pages of the document in the preferences' "folder_path" as a strip
 * (select, delete and drag-reorder through DragListAdapter) and the chosen page large.
 */
public class Activity_EditPhoto extends BaseActivity {
	private DragListView dragView;
	private DragListAdapter adapter;
	private ArrayList<Photo_item> list;
	private ImageView image;
	private ImageView back;
	private ImageView edit;
	private TextView name;
	private TextView arrange;
	private boolean isArranging = false;
	private String folder_path;
	MyApplication mapp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		mapp = MyApplication.getApplication(context);
		if (!mapp.isPad()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.editphoto);
		preferences = getSharedPreferences("TinyScan", MODE_PRIVATE);
		image = (ImageView) findViewById(R.id.editphoto_image);
		name = (TextView) findViewById(R.id.editphoto_name);
		dragView = (DragListView) findViewById(R.id.editphoto_list);
		back = (ImageView) findViewById(R.id.editphoto_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The rows' delete and move handles show while the strip is being arranged.
		arrange = (TextView) findViewById(R.id.editphoto_arrange);
		arrange.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isArranging = !isArranging;
				for (Photo_item item : list) {
					item.setShow(isArranging);
				}
				arrange.setText(isArranging ? R.string.done : R.string.editphoto_arrange);
				adapter.notifyDataSetChanged();
			}
		});
		edit = (ImageView) findViewById(R.id.editphoto_edit);
		edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, Activity_ListPhotos.class);
				intent.putExtra("mlist", getPages());
				intent.putExtra("folder_root_path", new File(folder_path).getParent() + "/");
				intent.putExtra("folder_name", preferences.getString("folder_name", ""));
				intent.putExtra("photo_path", folder_path);
				intent.putExtra("isBatch", false);
				startActivityForResult(intent, 0);
			}
		});
		loadPages();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1: pages or name changed (the folder may have been renamed); 2: the document is gone.
		if (resultCode == 1) {
			loadPages();
		} else if (resultCode == 2) {
			finish();
		}
	}

	private void loadPages() {
		folder_path = preferences.getString("folder_path", "");
		name.setText(preferences.getString("folder_name", ""));
		// Another screen renumbered or replaced pages: their cached bitmaps are stale.
		if (mapp.isUpdate()) {
			mapp.clearMemCache();
			mapp.setUpdate(false);
		}
		list = getPages();
		isArranging = false;
		arrange.setText(R.string.editphoto_arrange);
		adapter = new DragListAdapter(this, context, list, folder_path);
		dragView.setAdapter(adapter);
		if (list.size() > 0) {
			updateMove(0);
		}
	}

	/**
	 * The .jpg pages of the document, in the order of the three digits before ".jpg".
	 */
	private ArrayList<Photo_item> getPages() {
		ArrayList<String> names = new ArrayList<String>();
		String[] files = new File(folder_path).list();
		if (files != null) {
			for (String file : files) {
				if (file.endsWith(".jpg")) {
					names.add(file);
				}
			}
		}
		Collections.sort(names, new Comparator<String>() {
			public int compare(String s1, String s2) {
				return s1.substring(s1.length() - 7).compareTo(s2.substring(s2.length() - 7));
			}
		});
		ArrayList<Photo_item> pages = new ArrayList<Photo_item>();
		for (String file : names) {
			Photo_item item = new Photo_item();
			item.setPath(folder_path + "/" + file);
			pages.add(item);
		}
		return pages;
	}

	/**
	 * Shows the page at position large and makes it the current page.
	 */
	public void doUpdate(int position) {
		String path = list.get(position).getPath();
		mapp.setCurrentPath(path);
		adapter.loadBitmap(path, image, path);
	}

	/**
	 * The page to show once the page at position is deleted: the current page, or when that is
	 * the one deleted, the page after it (the one before it for the last page).
	 */
	public String getReshowPath(int position) {
		String path = mapp.getCurrentPath();
		if (path.equals(list.get(position).getPath())) {
			if (position + 1 < list.size()) {
				path = list.get(position + 1).getPath();
			} else if (position > 0) {
				path = list.get(position - 1).getPath();
			}
		}
		return path;
	}

	/**
	 * Called after a page was deleted: shows path; with no page left the empty document folder is
	 * removed and the view closes.
	 */
	public void updateDelete(String path) {
		if (list.size() == 0) {
			new File(folder_path).delete();
			finish();
			return;
		}
		int position = 0;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getPath().equals(path)) {
				position = i;
			}
		}
		updateMove(position);
	}

	/**
	 * Marks the page at position as the chosen one in the strip and shows it.
	 */
	public void updateMove(int position) {
		for (int i = 0; i < list.size(); i++) {
			list.get(i).setSelected(i == position);
		}
		adapter.notifyDataSetChanged();
		doUpdate(position);
	}
}
