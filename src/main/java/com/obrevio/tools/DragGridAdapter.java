package com.obrevio.tools;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obrevio.tinyscanfree.Activity_ListPhotos;
import com.obrevio.tinyscanfree.MyApplication;
import com.obrevio.tinyscanfree.R;

import java.util.List;

/**
 * Page thumbnails for DragGridView, a third of the screen wide. In batch mode a tap opens the page
 * in the caller's pager (message 1 to handler); otherwise every page has a delete mark and can be
 * dragged to a new place.
 */
public class DragGridAdapter extends BaseAdapter {
	private Context context;
	private List<Photo_item> mlist;
	private int itemWidth;
	private int itemHeight;
	MyApplication mapp;
	public boolean isbatch = false;
	public Handler handler;
	/**
	 * Set when the screen goes back from the grid to process its pages: from then on no thumbnail
	 * is decoded or put into the memory cache, which the caller has just cleared.
	 */
	public boolean hasback = false;

	/**
	 * Needs no Looper: callers may build it on a background thread.
	 */
	public DragGridAdapter(Context context, List<Photo_item> mlist, int screenWidth, int screenHeight) {
		this.context = context;
		this.mlist = mlist;
		mapp = MyApplication.getApplication(context);
		// Three columns; the cell has the 3:4 shape of the 300x400 thumbnails.
		itemWidth = screenWidth / 3;
		itemHeight = itemWidth * 4 / 3;
	}

	public int getCount() {
		return mlist.size();
	}

	public Object getItem(int position) {
		return mlist.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		FrameLayout layout = new FrameLayout(context);
		layout.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemHeight));
		ImageView photo = new ImageView(context);
		int padding = itemWidth / 20;
		photo.setPadding(padding, padding, padding, padding);
		photo.setScaleType(ImageView.ScaleType.FIT_CENTER);
		photo.setImageDrawable(getThumbnail(mlist.get(position).getPath()));
		layout.addView(photo, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		if (isbatch) {
			layout.setBackgroundResource(R.drawable.drag_click_selector);
			layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mapp.setListitemid(position);
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				}
			});
		} else {
			ImageView delete = new ImageView(context);
			delete.setImageResource(R.drawable.btn_remove);
			layout.addView(delete, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
			delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The file itself is deleted when the editor saves.
					Activity_ListPhotos.idlist.add(mlist.remove(position));
					notifyDataSetChanged();
				}
			});
		}
		return layout;
	}

	/**
	 * The page's thumbnail; once the screen has gone back to process its pages, only a cached one.
	 */
	private BitmapDrawable getThumbnail(String path) {
		return hasback ? mapp.getBitmapFromMemCache(path) : BitmapTools.getThumbnail(context, path);
	}

	/**
	 * Moves the page at start to index down: with [A,B,C], update(0,2) gives [B,C,A]. The editor
	 * renumbers the files in the new order when it saves.
	 */
	public void update(int start, int down) {
		mlist.add(down, mlist.remove(start));
		mapp.setIslistchanged(true);
		notifyDataSetChanged();
	}

}
