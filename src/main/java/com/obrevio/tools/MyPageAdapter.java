package com.obrevio.tools;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrevio.tinyscanfree.R;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.util.ArrayList;

/**
 * One zoomable page per item. Each page's view is tagged with its Photo_item, so the screen can
 * find the page shown with findViewWithTag. Pages show the page's thumbnail.
 */
public class MyPageAdapter extends PagerAdapter {
	private Context context;
	private ArrayList<Photo_item> list;
	private LayoutInflater inflater;
	public boolean isbatch = false;

	public MyPageAdapter(Context context, ArrayList<Photo_item> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Photo_item item = list.get(position);
		View view = inflater.inflate(R.layout.page_item, container, false);
		view.setTag(item);
		ImageViewTouch image = (ImageViewTouch) view.findViewById(R.id.photo);
		image.setImageDrawable(BitmapTools.getThumbnail(context, item.getPath()));
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
