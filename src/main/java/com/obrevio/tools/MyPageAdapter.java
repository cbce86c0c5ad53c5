package com.obrevio.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrevio.tinyscanfree.MyApplication;
import com.obrevio.tinyscanfree.R;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.util.ArrayList;

/**
 * One zoomable page per item. Each page's view is tagged with its Photo_item, so the screen can
 * find the page shown with findViewWithTag. Pages show the thumbnail kept in the memory cache
 * under the page's path, decoded at 300x400 on a miss.
 */
public class MyPageAdapter extends PagerAdapter {
	private Context context;
	private ArrayList<Photo_item> list;
	private LayoutInflater inflater;
	MyApplication mapp;
	public boolean isbatch = false;

	public MyPageAdapter(Context context, ArrayList<Photo_item> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		mapp = MyApplication.getApplication(context);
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
		String path = item.getPath();
		BitmapDrawable bitmap = mapp.getBitmapFromMemCache(path);
		if (bitmap == null) {
			Bitmap mbit = BitmapTools.getPhoto2(path, 300, 400);
			bitmap = Utils.hasHoneycomb() ? new BitmapDrawable(context.getResources(), mbit) : new RecyclingBitmapDrawable(context.getResources(), mbit);
			mapp.addBitmapToMemoryCache(path, bitmap);
		}
		ImageViewTouch image = (ImageViewTouch) view.findViewById(R.id.photo);
		image.setImageDrawable(bitmap);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
