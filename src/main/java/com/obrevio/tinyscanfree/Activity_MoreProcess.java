/*
 * Walks the user through the captured page images one at a time: it proposes a four-corner crop
 * for each page, lets the user adjust, rotate and pick a page size, then hands each page to a
 * background worker that transforms, filters and saves it into a document folder. onCreate
 * prepares the folder and size list and posts message 7, whose handler calls getCropImage; that
 * thread loads the page at index, finds corners with LibImgFun.ImgFunInt and posts message 0,
 * which builds the CropImageView3. Save queues the page into four parallel lists drained by
 * pictureThread, then either posts 11 to load the next page or waits on the last page. The worker
 * posts 12 when done, which opens Activity_EditPhoto and broadcasts "ExitApp" so this activity
 * finishes. index, isRunning, isSuccess, isbigRunning and canfinish are shared between the UI
 * thread and the two background threads.
 */
package com.obrevio.tinyscanfree;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrevio.db.MyDbHelper;
import com.obrevio.tools.BitmapTools;
import com.obrevio.tools.CropImageView3;
import com.obrevio.tools.LibImgFun;
import com.obrevio.tools.PageSizeAdapter;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.extension.GPUImageWrapper;
import jp.co.cyberagent.android.gpuimage.extension.GPUImageWrapper.eBlurSize;

public class Activity_MoreProcess extends BaseActivity {
	private Context context;
	private MyApplication mapp;
	TextView pagenum;
	private ImageView full, rotate;
	private TextView sizeText;
	TextView cancel, save;
	private LinearLayout ll;
	/**
	 * Four corner points as x,y pairs in the order left, top, right, bottom, matching the
	 * CropImageView3 constructor; message 0 fills them in nowBitmap coordinates and then rescales
	 * them to the displayed bitmap.
	 */
	private int[] data;
	private CropImageView3 mCropImage;
	/**
	 * bitmap is the copy shown in the crop view; the other four are the stages of the
	 * edge-detection pipeline in getCropImage, kept as fields so onDestroy can recycle them.
	 */
	private Bitmap bitmap,resized,closed,sharpened,edges;
	private Point left, top, right, bottom;
	/**
	 * Position in mapp.getPicturepath() of the page on screen; message 11 advances it, while
	 * skipping a page removes the entry and keeps the same index.
	 */
	int index = 0;
	/**
	 * Queue of page indices awaiting the worker; the entry at position 0 of each of the four lists
	 * describes the same page.
	 */
	ArrayList<Integer> idlist;
	ArrayList<Integer> degreelist;
	ArrayList<String> pathlist;
	ArrayList<int[]> datalist;
	/**
	 * Records which of the crop view's initPoint or initPoint2 was applied last, so the full
	 * button alternates between them.
	 */
	private boolean isfull = false;
	/**
	 * Grows by 90 on each rotate tap and is reduced modulo 360 at the next tap and when the page
	 * is queued, so the queued value is 0, 90, 180 or 270.
	 */
	private int degree = 0;
	/**
	 * isRunning is true while a page is loading and isSuccess once a page has loaded; the full,
	 * rotate and save actions require both conditions to allow them.
	 */
	private boolean isRunning = false, isSuccess = false;
	private Thread mThread;
    /**
     * Corners from ImgFunInt in the 320-pixel-wide detection scale; null or all zeros makes
     * message 0 fall back to the whole image.
     */
    private int[] srcData;
	/**
	 * nowBitmap is the loaded, downscaled and rotated page that crop coordinates refer to; the
	 * worker uses a local saveBitmap, so this field is only recycled in onDestroy.
	 */
	private Bitmap nowBitmap,saveBitmap;
	private ProgressDialog progressDialog;
	/**
	 * Factor from nowBitmap to the displayed bitmap. Save divides the crop points by it: with
	 * scale1 = 0.5 a screen point at x 300 becomes 600 in nowBitmap.
	 */
	private float scale1 = 1.0f;
	/**
	 * Together with maxperm this sets the pixel budget in getCropImage: maxperm pixels per
	 * megabyte of large heap divided by 8, never above max.
	 */
	private static int max = 8000000;
	private static int maxperm = 130000;
	/**
	 * Page size index into sizeNames and mlist.
	 */
	private int id;
	private SharedPreferences preferences;
	private HashMap<String, Object> hm;
	private int[] sizes;
	private String[] sizeNames;
	private ArrayList<HashMap<String, Object>> mlist;
    private MyDbHelper mDbHelper;
    private SQLiteDatabase db;
    private Thread pictureThread;
    /**
     * True from the moment a worker is started until it finds the queue empty under the lock on
     * idlist.
     */
    boolean isbigRunning=false;
    /**
     * Set by the skip actions so the worker posts message 12 once the queue empties, even though
     * the page at the last index is never queued.
     */
    boolean canfinish=false;
    /**
     * Folder for the .temp edge image and the transformed per-page .jpg files that the worker
     * reads back.
     */
    private File cacheLocation;
    /**
     * Starts as the parent Documents folder; makefolder replaces it with the folder this session
     * saves pages into.
     */
    String path = Environment.getExternalStorageDirectory() + "/MyTinyScan/Documents";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		context = this;
		mapp = MyApplication.getApplication(context);
		mDbHelper = MyDbHelper.getHelper(context);
        db = mDbHelper.getWritableDatabase();
		// Only phones are locked to portrait; tablets can rotate and are handled in
		// onConfigurationChanged.
		if (!mapp.isPad()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.morecrop);
		idlist = new ArrayList<Integer>();
		degreelist=new ArrayList<Integer>();
		pathlist = new ArrayList<String>();
		datalist = new ArrayList<int[]>();
		mlist = new ArrayList<HashMap<String, Object>>();
		preferences = getSharedPreferences("TinyScan", MODE_PRIVATE);
		// The stored id indexes sizeNames and mlist directly, so it must be in 0..5.
		id=preferences.getInt("pagesize", 1);
		// Must run after preferences is assigned, because makefolder reads the "where" flag and
		// writes the folder keys.
		makefolder();
		mapp.setSizeid(id);
		sizes = new int[] { R.drawable.size_letter, R.drawable.size_a4,
				R.drawable.size_legal, R.drawable.size_a3, R.drawable.size_a5,
				R.drawable.size_business };
		sizeNames = new String[] { "Letter", "A4", "Legal", "A3", "A5",
				"Business Card" };
		// Builds the rows for PageSizeAdapter; exactly one row, the current size id, starts with
		// "selected" true.
		for (int i = 0; i < sizes.length; i++) {
			hm = new HashMap<String, Object>();
			hm.put("image", sizes[i]);
			hm.put("size", sizeNames[i]);
			if (i == mapp.getSizeid()) {
				hm.put("selected", true);
			} else {
				hm.put("selected", false);
			}
			mlist.add(hm);
		}

		data = new int[8];
		ll = (LinearLayout) findViewById(R.id.detect_image_layout);
		pagenum = (TextView) findViewById(R.id.detect_pages);
		// Counter shown as one-based page over total, for example 1/5 for the first of five pages.
		pagenum.setText(index+1+"/"+mapp.getPicturepath().size());
		sizeText = (TextView) findViewById(R.id.detect_sizeText);
		sizeText.setOnClickListener(mListener);
		sizeText.setText(sizeNames[id]);
		full = (ImageView) findViewById(R.id.detect_full);
		full.setOnClickListener(mListener);
		cancel = (TextView) findViewById(R.id.detect_cancel);
		cancel.setOnClickListener(mListener);
		rotate = (ImageView) findViewById(R.id.detect_rotate);
		rotate.setOnClickListener(mListener);
		save = (TextView) findViewById(R.id.detect_save);
		save.setOnClickListener(mListener);
		save.setTag(getString(R.string.next));
		// The first page load is posted to the handler with a 200 ms delay instead of being
		// started directly here.
		Message m = new Message();
		m.what = 7;
		handler.sendMessageDelayed(m, 200);

	}
	/**
	 * Chooses cacheLocation on external storage if mounted, otherwise under the app's files dir.
	 * Then either reuses mapp's save path when "where" is set, or creates a new document folder
	 * and stores its path and name in preferences.
	 */
	public void makefolder(){
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			cacheLocation = new File(Environment.getExternalStorageDirectory() + "/MyTinyScan_PDF/picture");
		} else{
			cacheLocation = new File(getFilesDir() + "/MyTinyScan_PDF/picture");
		}
		cacheLocation.mkdirs();
		if(preferences.getBoolean("where", false)){
			path=mapp.getSavePath();
		}else{
			SharedPreferences.Editor editor=preferences.edit();
			File mfile = new File(path+"/"+getString(R.string.newdocument));
		       int i = 1; 
			if(mfile.exists()){
	        	 // findFile searches path, which still holds the parent Documents folder here, so
	        	 // path must not change before this loop. With the base name and "(1)" taken,
	        	 // findFile returns -1 for "(2)" and that name is used.
	        	 while(findFile(getString(R.string.newdocument)+"("+i+")")!=-1){
	        		 i++;
	        	 }
	        	 path=path+"/"+getString(R.string.newdocument)+"("+i+")";
					editor.putString("folder_path", path);
					editor.putString("folder_name", getString(R.string.newdocument)+"("+i+")");
	        }else {
	        	path=path+"/"+getString(R.string.newdocument);
				editor.putString("folder_path", path);
				editor.putString("folder_name", getString(R.string.newdocument));
			}
	        editor.commit();
	        File mfile1 = new File(path);
			mfile1.mkdirs();
		}
	}

	/**
	 * Angle at p2 between the rays to p1 and p3, in degrees, from the dot product over the product
	 * of lengths passed to acos. Example: p1 (1,0), p2 (0,0), p3 (0,1) gives dot 0 and 90 degrees;
	 * a point equal to p2 gives a zero length and NaN.
	 */
	public double getAngle(Point p1, Point p2, Point p3) {
		int x1 = p1.x;
		int y1 = p1.y;
		int x2 = p2.x;
		int y2 = p2.y;
		int x4 = p3.x;
		int y4 = p3.y;

		int ma_x = x1 - x2;
		int ma_y = y1 - y2;

		int mb_x = x4 - x2;
		int mb_y = y4 - y2;

		int v1 = (ma_x * mb_x) + (ma_y * mb_y);

		double ma_val = Math.sqrt(ma_x * ma_x + ma_y * ma_y);

		double mb_val = Math.sqrt(mb_x * mb_x + mb_y * mb_y);

		double cosM = v1 / (ma_val * mb_val);

		double angleAMB = Math.acos(cosM) * 180 / Math.PI;

		return angleAMB;

	}

	/**
	 * Single listener for the toolbar, dispatched by view id.
	 */
	View.OnClickListener mListener = new OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.detect_full:
				// Ignored while a page loads or when none has loaded, so the crop view exists
				// before it is touched.
				if (!isRunning && isSuccess) {
					if (isfull) {
						if (mapp.isPad()) {
							full.setImageResource(R.drawable.full_selector_t);
						} else {
							full.setImageResource(R.drawable.full_selector);
						}
						mCropImage.initPoint2();
						isfull = false;
					} else {
						if (mapp.isPad()) {
							full.setImageResource(R.drawable.fit_selector_t);
						} else {
							full.setImageResource(R.drawable.fit_selector);
						}
						mCropImage.initPoint();
						isfull = true;
					}

				}
				break;
			case R.id.detect_sizeText: 
                // Page size picker built from mlist; choosing a row updates the label, mapp's size
                // id, which save() puts into file names, and moves the "selected" flag.
                final View view = getLayoutInflater().inflate(R.layout.pagesize_dialog, null);  
                final AlertDialog mDialog = new AlertDialog.Builder(context)  
                        .setTitle(getResources().getString(R.string.setpagesize)).setView(view).setNegativeButton(getResources().getString(R.string.cancel), null)
                        .create();  
                
            mDialog.show();  
			ListView lv = (ListView) view.findViewById(R.id.pagesize_list);
			final PageSizeAdapter adapter = new PageSizeAdapter(context, mlist);
			lv.setAdapter(adapter);
			lv.setOnItemClickListener(new OnItemClickListener() {

				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					sizeText.setText(sizeNames[position]);
					mapp.setSizeid(position);
					for(int i=0;i<mlist.size();i++){
						mlist.get(i).put("selected", false);
					}
					mlist.get(position).put("selected", true);
					adapter.notifyDataSetChanged();
					mDialog.dismiss();
				}
			});

				break;
			case R.id.detect_save:
				if (!isRunning && isSuccess) {
					// Crop points come back in displayed-bitmap coordinates and are divided by
					// scale1 to match nowBitmap, the image the worker will transform.
					int[] newData = mCropImage.getPoint();
					for (int i = 0; i < newData.length; i++) {
						newData[i] = (int) (newData[i] / scale1);
					}
					// getMax returns width at 0 and height at 1.
					ArrayList<Integer> maxSize=mCropImage.getMax();
					mapp.setMaxWidth(maxSize.get(0));
					mapp.setMaxHeight(maxSize.get(1));
					mapp.setDegree(degree%360);
					mapp.setNewData(newData);
					// These four lists are parallel queues. Entries are added together here and
					// removed together from the head by the worker, under the lock on idlist, so
					// they stay the same length and order.
					synchronized (idlist) {
						idlist.add(index);
						degreelist.add(degree%360);
						pathlist.add(mapp.getNowpath());
						datalist.add(newData);
					}
					// Only one worker drains the queue. If one is already running, its while loop
					// picks up the entry just added: it clears isbigRunning only under the same
					// lock, when it finds the queue empty.
					if (!isbigRunning) {
						// Set here on the UI thread before the thread starts, so a second tap
						// arriving before run() begins does not start another worker.
						isbigRunning = true;
						// Background worker that crops, filters and saves the queued pages in order
						pictureThread = new Thread(new Runnable() {
							public void run() {
								// The interrupt check is separate from the loop condition, so once
								// interrupted the loop does no work and exits only when the queue
								// is empty.
								while (idlist != null && !idlist.isEmpty()) {
									if (pictureThread != null && !pictureThread.isInterrupted()) {
										isbigRunning = true;
										int pageIndex, pageDegree;
										String nowpath;
										int[] nowdata;
										synchronized (idlist) {
											pageIndex = idlist.get(0);
											pageDegree = degreelist.get(0);
											nowpath = pathlist.get(0);
											nowdata = datalist.get(0);
											idlist.remove(0);
											degreelist.remove(0);
											pathlist.remove(0);
											datalist.remove(0);
										}
										Log.e("dgree", pageDegree + "safadfasd");
		    							// Output name is the yyyyMMddHHmmss timestamp followed by
		    							// the page index, which keeps pages saved within the same
		    							// second apart.
		    							Timestamp time = new Timestamp(System.currentTimeMillis());
		                                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		                                String time2 = sdf.format(time);
										String newpath = cacheLocation.getPath() + "/" + time2 + pageIndex + ".jpg";
										// The next lines decode newpath, so the transformed page
										// is taken from that file.
										LibImgFun.Transfer(nowpath, nowdata, newpath, pageDegree);
										Bitmap saveBitmap=null;
										try {
											FileInputStream in = new FileInputStream(new File(newpath));
											saveBitmap = BitmapFactory.decodeStream(in);
											in.close();
                                            // Target is camera width by four thirds of it; with a
                                            // camera width of 1080 that is 1080 by 1440.
                                            saveBitmap = BitmapTools.resizeImage2(saveBitmap, (int) mapp.getCamerawidth(), (int) (mapp.getCamerawidth()/3*4)); 
		                                    Log.e("wh", mapp.getCamerawidth()+"asdfasd");
										} catch (Exception e1) {
											e1.printStackTrace();
										}   
										if (saveBitmap!=null) {
											Log.e("ERRO", saveBitmap.getWidth()+"adsfasd"+saveBitmap.getHeight());
											try {
												// Process type 1 applies the document filter, 2 the
												// adaptive threshold, 4 grayscale; any other type
												// keeps the bitmap unfiltered.
												if (mapp.getProcesstype() == 1) {
													saveBitmap = GPUImageWrapper.processFastDocument(context, eBlurSize.BLURSIZE_BASE, saveBitmap);
												} else if (mapp.getProcesstype() == 2) {
													saveBitmap = GPUImageWrapper.processFastAdaptiveThreshold(context, eBlurSize.BLURSIZE_BASE, saveBitmap);
												} else if (mapp.getProcesstype() == 4) {
													saveBitmap =  GPUImageWrapper.processGrayscale(context, saveBitmap);
												}
												save(saveBitmap, newpath);
				                                // Once saved, the full-size source page written by
				                                // getCropImage is deleted; newpath stays, as save()
				                                // records it in the database and passes it to the
				                                // service.
				                                File f=new File(nowpath);
				                                if (f.exists()) {
				                                    f.delete();
				                                }
											} catch (OutOfMemoryError er) {
												Log.e("ERRO", "ERRO");
											}
											saveBitmap.recycle();
										}
										// Message 12 is sent once the page at the last index has
										// been processed, or once the queue is empty after a skip
										// has set canfinish.
										if (pageIndex == mapp.getPicturepath().size() - 1 || (canfinish && idlist.isEmpty())) {
											Message m = new Message();
											m.what = 12;
											handler.sendMessage(m);
										}
									}
									synchronized (idlist) {
										if (idlist.isEmpty()) {
											isbigRunning = false;
											break;
										}
									}
								}
							}
						});
						pictureThread.start();
					}
					
					// On the last page the dialog stays up until the worker posts message 12;
					// otherwise message 11 loads the next page while the worker runs in parallel.
					if(index==mapp.getPicturepath().size()-1){
						progressDialog=ProgressDialog.show(context, null,
								getResources().getString(R.string.processing));
					}else{
						Message m = new Message();
						m.what = 11;
						handler.sendMessage(m);
					}
				}
				break;
			case R.id.detect_rotate:
				if (!isRunning && isSuccess) {
					// Keeps degree in 0..270 before the animation starts from it.
					degree=degree%360;
					float s = 1.0f;
					// On tablets the available area comes from the camera size, the save button
					// height and the status bar, and s is chosen so the bitmap, once turned
					// sideways, fits that area.
					if (mapp.isPad()) {
						if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
							float swidth;
							float sheight;
							if (mapp.getCamerawidth() > mapp.getCameraheight()) {
								swidth = save.getMeasuredHeight() + mapp.getCameraheight() + getStatusBarHeight();
								sheight = mapp.getCamerawidth() - save.getMeasuredHeight() + getStatusBarHeight();
								} else {
                                    swidth = mapp.getCamerawidth();
                                    sheight = mapp.getCameraheight();
                                }
							s = swidth / bitmap.getHeight();
							if (bitmap.getWidth() * s > sheight) {
								s = sheight / bitmap.getWidth();
							}
						} else {
							float swidth;
							float sheight;
							if (mapp.getCameraheight() < mapp.getCamerawidth()) {
								swidth = mapp.getCamerawidth();
								sheight = mapp.getCameraheight();
								} else {
									swidth = mapp.getCameraheight()
											+ save.getMeasuredHeight()
											- getStatusBarHeight();
									sheight = mapp.getCamerawidth()- save.getMeasuredHeight()- getStatusBarHeight();
								}
							s = swidth / bitmap.getHeight();
							if (bitmap.getWidth() * s > sheight) {
								s = sheight / bitmap.getWidth();
							}
						}
						// Caps s so the bitmap height, which becomes its width after a quarter
						// turn, fits the layout width. Example: height 1600 and layout 1080 give s
						// = 0.675.
						if (bitmap.getHeight() > ll.getMeasuredWidth()) {
							s = (float) ll.getMeasuredWidth() / bitmap.getHeight();
						}
						// At 90 or 270 the next turn makes the page upright again, so the scale
						// goes back from s to 1; at 0 or 180 it turns sideways and shrinks from 1
						// to s.
						if (degree != 0 && degree != 180) {
							ValueAnimator anim = ObjectAnimator.ofFloat(mCropImage, "rotation", degree, degree+90);
							ValueAnimator anim2 = ObjectAnimator.ofFloat(mCropImage, "scaleX", s, 1);
							ValueAnimator anim3 = ObjectAnimator.ofFloat(mCropImage, "scaleY", s, 1);
							AnimatorSet animatorSet = new AnimatorSet();
							animatorSet.play(anim).with(anim2).with(anim3);
							animatorSet.start();
						} else {
							ValueAnimator anim = ObjectAnimator.ofFloat(mCropImage, "rotation", degree, degree+90);
							ValueAnimator anim2 = ObjectAnimator.ofFloat(mCropImage, "scaleX", 1, s);
							ValueAnimator anim3 = ObjectAnimator.ofFloat(mCropImage, "scaleY", 1, s);
							AnimatorSet animatorSet = new AnimatorSet();
							animatorSet.play(anim).with(anim2).with(anim3);
							animatorSet.start();
						}
					} else {
						if (bitmap.getHeight() > ll.getMeasuredWidth()) {
							s = (float) ll.getMeasuredWidth() / bitmap.getHeight();
						}
						if (degree != 0 && degree != 180) {
							ValueAnimator anim = ObjectAnimator.ofFloat(mCropImage, "rotation", degree,degree+90);
							ValueAnimator anim2 = ObjectAnimator.ofFloat(mCropImage, "scaleX", s, 1);
							ValueAnimator anim3 = ObjectAnimator.ofFloat(mCropImage, "scaleY", s, 1);
							AnimatorSet animatorSet = new AnimatorSet();
							animatorSet.play(anim).with(anim2).with(anim3);
							animatorSet.start();
						} else {
							ValueAnimator anim = ObjectAnimator.ofFloat(mCropImage, "rotation", degree,
									degree+90);
							ValueAnimator anim2 = ObjectAnimator.ofFloat(mCropImage, "scaleX", 1, s);
							ValueAnimator anim3 = ObjectAnimator.ofFloat(mCropImage, "scaleY", 1, s);
							AnimatorSet animatorSet = new AnimatorSet();
							animatorSet.play(anim).with(anim2).with(anim3);
							animatorSet.start();
						}
					}
					// The animation leaves the view at the new angle; this value is what gets
					// queued as the page rotation.
					degree=degree+90;
				}

				break;
			case R.id.detect_cancel:
				// Skipping is allowed without a loaded page, so a page that failed to load can
				// still be skipped.
				if(!isRunning){
				    final View view1 = getLayoutInflater().inflate(R.layout.skippop, null);  
                    final AlertDialog mDialog1 = new AlertDialog.Builder(context)  
                            .setTitle(getResources().getString(R.string.skip)).setView(view1).setNegativeButton(getResources().getString(R.string.cancel), null)
                            .create();  
                    TextView  skipone = (TextView) view1.findViewById(R.id.skiponepage);
                    TextView skipall = (TextView) view1.findViewById(R.id.skipallpage);
                    skipone.setOnClickListener(new OnClickListener() {
						
						public void onClick(View v) {
							 // The skipped path is removed from the shared list, which shortens
							 // the page count used by the counter and the worker's last-page test.
							 ArrayList<String> l = mapp.getPicturepath();
							 l.remove(index);
							 mapp.setPicturepath(l);
							 // Index equal to the new size means the skipped page was the last
							 // one; otherwise the same index now points at the following page,
							 // which is loaded.
							 if (index ==l.size()) {
							    	// While the worker still has pages, canfinish makes it post
							    	// message 12 after the queue empties; otherwise the editor is
							    	// opened at once.
							    	if (isbigRunning) {
										canfinish = true;
										if (progressDialog == null || !progressDialog.isShowing()) {
											progressDialog = ProgressDialog.show(context, null,
													getResources().getString(R.string.loadingimage));
						                }
									} else {
										mapp.setUpdate(true);
							        	mapp.setAdd(true);
							        	Intent intent = new Intent(context, Activity_EditPhoto.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(intent);
										// "ExitApp" reaches this activity's own receiver, which
										// finishes it.
										Intent intent2 = new Intent();
									    intent2.setAction("ExitApp");
									    sendBroadcast(intent2);
							        	
									}
							    } else {
							    	getCropImage();
								}
							 mDialog1.dismiss();
							
						}
					});
                    skipall.setOnClickListener(new OnClickListener() {
						
						public void onClick(View v) {
							// Index 0 means no page has been queued yet, so there is nothing to
							// edit and the activity just closes. While the worker is still saving,
							// canfinish makes it post message 12 once the queue is empty.
							if (index ==0) {
								finish();
							} else if (isbigRunning) {
								canfinish = true;
								mDialog1.dismiss();
								progressDialog = ProgressDialog.show(context, null,
										getResources().getString(R.string.loadingimage));
							} else {
								mapp.setUpdate(true);
					        	mapp.setAdd(true);
					        	Intent intent = new Intent(context, Activity_EditPhoto.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
								Intent intent2 = new Intent();
							    intent2.setAction("ExitApp");
							    sendBroadcast(intent2);
							}
						}
					});
                   mDialog1.show();  
				}
				break;
			}
		}
	};
	
	/**
	 * Shows a blue background while pressed and clears it on release; returning false lets the
	 * click still be delivered.
	 */
	OnTouchListener pressListener = new OnTouchListener() {

		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundColor(Color.rgb(34, 94, 154));
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				v.setBackgroundColor(Color.TRANSPARENT);
			}
			return false;
		}
	};

	/**
	 * Loads the page at index off the UI thread and posts message 0 so the crop view is built from
	 * nowBitmap and srcData. Calls made while isRunning is true are ignored.
	 */
	public void getCropImage() {
		if (!isRunning) {
			progressDialog = ProgressDialog.show(context, null,
					getResources().getString(R.string.processing));
			if (mapp.isPad()) {
				full.setImageResource(R.drawable.full_selector_t);
			} else {
				full.setImageResource(R.drawable.full_selector);
			}
			// A new page starts unrotated and in fitted mode, matching the new crop view.
			isfull = false;
			degree = 0;
			mThread = new Thread(new Runnable() {
				public void run() {
					isRunning = true;
					if (mThread != null
							&& !mThread.isInterrupted()) {
						try {
							// Reads the page at the current index; the same file is overwritten
							// further down with the prepared image.
							FileInputStream in = new FileInputStream(new File(mapp.getPicturepath().get(index)));
							nowBitmap=BitmapFactory.decodeStream(in);
							in.close();
                            ActivityManager activityManager = (ActivityManager) context
                                    .getSystemService(Context.ACTIVITY_SERVICE);
                            // Large memory class is in megabytes. Example: 256 MB gives 130000 *
                            // 256 / 8 = 4,160,000 pixels; 512 MB gives 8,320,000, capped to
                            // 8,000,000.
                            int memorysize = activityManager.getLargeMemoryClass();
                            // Pixel budget scales with the available heap, capped at max
                            int photosize = maxperm * memorysize / 8;
                            if (photosize > max) {
                                photosize = max;
                            }
                            Log.e("wh", nowBitmap.getWidth()+"fasd"+nowBitmap.getHeight());
                            // Scaling both sides by the square root of budget over area brings the
                            // area to the budget. Example: 4000 x 3000 is 12,000,000 pixels; with
                            // a budget of 8,000,000, f is about 0.816, giving about 3266 x 2449.
                            float s = nowBitmap.getWidth()*nowBitmap.getHeight();
                            if (!(s < photosize)) {
                                float f = (float) Math.sqrt((photosize / s));
                                Matrix matrix2 = new Matrix();
                                matrix2.postScale(f, f);
                                nowBitmap = Bitmap.createBitmap(nowBitmap, 0, 0, nowBitmap.getWidth(),
                                        nowBitmap.getHeight(), matrix2, true);
                            }
							// Tablets rotate by the stored orientation in quarter turns; phones
							// only turn landscape images by 90 degrees so pages are portrait.
							if (mapp.isPad()) {
								if (mapp.isFront()) {
									Matrix matrix = new Matrix();
									// Example: getOrientation 1 rotates by -270 degrees and 2 by
									// -180 degrees. Orientations 1 and 3 get an extra half turn
									// here.
									if (mapp.getOrientation() == 1
											|| mapp.getOrientation() == 3) {
										matrix.postRotate(-mapp.getOrientation()
												* 90 - 180);
									} else {
										matrix.postRotate(-mapp.getOrientation()
												* 90);
									}
									nowBitmap = Bitmap.createBitmap(nowBitmap, 0, 0,
											nowBitmap.getWidth(), nowBitmap.getHeight(),
											matrix, true);
								} else {
									Matrix matrix = new Matrix();
									matrix.postRotate(-mapp.getOrientation() * 90);
									nowBitmap = Bitmap.createBitmap(nowBitmap, 0, 0,
											nowBitmap.getWidth(), nowBitmap.getHeight(),
											matrix, true);
								}
							} else {
								if (nowBitmap != null
										&& nowBitmap.getWidth() > nowBitmap.getHeight()) {
									Matrix matrix = new Matrix();
									matrix.postRotate(90f);
									nowBitmap = Bitmap.createBitmap(nowBitmap, 0, 0,
											nowBitmap.getWidth(),
											nowBitmap.getHeight(), matrix, true);
								}
							}
							// An extra half turn applies only for the device flag checked here, on
							// phones, with the rear camera.
							if (mapp.isAmazon() && !mapp.isPad()
									&& !mapp.isFront()) {
								Matrix matrix2 = new Matrix();
								matrix2.postRotate(180f);
								nowBitmap = Bitmap.createBitmap(nowBitmap, 0, 0,
										nowBitmap.getWidth(),
										nowBitmap.getHeight(), matrix2, true);
							}
							mapp.clearphotodata();
							Timestamp time = new Timestamp(System.currentTimeMillis());
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                            String time2 = sdf.format(time);
							// Temporary file that holds only the edge image for ImgFunInt; it is
							// deleted once the corners are read.
							File tempFile = new File(cacheLocation.getPath() + "/" + time2 + ".temp");
							OutputStream out = new BufferedOutputStream(
									new FileOutputStream(tempFile));
							// Order matters here: resize, then colour closing, then sharpen, then
							// Canny edges. Only the edge image is written out.
							resized = BitmapTools.resizeImage(nowBitmap);
							closed = GPUImageWrapper.processRGBClosing(context, 4, resized);
							sharpened = GPUImageWrapper.processSharpen(context, 4.0f, closed);
							edges = GPUImageWrapper.processCannyEdgeDetection(context, sharpened);
							edges.compress(Bitmap.CompressFormat.JPEG, 85, out);
							out.flush();
							out.close();
							// Overwriting the page file with the downscaled, rotated image makes
							// the crop corners and the worker's source file share the same
							// coordinates.
							File nowFile = new File(mapp.getPicturepath().get(index));
							OutputStream out1 = new BufferedOutputStream(
									new FileOutputStream(nowFile));
							nowBitmap.compress(Bitmap.CompressFormat.JPEG, 85, out1);
							out1.flush();
							out1.close();
							String path = tempFile.getPath();
							// ImgFunInt reads the edge image from this path and returns eight
							// corner values in the 320-pixel detection scale.
							srcData = LibImgFun.ImgFunInt(path);
							if (tempFile.exists()) {
                                tempFile.delete();
                            }
							mapp.setNowpath(nowFile.getPath());
							isSuccess = true;
						} catch (Error e) {
							e.printStackTrace();
							finish();
						} catch (IOException e) {
							e.printStackTrace();
							isSuccess = false;
						} catch (Exception e) {
							e.printStackTrace();
							finish();
						}
					}
					// Posting is skipped once the thread is interrupted, which onDestroy does, so
					// the handler does not build views for a destroyed activity.
					if (mThread != null
							&& !mThread.isInterrupted()) {
						Message m = new Message();
						m.what = 0;
						handler.sendMessage(m);
					}
				}

			});
			mThread.start();
		}

	}

	/**
	 * Back asks before discarding instead of leaving; returning true consumes the key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			final AlertDialog mDialog = new AlertDialog.Builder(context)
			.setTitle(getResources().getString(R.string.discard)).setMessage(getResources().getString(R.string.discardall))
			.setNegativeButton(getResources().getString(R.string.cancel), null)
			.setNeutralButton(getResources().getString(R.string.ok),
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int id) {
							// Discard deletes every entry in the folder this session made and then
							// the folder itself; an existing document chosen by "where" is kept.
							File mfile = new File(path);
							// Deletion only applies to a folder created by makefolder; when
							// "where" is set, path is an existing document and is left alone.
							if (!preferences.getBoolean("where", false) && mfile.exists() && mfile.isDirectory()) {
								File[] mfiles = mfile.listFiles();
								for (int i = 0; i < mfiles.length; i++) {
									mfiles[i].delete();
								}
								mfile.delete();
							}
							finish();
						}
					}).create();
			mDialog.show();
			return true;

		}
		return super.onKeyDown(keyCode, event);

	}

	/**
	 * Created on the UI thread, so each case runs there and may touch views. 0 shows a loaded
	 * page, 2 reports a bad image, 7 starts loading, 11 moves to the next page, 12 opens the
	 * editor.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Matrix mmatrix;
			switch (msg.what) {
			case 0:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				progressDialog = null;
				isRunning = false;

				if (nowBitmap != null) {
					// Detected corners are relative to a 320 px wide image
					float scale = (float) nowBitmap.getWidth() / 320;
					int width = nowBitmap.getWidth();
					int height = nowBitmap.getHeight();
					if (srcData == null) {
						data[0] = 0;
						data[1] = 0;
						data[2] = width;
						data[3] = 0;
						data[4] = width;
						data[5] = height;
						data[6] = 0;
						data[7] = height;
					} else {
						// All-zero corners mean no page outline was found, so the whole image is
						// used as the crop.
						if (srcData[0] == 0 && srcData[1] == 0
								&& srcData[2] == 0 && srcData[3] == 0
								&& srcData[4] == 0 && srcData[5] == 0
								&& srcData[6] == 0 && srcData[7] == 0) {
							data[0] = 0;
							data[1] = 0;
							data[2] = width;
							data[3] = 0;
							data[4] = width;
							data[5] = height;
							data[6] = 0;
							data[7] = height;
						} else {
							// Example: a 1600-pixel-wide nowBitmap gives scale 5, so a detected x
							// of 100 becomes 500.
							for (int i = 0; i < 8; i++) {
								data[i] = (int) (srcData[i] * scale);
							}
						}
					}

					left = new Point(data[0], data[1]);
					top = new Point(data[2], data[3]);
					right = new Point(data[4], data[5]);
					bottom = new Point(data[6], data[7]);

					// The display area depends on whether the camera size is stored as landscape
					// or portrait, adjusted by the save button height and status bar.
					if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
						float swidth;
						float sheight;
						if (mapp.getCamerawidth() > mapp.getCameraheight()) {
							swidth = save.getMeasuredHeight() + mapp.getCameraheight() + getStatusBarHeight();
							sheight = mapp.getCamerawidth() - save.getMeasuredHeight() + getStatusBarHeight();
							} else {
                                swidth = mapp.getCamerawidth();
                                sheight = mapp.getCameraheight();
                            }
						// Only oversized images are scaled: height first, then width if it still
						// overflows. Example: 1600 x 2133 in a 1080 x 1600 area gives 1600/2133 =
						// 0.75, then 1600 * 0.75 = 1200 > 1080, so scale1 = 1080/1600 = 0.675.
						if (nowBitmap.getHeight() > sheight
								|| nowBitmap.getWidth() > swidth) {
							scale1 = sheight / nowBitmap.getHeight();
							if (nowBitmap.getWidth() * scale1 > swidth) {
								scale1 = swidth / nowBitmap.getWidth();
							}
							mmatrix = new Matrix();
							mmatrix.postScale(scale1, scale1);
							try {
                                // The source sizes are clamped to at least one pixel before
                                // createBitmap.
                                bitmap = Bitmap.createBitmap(nowBitmap, 0, 0, Math.max(1, width), Math.max(1, height), mmatrix, true);
                            } catch (Exception e) {
                            }
							// Corners are scaled by the same factor so they stay on the displayed
							// bitmap.
							for (int i = 0; i < 8; i++) {
								data[i] = (int) (data[i] * scale1);
							}
							left = new Point(data[0], data[1]);
							top = new Point(data[2], data[3]);
							right = new Point(data[4], data[5]);
							bottom = new Point(data[6], data[7]);

							try {
								mCropImage = new CropImageView3(context,
										bitmap, left, top, right, bottom);
								ll.removeAllViewsInLayout();
								ll.addView(mCropImage);
							} catch (Exception e) {
								e.printStackTrace();
							}

						} else {
							// The image already fits, so it is shown as is without a copy.
							bitmap = nowBitmap;
							try {
								mCropImage = new CropImageView3(context,
										bitmap, left, top, right, bottom);
								ll.removeAllViewsInLayout();
								ll.addView(mCropImage);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

						float swidth;
						float sheight;
						if (mapp.getCameraheight() < mapp.getCamerawidth()) {
							swidth = mapp.getCamerawidth();
							sheight = mapp.getCameraheight();
							} else {
								swidth = mapp.getCameraheight()
										+ save.getMeasuredHeight()- getStatusBarHeight();
								sheight = mapp.getCamerawidth()- save.getMeasuredHeight()- getStatusBarHeight();
							}

						// Same fitting as in portrait, using the landscape area.
						if (nowBitmap.getHeight() > sheight
								|| nowBitmap.getWidth() > swidth) {
							scale1 = sheight / nowBitmap.getHeight();
							if (nowBitmap.getWidth() * scale1 > swidth) {
								scale1 = swidth / nowBitmap.getWidth();
							}
							mmatrix = new Matrix();
							mmatrix.postScale(scale1, scale1);
							bitmap = Bitmap.createBitmap(nowBitmap, 0, 0,
									width, height, mmatrix, true);
							for (int i = 0; i < 8; i++) {
								data[i] = (int) (data[i] * scale1);
							}
							left = new Point(data[0], data[1]);
							top = new Point(data[2], data[3]);
							right = new Point(data[4], data[5]);
							bottom = new Point(data[6], data[7]);
							try {
								mCropImage = new CropImageView3(context,
										bitmap, left, top, right, bottom);
								ll.removeAllViewsInLayout();
								ll.addView(mCropImage);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							bitmap = nowBitmap;
							try {
								mCropImage = new CropImageView3(context,
										bitmap, left, top, right, bottom);
								ll.removeAllViewsInLayout();
								ll.addView(mCropImage);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
				pagenum.setText(index+1+"/"+mapp.getPicturepath().size());
				Log.e("index", index+"");
				// The save button reads done on the last page, where saving waits for the worker
				// instead of moving on.
				if (index == mapp.getPicturepath().size()-1) {
					save.setText(getString(R.string.done));
				}
				break;
			
			// Clears isSuccess, so the full, rotate and save actions stay disabled until a page
			// loads again.
			case 2:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				progressDialog = null;
				isRunning = false;
				isSuccess = false;
				Toast toast = Toast.makeText(
						context,
						getResources().getString(R.string.imageisincorrext),
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
				
			case 7:
				getCropImage();
				break;
				
			// The previous page has been queued; advancing index and loading the next page can run
			// while the worker is still saving.
			case 11:
				if(progressDialog!=null&&progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				progressDialog=null;
				isRunning=false;
				mThread = null;
				index=index+1;
				getCropImage();
				break;
				
			// Sent by the worker; the "edit" extra is added here but not by the direct paths in
			// the skip dialog.
			case 12:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				progressDialog = null;
				isRunning = false;
				mThread = null;
				mapp.setUpdate(true);
	        	mapp.setAdd(true);
	        	Intent intent = new Intent(context, Activity_EditPhoto.class);
	        	intent.putExtra("edit", true);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				Intent intent2 = new Intent();
			    intent2.setAction("ExitApp");
			    sendBroadcast(intent2);
	        	break;
			}
			super.handleMessage(msg);
		}
	};
	
    /**
     * Registered in onResume and unregistered in onDestroy; any "ExitApp" broadcast, including
     * this activity's own, closes it.
     */
    protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
        // Interrupting the load thread stops it posting message 0 after this point.
        if (mThread != null && mThread.isAlive()) {
            mThread.interrupt();
        }
        mThread = null;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        if (nowBitmap != null && !nowBitmap.isRecycled()) {
            nowBitmap.recycle();
        }
        nowBitmap = null;
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
        if (saveBitmap != null && !saveBitmap.isRecycled()) {
        	saveBitmap.recycle();
        }
        saveBitmap=null;
        if (resized != null && !resized.isRecycled()) {
            resized.recycle();
        }
        resized = null;
        if (closed != null && !closed.isRecycled()) {
            closed.recycle();
        }
        closed = null;
        if (sharpened != null && !sharpened.isRecycled()) {
            sharpened.recycle();
        }
        sharpened = null;
        if (edges != null && !edges.isRecycled()) {
            edges.recycle();
        }
        edges = null;
        if (mCropImage != null) {
            mCropImage.clear();
        }
        mCropImage = null;
        srcData = null;
        if (mlist != null) {
            mlist.clear();
        }
        mlist = null;
        left = null;
        right = null;
        bottom = null;
        top = null;
        sizes = null;
        sizeNames = null;
        hm = null;
        data = null;
    }

    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ExitApp");
        registerReceiver(broadcastReceiver, filter);
    }
    
	/**
	 * Reads the status bar height through reflection on the platform's internal dimension
	 * resource; any failure leaves 0.
	 */
	public int getStatusBarHeight() {
		int statusBarHeight = 0;
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = getResources().getDimensionPixelSize(x);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return statusBarHeight;
	}

	/**
	 * Rebuilds the crop view for the new orientation by replaying message 0 with the current page,
	 * which starts unrotated, so degree and the full state are reset to match.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (isSuccess) {
			ll.removeAllViewsInLayout();
			Message m = new Message();
			m.what = 0;
			handler.sendMessage(m);
		}
		degree = 0;
		if (mapp.isPad()) {
			full.setImageResource(R.drawable.full_selector_t);
		} else {
			full.setImageResource(R.drawable.full_selector);
		}
		isfull = false;
	}
	
	protected void onPause() {
        super.onPause();
    }
	
	/**
	 * Writes a processed page into the document folder under an 18-digit name. All pages share the
	 * 14-digit stamp of the first page found, then the page size id and a three-digit page number
	 * one above the highest present.
	 */
	public void save(Bitmap saveBitmap,String newpath) {
		if (ExistSDCard()) {
            String photo_path = path;
            File mfile = new File(photo_path);
            Log.e("path", path);
            String[] names = mfile.list();
            Log.e("length", names.length+"asdf");
            String stamp;
            // Only names of 18 digits plus .jpg count as pages of this document; the dot is
            // unescaped, so it matches any character.
            String pattern = "[0-9]{18}.jpg";
            List<String> namelist=new ArrayList<String>();
            String newName;
            for(int i=0;i<names.length;i++){
            	if(names[i].matches(pattern)){
            		namelist.add(names[i]);
            	}
            }
            // File names: 14-digit timestamp, 1-digit page size id, 3-digit page number
            if(namelist.size()>0){
            // Sorting by page number puts the highest number last for the increment below.
            Collections.sort(namelist, comparator);
            // Characters 15 to 17 are the page number, and the next page takes the highest plus
            // one. Example: a last name ending in 007.jpg gives nameNumber = 8, written as 008.
            int nameNumber=Integer.parseInt(namelist.get(namelist.size()-1).substring(15, 18))+1;
            // Reusing the stamp of a page already in the folder keeps every page of one document
            // under the same prefix.
            stamp=namelist.get(0).substring(0, 14);
            // Pads the number to three digits. Example: 8 becomes 008; with size id 1 and stamp S
            // the name is S1008.jpg.
            if(nameNumber<10){
            	newName=stamp.substring(0, 14)+mapp.getSizeid()+"00"+nameNumber+".jpg";
            }else if(nameNumber<100){
            	newName=stamp.substring(0, 14)+mapp.getSizeid()+"0"+nameNumber+".jpg";
            }else{
            	newName=stamp.substring(0, 14)+mapp.getSizeid()+nameNumber+".jpg";
            }
            }else{
            	Timestamp time = new Timestamp(System.currentTimeMillis());
	            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
	            String time2 = sdf.format(time);
	            stamp=time2;
	            // First page of the folder: a fresh timestamp with page number 000.
	            newName=stamp.substring(0, 14)+mapp.getSizeid()+"000"+".jpg";
            }
            String newFile_path = photo_path + "/" + newName;
            File newfile = new File(newFile_path);
            // The database row and the service start happen before the JPEG is written below.
            saveNameToDb(newpath, newFile_path, mapp.getProcesstype(), true);
            Intent in=new Intent("com.obrevio.tools.MyService").setPackage(getPackageName());
            Bundle b=new Bundle();
            b.putInt("type", mapp.getProcesstype());
            b.putString("startpath", newpath);
            b.putBoolean("flag", true);
            in.putExtras(b);
            startService(in);
            try {
                OutputStream out = new BufferedOutputStream(new FileOutputStream(newfile));
                saveBitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
                out.flush();
                out.close();
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        } else {
            // save runs on the worker thread, which has no looper for a toast.
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(context, getResources().getString(R.string.sdcardnotready), Toast.LENGTH_SHORT).show();
                }
            });
        }
	}
	
	/**
	 * Adds a PicturePath row linking the intermediate file to the saved page, with the process
	 * type and flag.
	 */
	public void saveNameToDb(String start, String end, int type, boolean flag) {
        ContentValues values = new ContentValues();
        values.put("startpath", start);
        values.put("endpath", end);
        values.put("processtype", type);
        values.put("flag", flag);
        db.insert("PicturePath", null, values);
    }
	
	 // Orders file names by the three-digit page number before ".jpg"
	 Comparator<String> comparator = new Comparator<String>() {  
	        // Compares the three characters before ".jpg" as strings, which orders numerically
	        // because save() zero-pads them to three digits.
	        public int compare(String s1, String s2) {  
	            return s1.substring(s1.length()-7, s1.length()-4).compareTo(s2.substring(s2.length()-7, s2.length()-4));  
	          }  
	        };  
	        
	/**
	 * True only when external storage is mounted read-write.
	 */
	private boolean ExistSDCard() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else
            return false;
    }

    /**
     * Returns 1 if an entry named exactly name exists directly in path, else -1.
     */
    private int findFile(String name) {
        int i=-1;
        File file = new File(path);
        String[] fileNames = file.list();
        for (int j = 0; j < fileNames.length; j++) {
            if (fileNames[j].equals(name)) {
                i=1;
                break;
            }
        }
        return i;
    }   
}
