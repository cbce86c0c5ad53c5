/*
 * Runs a background queue that post-processes captured images one at a time. Each start request
 * appends a source path, a filter type and a resize flag to three parallel lists, and at most one
 * worker thread drains them from index 0. For each entry the worker decodes the file and may
 * downsize and rotate it. It then applies the GPUImage filter chosen by the type and writes a JPEG
 * to the destination recorded in the PicturePath table. Finally it deletes that row and drops the
 * entry. The static isRunning flag tells later requests that a worker is already draining, so they
 * only enqueue.
 */
package com.obrevio.tools;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.obrevio.db.MyDbHelper;
import com.obrevio.tinyscanfree.MyApplication;
import com.obrevio.tinyscanfree.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Comparator;

import jp.co.cyberagent.android.gpuimage.extension.GPUImageWrapper;

public class MyService extends Service{
    private final static String TAG = "MyService";
    public static final String ACTION = "com.obrevio.tools.MyService";
    /**
     * Static, so it describes the worker across service instances; it is set before the worker
     * starts and cleared when the queue empties.
     */
    public static boolean isRunning =false;
    /**
     * Parallel queue lists whose entries at the same index form one job; all three are changed
     * only while holding the startpath lock.
     */
    ArrayList<String> startpath = new ArrayList<String>();
    ArrayList<String> endpath = new ArrayList<String>();
	ArrayList<Integer> type = new ArrayList<Integer>();
	ArrayList<Boolean> flag = new ArrayList<Boolean>();
	/**
	 * Upper bound in pixels for a downsized image, applied after the memory-based limit.
	 */
	private static int max = 8000000;
	/**
	 * Multiplied by the large memory class and divided by 8 to get the pixel limit, e.g. 256 gives
	 * 256*130000/8 = 4,160,000 pixels.
	 */
	private static int maxperm = 130000;
	private SQLiteDatabase db;
	MyApplication mapp;
	Context context;
	private MyDbHelper mDbHelper;
	    @Override 
	    public IBinder onBind(Intent intent) { 
	        Log.v(TAG, "ServiceDemo onBind"); 
	        return null; 
	    } 
	    
	    @Override 
	    public void onCreate() { 
	        Log.e(TAG, "ServiceDemo onCreate");  
	        mDbHelper = MyDbHelper.getHelper(this);
			// The writable database is opened once here and then used both by the worker and by
			// getEndPath.
			db = mDbHelper.getWritableDatabase();
            context = this;
            mapp = MyApplication.getApplication(this);
	        super.onCreate(); 
	    } 
	     
	    @Override 
	    public void onDestroy() { 
	        Log.e(TAG, "ServiceDemo onDestroy");  
	        isRunning = false;
	        super.onDestroy(); 
	    }


    Thread mThread;
    Comparator<String> comparator = new Comparator<String>(){

        @Override
        public int compare(String str1, String str2) {
            String string1 = str1.substring(str1.length()-7,str1.length()-4);
            String string2 = str2.substring(str2.length()-7,str2.length()-4);
            return string1.compareTo(string2);
        }
    };
        @Override 
	    public void onStart(Intent intent, int startId) { 
	        Log.e(TAG, "ServiceDemo onStart");  
	        try {
	        	// Missing extras cause an exception that is caught below, so such a request is
	        	// dropped. A missing type reads as 0, which applies no filter.
	        	Bundle b = intent.getExtras();
	        	int gettype = b.getInt("type");
	        	String getstartpath = b.getString("startpath");
	        	boolean getflag = b.getBoolean("flag");
	        	// The worker removes from these lists and clears isRunning under the same lock.
	        	synchronized (startpath) {
	        		type.add(gettype);
	        		startpath.add(getstartpath);
	        		flag.add(getflag);
	        	}
	        	// When a worker is already running the entry is only enqueued, and that worker
	        	// reaches it because it rechecks the queue under the lock before exiting.
	        	if(isRunning){
                	Log.e("isrunning","isrunning");
                }
                else{
	        	mThread = new Thread(new Runnable() {
                @Override
                public void run() {

                    // This condition reads the list without the lock; the locked check at the end
                    // of each pass is what actually ends the loop.
                    for (; startpath!=null && !startpath.isEmpty();){

                        if(mThread != null && !mThread.isInterrupted()){
                            isRunning = true;
                            Log.e("isrunning","true"+startpath.get(0));
                            Bitmap saveBitmap = null;
                            try{
                                // A file that fails to open or decode leaves saveBitmap null. Its
                                // entry is still deleted and removed below, so it is skipped
                                // rather than retried.
                                FileInputStream in = new FileInputStream(new File(startpath.get(0)));
                                saveBitmap = BitmapFactory.decodeStream(in);
                                in.close();
                                Log.e("REEO",saveBitmap.getWidth()+"asdfasgg"+saveBitmap.getHeight());
                            }
                            catch(Exception e){
                                Log.e("REEO",e.toString());
                            }
                            if(saveBitmap != null ){

                                // A false flag requests downsizing and orientation fixes; a true
                                // flag keeps the decoded size.
                                if(!flag.get(0)){
                                    saveBitmap = getRightSize(saveBitmap);
                                }

                                // Types 1, 2 and 4 select a filter; any other value is saved
                                // unfiltered.
                                if(type.get(0) == 1){
                                    saveBitmap = GPUImageWrapper.processFastDocument(context, GPUImageWrapper.eBlurSize.BLURSIZE_BASE,saveBitmap);
                                }
                                else if(type.get(0) == 2){
                                    saveBitmap = GPUImageWrapper.processFastAdaptiveThreshold(context, GPUImageWrapper.eBlurSize.BLURSIZE_BASE,saveBitmap);
                                }
                                else if(type.get(0) == 4){
                                    saveBitmap = GPUImageWrapper.processGrayscale(context,saveBitmap);
                                }
                                // save reads startpath.get(0), so it must run before the entry is
                                // removed.
                                save(saveBitmap);
                            }
                            // The row is deleted whether or not the save succeeded.
                            db.delete("PicturePath","startpath = ?",
                                    new String[]{startpath.get(0)});
                            synchronized (startpath) {
                                startpath.remove(0);

                                type.remove(0);
                                flag.remove(0);
                            }
                        }

                        synchronized (startpath) {
                            // onStart appends under this lock before reading isRunning. An entry
                            // added before this check therefore keeps the loop going, and one
                            // added after it sees isRunning false and starts a new worker.
                            if(startpath.isEmpty()){
                                isRunning = false;
                                break;
                            }
                        }
                    }
                }
            });
	        // Set before start() so that a request arriving before the thread runs only enqueues
	        // and does not start a second worker.
	        isRunning = true;
	        mThread.start();
                }
	        	
	        } catch (Exception e) {
	        	Log.e("ERRO", e.toString());
	        }
	        
	        super.onStart(intent, startId); 
	    } 
	     
	    @Override 
	    public int onStartCommand(Intent intent, int flags, int startId) { 
	        Log.e(TAG, "ServiceDemo onStartCommand");  
	        // The default implementation calls onStart, which does the enqueueing.
	        return super.onStartCommand(intent, flags, startId); 
	    }
	    
	    /**
	     * Writes to the head entry's destination as JPEG at quality 85. If external storage is not
	     * mounted, the service shows a toast on the main thread and writes no file.
	     */
	    public void save(Bitmap saveBitmap){
			if(ExistSDCard()){
			String photo_path = getEndPath(startpath.get(0));
			    File newfile = new File(photo_path);
			    
			    Log.e("path",photo_path);
						try {
							OutputStream out = new BufferedOutputStream(new FileOutputStream(newfile)); 
							saveBitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
							out.flush();
							out.close();
							Log.e("success","success");
						} catch (FileNotFoundException e) {	
							Log.e("ERRO",e.toString());
						}
						catch (IOException e) {
							Log.e("ERRO",e.toString());
						}
				
				}else
				{
					// save runs on the worker thread, which has no looper for a toast.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(MyService.this, 
									getResources().getString(R.string.sdcardnotready), 
									Toast.LENGTH_SHORT).show();
						}
					});}	
			
		}
	    /**
	     * True only for MEDIA_MOUNTED; a read-only mount counts as not ready.
	     */
	    private boolean  ExistSDCard() {    
	        if (android.os.Environment.getExternalStorageState().equals(   
	                android.os.Environment.MEDIA_MOUNTED)) {   
	            return true;  
	        } else   
	            return false;  
	    }
	    
	    @SuppressWarnings("deprecation")
		public Bitmap getRightSize(Bitmap nowBitmap) {
			
			ActivityManager manager = (ActivityManager) 
				getSystemService(Context.ACTIVITY_SERVICE);
			// The large memory class is in megabytes and sets the pixel budget through maxperm.
			int memorysize = manager.getLargeMemoryClass();
			int photosize = memorysize*maxperm/8;
			if(photosize > max)
				photosize = max;
			
			Log.e("wh",nowBitmap.getWidth()+"fasd"+nowBitmap.getHeight());
			float size = nowBitmap.getWidth()*nowBitmap.getHeight();
			if(size < photosize){
				
			}
			else{
				// The scale factor is the square root of the pixel ratio, so the area shrinks to
				// the budget: 4000x3000 is 12,000,000 pixels, and against 4,160,000 that gives a
				// ratio of about 0.589, or about 2355x1766.
				float ratio = (float) Math.sqrt(photosize/size);
				Matrix matrix = new Matrix();
				matrix.postScale(ratio, ratio);
				nowBitmap = Bitmap.createBitmap(nowBitmap, 0, 0,nowBitmap.getWidth(),
						nowBitmap.getHeight(), matrix, true);
			}
			Log.e("nowBitmapwh",nowBitmap.getWidth()+"fasd"+nowBitmap.getHeight());

			// On non-tablet devices a landscape bitmap is turned 90 degrees to portrait.
			if(!mapp.isPad() && nowBitmap != null ){
				if(nowBitmap.getWidth() > nowBitmap.getHeight()){
					Matrix matrix = new Matrix();
					matrix.postRotate(90);
					nowBitmap = Bitmap.createBitmap(nowBitmap, 0, 0,nowBitmap.getWidth(),
							nowBitmap.getHeight(), matrix, true);
				}
			}


			// Turned a further 180 degrees only when isAmazon is set, the device is not a pad and
			// isFront is false.
			if(mapp.isAmazon() ){
				if(!mapp.isPad()){
					if(!mapp.isFront()){
						Matrix matrix = new Matrix();
						matrix.postRotate(180);
						nowBitmap = Bitmap.createBitmap(nowBitmap, 0, 0,nowBitmap.getWidth(),
								nowBitmap.getHeight(), matrix, true);
					}
				}
			}

			return nowBitmap;
			
		}
	    
	    /**
	     * Returns the destination from the newest row (highest id) for this source path. With no
	     * row it returns the source itself, so the output overwrites the input.
	     */
	    public String getEndPath(String start){
			String[] columns = {"id","endpath"};
			String orderby = "id"+" DESC";
			String selection = "startpath = ?";
			String[] selectionArgs = {
					start
			};
			String endpath;
			Cursor cursor = db.query("PicturePath",columns,selection, selectionArgs, null, null, orderby);
			if(cursor.moveToFirst())
			{
				endpath = cursor.getString(cursor.getColumnIndex("endpath"));
				
			}else
			{
				endpath = start;
			}
			cursor.close();
			
			return endpath;
		}
	    
		
}
