/*
 * Backs a reorderable list of page thumbnails for Activity_EditPhoto, keeping the Photo_item list
 * and the files on disk in step. getView builds each row from a 100x100 thumbnail cached under
 * "photolist"+path. Tapping a row selects it alone and calls doUpdate; delete asks for
 * confirmation, clears cache entries, deletes the file and calls updateDelete. During a drag,
 * update moves an item in memory and hides the held row until showDropItem(true). updateList then
 * renames every file to match its index, re-keys the cached drawables and reports the current page
 * through updateMove.
 */
package com.obrevio.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obrevio.tinyscanfree.Activity_EditPhoto;
import com.obrevio.tinyscanfree.MyApplication;
import com.obrevio.tinyscanfree.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class DragListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Photo_item> mlist;
	private LayoutInflater inflater;
	/**
	 * Set by update; together with holdPosition and ShowItem it decides whether the dragged row is
	 * drawn invisible.
	 */
	private boolean isChanged = false;
	private int holdPosition;
	MyApplication mapp;
	/**
	 * Per-index snapshot of cached drawables that updateList keeps while the cache keys change
	 * with the file names.
	 */
	private ArrayList<HashMap<String, Object>> drawables;
	private boolean ShowItem = false;
	private Activity_EditPhoto editPhoto;
	private String photo_path;

	public DragListAdapter(Activity_EditPhoto editPhoto, Context context, ArrayList<Photo_item> mlist, String photo_path) {
		this.context = context;
		this.mlist = mlist;
		this.editPhoto = editPhoto;
		this.photo_path = photo_path;
		inflater = LayoutInflater.from(context);
		mapp = MyApplication.getApplication(context);
		drawables = new ArrayList<HashMap<String, Object>>();

	}

	public int getCount() {
		return mlist.size();
	}

	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return arg0;
	}

	public View getView(final int position, View arg1, ViewGroup arg2) {
		final ListItemView listItemView = new ListItemView();
		// Every call inflates a fresh row; the tag stores the position, not a holder.
		View convertView = inflater.inflate(R.layout.photo_item, null);
		listItemView.delete = (ImageView) convertView.findViewById(R.id.photo_item_delete);
		listItemView.rl = (RelativeLayout) convertView.findViewById(R.id.photo_item_rl);
		listItemView.rl2 = (RelativeLayout) convertView.findViewById(R.id.photo_item_rl2);
		listItemView.move = (ImageView) convertView.findViewById(R.id.photo_item_move);
		listItemView.photo = (ImageView) convertView.findViewById(R.id.photo_item_photo);
		listItemView.photo2 = (ImageView) convertView.findViewById(R.id.photo_item_photo2);
		convertView.setTag(position);
		final Photo_item hm = mlist.get(position);
		String path = hm.getPath();
		if (hm.isShow()) {
			listItemView.delete.setVisibility(View.VISIBLE);
			listItemView.move.setVisibility(View.VISIBLE);
		}else {
			listItemView.delete.setVisibility(View.INVISIBLE);
			listItemView.move.setVisibility(View.INVISIBLE);
		}
	  
		// On a cache miss the thumbnail is decoded at 100x100 and cached; before Honeycomb it is
		// wrapped as a RecyclingBitmapDrawable instead of a plain BitmapDrawable.
		BitmapDrawable bit2 =mapp.getBitmapFromMemCache("photolist"+path);
		if (bit2==null)
		{ 
		  Bitmap bit=BitmapTools.getPhoto2(path, 100, 100);
		  if (Utils.hasHoneycomb()) {
			   bit2=new BitmapDrawable(context.getResources(), bit);
		    } else {
		    	bit2=new RecyclingBitmapDrawable(context.getResources(), bit);
		    }
		   
		   mapp.addBitmapToMemoryCache("photolist"+path, bit2);
		  }
		// Landscape thumbnails go to photo and portrait or square ones to photo2, with the other
		// view GONE; a 100x75 bitmap goes to photo.
		if (bit2.getBitmap().getWidth() > bit2.getBitmap().getHeight()) {
			listItemView.photo.setImageDrawable(bit2);
			listItemView.photo.setVisibility(View.VISIBLE);
			listItemView.photo2.setVisibility(View.GONE);
		} else {
			listItemView.photo2.setImageDrawable(bit2);
			listItemView.photo2.setVisibility(View.VISIBLE);
			listItemView.photo.setVisibility(View.GONE);
		}
		// The selected row gets a solid blue background; the others get the pressed-state
		// selector.
		if (hm.isSelected()) {
			listItemView.rl2.setBackgroundColor(Color.rgb(4, 132, 251));
		}else {
			listItemView.rl2.setBackgroundResource(R.drawable.drag_click_selector);
		}
		listItemView.rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Single selection: every other item is cleared before the activity is told which
				// page was chosen.
				for (int j = 0; j < mlist.size(); j++)
				  {   if (j==position)
					  {
						mlist.get(j).setSelected(true);
					  }
					  else {
						mlist.get(j).setSelected(false);
				     }
				  }
				notifyDataSetChanged();
				editPhoto.doUpdate(position);
			}
		});
		listItemView.delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String  m="Are you sure you want to delete this page ?";
				AlertDialog alertDialog = new AlertDialog.Builder(context).setMessage(m).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
						// Read before removal, while position still refers to the page being
						// deleted.
						final String path=editPhoto.getReshowPath(position);
						
						File file = new File(mlist.get(position).getPath());
						if (file.exists()&&file.isFile())
						{
							// The full-size, thumbnail and "main" keys are cleared, as in updateList.
							mapp.getmMemoryCache().remove(file.getPath());
							if (position==0) {
								mapp.getmMemoryCache().remove("main"+file.getPath());
							}
							mapp.getmMemoryCache().remove("photolist"+file.getPath());
							file.delete();
						}
						// The list entry is removed even when no file exists at its path.
						mlist.remove(position);
						notifyDataSetChanged();
					    editPhoto.updateDelete(path);
						
					}
				}).setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						
					}
				}).create();
				alertDialog.show();
			}
		});
		// Keeps the dragged row hidden at its new slot until showDropItem(true) is called.
		if (isChanged && position == holdPosition) {
			if (!ShowItem) {
				convertView.setVisibility(View.INVISIBLE);
			}
		}
		return convertView;
	}

	public final class ListItemView {
		public ImageView photo;
		public ImageView photo2;
		public ImageView move;
		public ImageView delete;
		public RelativeLayout rl;
		public RelativeLayout rl2;
	}

	/**
	 * Moves the item at start to index down. For [A,B,C,D,E] with start 1 and down 3: add at 4
	 * gives [A,B,C,D,B,E], and removing index 1 gives [A,C,D,B,E]. With start 3 and down 1: add at
	 * 1 gives [A,D,B,C,D,E], and removing index 4 gives [A,D,B,C,E]. Both indices must be within
	 * the list.
	 */
	public void update(int start, int down) {
		holdPosition = down;
		Photo_item group = mlist.get(start);
		if (start < down) {
			mlist.add(down + 1, group);
			mlist.remove(start);
		} else {
			mlist.add(down, group);
			mlist.remove(start + 1);
		}
		isChanged = true;
		notifyDataSetChanged();
	}

	/**
	 * Runs in three passes: snapshot drawables, rename every file to a .temp name, then rename to
	 * final names, so that no target name collides with another page's file that has not been
	 * moved yet.
	 */
	public void updateList() {
		drawables.clear();
		String path = mapp.getCurrentPath();
		int current = 0;
		for (int j = 0; j < mlist.size(); j++) {
			// Read before the keys are removed below, because they depend on the old paths.
			BitmapDrawable bit = mapp.getBitmapFromMemCache(mlist.get(j).getPath());
			BitmapDrawable bit2 = mapp.getBitmapFromMemCache("photolist" + mlist.get(j).getPath());
			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put("path", bit);
			hm.put("photopath", bit2);
			drawables.add(hm);
		}
		for (int j = 0; j < mlist.size(); j++) {
			File file = new File(mlist.get(j).getPath());
			mapp.getmMemoryCache().remove(mlist.get(j).getPath());
			mapp.getmMemoryCache().remove("photolist" + mlist.get(j).getPath());
			if (j == 0) {
				mapp.getmMemoryCache().remove("main" + mlist.get(j).getPath());
			}
	
		    file.renameTo(new File(mlist.get(j).getPath()+".temp"));
		}
		mapp.clearReuseData();
		String name;
		for (int j = 0; j < mlist.size(); j++) {
			File file = new File(mlist.get(j).getPath()+".temp");
			// The index is zero-padded to three digits: 7 becomes "007", 42 becomes "042" and 123
			// stays "123".
			if (j < 10) {
				name = "00" + j;
			} else if (j < 100) {
				name = "0" + j;
			} else {
				name = "" + j;
			}
			// Keeps the first 15 characters of the temp file name as the prefix; substring throws
			// if the name is shorter. All files land directly in photo_path.
			name = file.getName().substring(0, 15) + name + ".jpg";
			File newfile = new File(photo_path + "/" + name);
			file.renameTo(newfile);
			
			// Compared against the old path before setPath, so current becomes the new index of
			// the current page; it stays 0 if nothing matches.
			if (path.equals(mlist.get(j).getPath()))
			{
				current=j;
			}
		
			mlist.get(j).setPath(newfile.getPath());
			// Cached drawables are reinserted under the new paths, so thumbnails survive the
			// rename without being decoded again.
			mapp.addBitmapToMemoryCache(mlist.get(j).getPath(), (BitmapDrawable)drawables.get(j).get("path"));
			mapp.addBitmapToMemoryCache("photolist" + mlist.get(j).getPath(), (BitmapDrawable)drawables.get(j).get("photopath"));

			// Only the new first page gets a "main" entry, matching the removal in the second
			// pass.
			if (j == 0) {
				mapp.addBitmapToMemoryCache("main" + mlist.get(j).getPath(), (BitmapDrawable)drawables.get(j).get("path"));
			}
        }
		notifyDataSetChanged();
		editPhoto.updateMove(current);
		
	}

	public void showDropItem(boolean showItem) {
		ShowItem = showItem;
	}
	
	/**
	 * Skips the load when an argument is null or the same work is already pending. Otherwise it
	 * sets a 200x240 white placeholder that points at the new task before executing it, which is
	 * the order BitmapWorkerTask2 relies on.
	 */
	public void loadBitmap(String data, ImageView imageView,String name) {
		
		if (name != null && data != null && imageView != null) {
			if (BitmapWorkerTask2.cancelPotentialWork(data, imageView)) {
				final BitmapWorkerTask2 task = new BitmapWorkerTask2(context, imageView,name);
				Bitmap bm = BitmapTools.decodeBitmapFromResource(context.getResources(), R.drawable.white, 200, 240);
				final BitmapWorkerTask2.AsyncDrawable asyncDrawable = new BitmapWorkerTask2.AsyncDrawable(
						context.getResources(), bm, task);
				imageView.setImageDrawable(asyncDrawable);
				task.execute(data);
			}
		}

	}
	
	/**
	 * Reads only the memory cache under the given key and does no decoding.
	 */
	public void loadBitmap2(ImageView imageView,String name) {
		
		if (name != null &&  imageView != null) {
			
			BitmapDrawable bitmap=mapp.getBitmapFromMemCache(name);
			imageView.setImageDrawable(bitmap);
			
		}

	}

}
