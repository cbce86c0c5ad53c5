/*
 * Binds each map in mlist to a row holding an image, a name and a radio button. All three values
 * are read again on every getView. The first inflation of a row looks up its three child views
 * once and keeps them in a PageSizeItemView tag, which later reuses read back.
 */
package com.obrevio.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obrevio.tinyscanfree.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One row per page size: the map's "image" (a drawable id), "size" (the name) and "selected"
 * (whether it is the size in use).
 */
public class PageSizeAdapter extends BaseAdapter {
	LayoutInflater inflater;
	ArrayList<HashMap<String, Object>> mlist;
	Context context;

	/**
	 * Holder for one row's children, so that a recycled row skips findViewById.
	 */
	public final class PageSizeItemView {
		public ImageView image;
		public TextView size;
		public RadioButton selected;
	}

	public PageSizeAdapter(Context context, ArrayList<HashMap<String, Object>> mlist) {
		this.context = context;
		this.mlist = mlist;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PageSizeItemView itemView;
		if (convertView == null) {
			itemView = new PageSizeItemView();
			// With a null parent the root layout's own layout params are dropped, and the list
			// gives the row default ones.
			convertView = inflater.inflate(R.layout.pagesize_item, null);
			itemView.image = (ImageView) convertView.findViewById(R.id.pagesize_item_image);
			itemView.size = (TextView) convertView.findViewById(R.id.pagesize_item_text);
			itemView.selected = (RadioButton) convertView.findViewById(R.id.pagesize_item_selected);
			convertView.setTag(itemView);
		} else {
			itemView = (PageSizeItemView) convertView.getTag();
		}
		// Each map needs an Integer under image and a Boolean under selected: a missing key fails
		// on unboxing, and another type fails the cast.
		itemView.image.setImageResource((Integer) mlist.get(position).get("image"));
		itemView.size.setText((String) mlist.get(position).get("size"));
		// This runs for recycled rows too, so a reused button never keeps the check of the row it
		// showed before.
		itemView.selected.setChecked((Boolean) mlist.get(position).get("selected"));
		return convertView;
	}
}
