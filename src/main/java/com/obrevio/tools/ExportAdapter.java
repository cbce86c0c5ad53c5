/*
 * Backs a list of export destinations. Each row is a map whose "id" picks a label and an icon,
 * while "isPro", "isEnable" and "isShow" decide which icon set is used and whether the row is
 * visible. Icons come from four parallel drawable arrays, chosen by whether mapp.isPad() is true.
 * Rows are recycled through a tagged holder, so every field of a reused row is set again on each
 * bind.
 */
package com.obrevio.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrevio.tinyscanfree.MyApplication;
import com.obrevio.tinyscanfree.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ExportAdapter extends BaseAdapter {
	LayoutInflater inflater;
	ArrayList<HashMap<String, Object>> mlist;
	Context context;
	/**
	 * Entries line up by index with text and the other three arrays, so an "id" must be 0 to 8.
	 * This set is used on pad for enabled rows that are not pro.
	 */
	int[] imgid = { R.drawable.export_email, R.drawable.emailme,
			R.drawable.dropbox, R.drawable.evernote, R.drawable.drive,
			R.drawable.box, R.drawable.onedriver, R.drawable.openin,R.drawable.openin };
	/**
	 * Used on pad for pro rows and for disabled rows.
	 */
	int[] imgid2 = { R.drawable.export_email2, R.drawable.emailme2,
			R.drawable.dropbox2, R.drawable.evernote2, R.drawable.drive2,
			R.drawable.box2, R.drawable.onedriver2, R.drawable.openin2,R.drawable.openin2 };
	/**
	 * Used off pad for enabled rows that are not pro.
	 */
	int[] imgid3 = { R.drawable.export_email_m, R.drawable.emailme_m,
			R.drawable.dropbox_m, R.drawable.evernote_m, R.drawable.drive_m,
			R.drawable.box_m, R.drawable.onedriver_m, R.drawable.openin_m,R.drawable.openin_m };
	/**
	 * Used off pad for pro rows and for disabled rows.
	 */
	int[] imgid4 = { R.drawable.export_email2_m, R.drawable.emailme2_m,
			R.drawable.dropbox2_m, R.drawable.evernote2_m,
			R.drawable.drive2_m, R.drawable.box2_m, R.drawable.onedriver2_m,
			R.drawable.openin2_m,R.drawable.openin2_m };
	String[] text = { "Email", "Email me", "Dropbox", "Evernote",
			"Google Drive", "Box", "OneDrive", "Open in", "Open in" };
	/**
	 * Holds the three child views of a row, so a recycled row skips findViewById.
	 */
	public final class ExportItemView {
		public ImageView image;
		public ImageView pro;
		public TextView name;
	}

	MyApplication mapp;

	public ExportAdapter(Context context,
			ArrayList<HashMap<String, Object>> mlist) {
		this.context = context;
		// The list is kept by reference, so getCount and getView read the caller's current
		// contents.
		this.mlist = mlist;
		this.inflater = LayoutInflater.from(context);
		mapp = MyApplication.getApplication(context);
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
		// The row position doubles as its id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ExportItemView exportItemView;
		// A layout is inflated only when there is no view to reuse, and it is chosen by isPad.
		if (convertView == null) {
			exportItemView = new ExportItemView();
			if (mapp.isPad()) {
				convertView = inflater.inflate(R.layout.export_item2, null);
			} else {
				convertView = inflater.inflate(R.layout.export_item, null);
			}

			exportItemView.image = (ImageView) convertView
					.findViewById(R.id.export_item_img);
			exportItemView.pro = (ImageView) convertView
					.findViewById(R.id.export_item_pro);
			exportItemView.name = (TextView) convertView
					.findViewById(R.id.export_item_text);
			// The holder rides on the row view, so the else branch can recover it from a recycled
			// view.
			convertView.setTag(exportItemView);
		} else {
			exportItemView = (ExportItemView) convertView.getTag();
		}
		// Unboxing a missing "isPro", "isEnable", "isShow" or "id" key throws
		// NullPointerException, so every map needs all four.
		if ((Boolean) mlist.get(position).get("isPro")) {
			exportItemView.pro.setVisibility(View.VISIBLE);
			if (mapp.isPad()) {
				exportItemView.image
						.setImageResource(imgid2[((Integer) mlist.get(position)
								.get("id"))]);
			} else {
				exportItemView.image
						.setImageResource(imgid4[((Integer) mlist.get(position)
								.get("id"))]);
			}

		} else {
			// For example, off pad with isPro false, isEnable true and id 2, the icon is imgid3[2]
			// and the label is text[2].
			exportItemView.pro.setVisibility(View.INVISIBLE);
			if (mapp.isPad()) {
				if ((Boolean) mlist.get(position).get("isEnable")) {
					exportItemView.image
							.setImageResource(imgid[((Integer) mlist.get(
									position).get("id"))]);
				} else {
					exportItemView.image
							.setImageResource(imgid2[((Integer) mlist.get(
									position).get("id"))]);
				}
			} else {
				if ((Boolean) mlist.get(position).get("isEnable")) {
					exportItemView.image
							.setImageResource(imgid3[((Integer) mlist.get(
									position).get("id"))]);
				} else {
					exportItemView.image
							.setImageResource(imgid4[((Integer) mlist.get(
									position).get("id"))]);
				}
			}
		}
		exportItemView.name.setText(text[((Integer) mlist.get(position).get(
				"id"))]);
		// A recycled row may have been hidden by an earlier isShow of false, so visibility is
		// reset first.
		exportItemView.image.setVisibility(View.VISIBLE);
		exportItemView.name.setVisibility(View.VISIBLE);
		// INVISIBLE hides the row's content but keeps its space in the list.
		if (!(Boolean) mlist.get(position).get("isShow")) {
			exportItemView.pro.setVisibility(View.INVISIBLE);
			exportItemView.image.setVisibility(View.INVISIBLE);
			exportItemView.name.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
}
