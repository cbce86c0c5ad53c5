/*
 * Loads an image file into a BitmapDrawable on a background thread, and shows it on an ImageView
 * only if that view still points at this task. Callers first call cancelPotentialWork. They then
 * set on the view an AsyncDrawable that holds a placeholder and a weak reference to the new task,
 * and finally execute the task with the file path; DragListAdapter.loadBitmap follows this order.
 * That AsyncDrawable is the only link from a view back to its task, so getBitmapWorkerTask reads
 * it to detect stale or duplicate work.
 */
package com.obrevio.tools;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.obrevio.tinyscanfree.MyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class BitmapWorkerTask2 extends AsyncTask<String, Void, BitmapDrawable> {
    private final WeakReference<ImageView> imageViewReference;
    /**
     * data is set only when doInBackground starts, so until then it is null and
     * cancelPotentialWork treats a pending task as different work.
     */
    private String data,name;
    private BitmapDrawable bitmap2=null;
    private ArrayList<Integer> screenSize;
    private Context context;
    private MyApplication mapp;
    public BitmapWorkerTask2(Context context,ImageView imageView,String name) {
        // Use a WeakReference to ensure the ImageView can be garbage collected
        imageViewReference = new WeakReference<ImageView>(imageView);
        this.name=name;
        this.context=context;
        this.mapp=MyApplication.getApplication(context);
    }
    
    // Decode image in background.
    @Override
    protected BitmapDrawable doInBackground(String... params) {
       data = params[0];
        try {
        	 // The first two entries of the returned list are passed as the requested width and
        	 // height for the sampled decode.
        	 screenSize=BitmapTools.getSize(data);
        	 bitmap2=new BitmapDrawable(context.getResources(), mapp.decodeSampledBitmapFromFile(data, screenSize.get(0), screenSize.get(1)));
	         // When the sampled decode yields no bitmap, the file is decoded again with
	         // BitmapFactory without options (full size), and that drawable is registered through
	         // addReusableBit.
	         if (bitmap2.getBitmap()==null)
	         {  
	           bitmap2=getBitmapDrawable(BitmapFactory.decodeStream(new FileInputStream(new File(data))));
	            mapp.addReusableBit(bitmap2);
	         }
         } catch (FileNotFoundException e) {
			e.printStackTrace();
		 }
		return bitmap2;
    }
    
    // Once complete, see if ImageView is still around and set bitmap.
    @Override
    protected void onPostExecute(BitmapDrawable result) {
    	if (isCancelled()) {
    		result = null;
        }
    
    	if (imageViewReference != null && result != null) {
            final ImageView imageView = imageViewReference.get();
            final BitmapWorkerTask2 bitmapWorkerTask =
                    getBitmapWorkerTask(imageView);
            // A view recycled for another path now holds an AsyncDrawable for a newer task, so a
            // stale result is dropped here instead of overwriting it.
            if (this == bitmapWorkerTask && imageView != null) {
                imageView.setImageDrawable(result);
            }
        }
		
    }
    
    
    
    /**
     * Returns true when the caller should start a new task, and false when this view's task
     * already has the same data.
     */
    public static boolean cancelPotentialWork(String data, ImageView imageView) {
        final BitmapWorkerTask2 bitmapWorkerTask = getBitmapWorkerTask(imageView);

        if (bitmapWorkerTask != null) {
            final String bitmapData = bitmapWorkerTask.data;
            // If bitmapData is not yet set or it differs from the new data
            if (bitmapData != data) {
                // Cancel previous task
                bitmapWorkerTask.cancel(true);
            } else {
                // The same work is already in progress
                return false;
            }
        }
        // No task associated with the ImageView, or an existing task was
        // cancelled
        return true;
    }
    
    /**
     * Yields null when the view is null, when its drawable is not an AsyncDrawable (for example a
     * finished image), or when the task has been garbage collected.
     */
    private static BitmapWorkerTask2 getBitmapWorkerTask(ImageView imageView) {
	       if (imageView != null) {
	           final Drawable drawable = imageView.getDrawable();
	           if (drawable instanceof AsyncDrawable) {
	               final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
	               return asyncDrawable.getBitmapWorkerTask();
	           }
	        }
     return null;
   }
    
    /**
     * Placeholder drawable set on the view while loading, holding the task weakly so the view does
     * not keep a finished task alive.
     */
    public static class AsyncDrawable extends BitmapDrawable {
        private final WeakReference<BitmapWorkerTask2> bitmapWorkerTaskReference;

        public AsyncDrawable(Resources res,
                Bitmap bitmap,
                BitmapWorkerTask2 bitmapWorkerTask) {
           super(res, bitmap);
           bitmapWorkerTaskReference =
            new WeakReference<BitmapWorkerTask2>(bitmapWorkerTask);
        }

       public BitmapWorkerTask2 getBitmapWorkerTask() {
           return bitmapWorkerTaskReference.get();
        }
    }
    
    
    
    
    
    public BitmapDrawable getBitmapDrawable(Bitmap bm)
	{
		return new BitmapDrawable(context.getResources(), bm);
	}
    
    
    
}
