/*
 * Lists Photo_info entries by their display name, inflating a new group_item2 row for every
 * position and marking the last row differently from all others.
 */
package com.obrevio.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrevio.tinyscanfree.R;

import java.util.ArrayList;
import java.util.HashMap;

public   class  CopyAdapter extends BaseAdapter{

	
	Context context;
	LayoutInflater inflater;
	ArrayList<Photo_info> mlist;
	HashMap<String, Object> hm;
	/**
	 * When true, the last row's second icon is switched to the folderout drawable; otherwise it
	 * keeps the layout's own image.
	 */
	boolean isout;
	
	public CopyAdapter(Context context,ArrayList<Photo_info> mlist,boolean isout) {
		this.context=context;
		this.mlist=mlist;
		this.isout=isout;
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
		return arg0;
	}

	@Override
	public View getView(final int position, View arg1, ViewGroup arg2) {
		 final  ListItemView listItemView=new ListItemView();
	        // The recycled view argument is ignored, so no state from an earlier row can carry
	        // over.
	        View convertView=inflater.inflate(R.layout.group_item2, null);
	        listItemView.text=(TextView) convertView.findViewById(R.id.group_item2_text);
	        listItemView.image=(ImageView) convertView.findViewById(R.id.group_item2_image);
	        listItemView.image2=(ImageView) convertView.findViewById(R.id.group_item2_image2);
	        convertView.setTag(listItemView);
	        listItemView.text.setText(mlist.get(position).getShowname());
	       
			// Only the last position hides the first icon and shows the second; for example, with
			// three items only position 2 does this, and rows 0 and 1 do the reverse.
			if (position==mlist.size()-1)
			{
				listItemView.image.setVisibility(View.INVISIBLE);
				if (isout) {
					listItemView.image2.setImageResource(R.drawable.folderout);
				}
				listItemView.image2.setVisibility(View.VISIBLE);
			}
			else
			{
				listItemView.image.setVisibility(View.VISIBLE);
				listItemView.image2.setVisibility(View.INVISIBLE);
			}
		
		return convertView;
	}
	
	public final class ListItemView{
		public TextView text;
		public ImageView image,image2;
	}
	

	
}
