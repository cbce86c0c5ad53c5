/*
 * Backs a list view with one text row per string of mlist. The adapter holds the very list it is
 * given, so later changes to that list show once the view reloads.
 */
package com.obrevio.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrevio.tinyscanfree.R;

import java.util.ArrayList;

/**
 * One row per string: the FAQ topics and the home screen's document names.
 */
public class FoldernameAdapter extends BaseAdapter{

	Context context;
	LayoutInflater inflater;
	ArrayList<String> mlist;

	public FoldernameAdapter(Context context,ArrayList<String> mlist) {
		this.context=context;
		this.mlist=mlist;
		inflater=LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mlist.size();
	}

	@Override
	public Object getItem(int arg0) {
		return mlist.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The id is the position, so a row's id changes when entries are inserted or removed
		// before it.
		return arg0;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		// A recycled row is reused; inflating against the parent without attaching keeps the
		// layout's own params, and the list adds the row itself.
		if (arg1==null) {
			arg1=inflater.inflate(R.layout.foldername_item, arg2, false);
		}
		TextView text=(TextView) arg1.findViewById(R.id.foldername_text);
		text.setText(mlist.get(arg0));
		return arg1;
	}

}
