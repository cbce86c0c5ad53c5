/*
 * Shows a batch of captured pictures, whose paths come from the application object, as a draggable
 * grid and as a swipeable full-screen pager, and lets the user delete pages and pick a processing
 * type. With border selection on, processing is handed to Activity_MoreProcess. Otherwise a worker
 * thread decodes, resizes, filters and saves each picture as a JPEG in a document folder. For each
 * page it also records a PicturePath row and starts a service, then opens Activity_EditPhoto and
 * broadcasts "ExitApp", which closes this screen. The local list and the application's path list
 * are kept index-aligned, page counters are 1-based, and worker threads hand decoded drawables to
 * the UI-thread handler through shared fields.
 */
package com.obrevio.tinyscanfree;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrevio.db.MyDbHelper;
import com.obrevio.tools.BitmapTools;
import com.obrevio.tools.DragGridAdapter;
import com.obrevio.tools.DragGridView;
import com.obrevio.tools.MyApp;
import com.obrevio.tools.MyPageAdapter;
import com.obrevio.tools.MyViewPager;
import com.obrevio.tools.Photo_item;
import com.obrevio.tools.RecyclingBitmapDrawable;
import com.obrevio.tools.SwitchButton;
import com.obrevio.tools.Utils;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.extension.GPUImageWrapper;
import jp.co.cyberagent.android.gpuimage.extension.GPUImageWrapper.eBlurSize;

public class Activity_PictureList extends BaseActivity{
	
	private DragGridView dragView;
	private DragGridAdapter adapter = null;
	/**
	 * Label showing the total page count, such as "3 pages", and kept in step with list after each
	 * deletion.
	 */
	public static TextView pages;
	private SQLiteDatabase db;
	private MyDbHelper mDbHelper;
	private TextView page;
	private MyViewPager viewpage;
	private MyPageAdapter pageadapter;
	/**
	 * Filled by BitmapTools.getSize for one picture; its first two entries are the target size
	 * passed to decodeSampledBitmapFromFile.
	 */
	private ArrayList<Integer> screenSize = null;
	private boolean isRotate = false;
	/**
	 * True while the pager is dragging or settling; decode threads check it before and after
	 * decoding and drop their result if a scroll has begun.
	 */
	private boolean isScroll = false;
	private boolean isListSelected = false;
	/**
	 * Thumbnail drawable written by the drag thread and shown by handler message 11.
	 */
	private BitmapDrawable bitmap = null;
	/**
	 * Screen-size drawable written by the decode threads and shown by handler messages 5 and 41.
	 */
	private BitmapDrawable bitmap2 = null;
	private boolean isListSelecting = false;
	/**
	 * The most recently started idle-state decode thread; running decodes read this field, so
	 * their checks see whichever thread was started last.
	 */
	private Thread thread = null;
	/**
	 * 1-based index of the page shown in the pager; it starts at 1 so num-1 is a valid list index.
	 */
	private int num = 1;
	/**
	 * Copy of num taken when a drag starts, so message 11 updates the page that was being left.
	 */
	private int oldnum = 0;
	private ImageView delete;
	/**
	 * Pixel-count ceiling that getRightSize applies after scaling maxperm by the device's large
	 * memory class.
	 */
	private static int max = 8000000;
	private static int maxperm = 130000;
	/**
	 * One Photo_item per path in mapp.getPicturepath(), in the same order, so index i names the
	 * same picture in both lists.
	 */
	ArrayList<Photo_item> list ;
	AlertDialog mDialog;
	MyApplication mapp;
	private ProgressDialog progressDialog;
	private Thread mThread;
	private MyApp mApp;
	/**
	 * Starts as the documents root; the batch thread replaces it with the chosen output folder,
	 * which save and findFile then read.
	 */
	String path = Environment.getExternalStorageDirectory()+"/MyTinyScan/Documents";
	/**
	 * 1-based page number used by the delete button; it stays 0 until the pager is first shown.
	 */
	private int currentPage = 0;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the receiver that onResume registers for "ExitApp".
		this.unregisterReceiver(broadcastReceiver);
		if (progressDialog != null&&progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Nulling it lets the batch thread's null checks skip progress updates once the activity
		// is gone.
		progressDialog = null;
		mThread = null;

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// An "ExitApp" broadcast finishes this activity; the batch thread sends one itself after
		// launching the editor.
		IntentFilter filter = new IntentFilter();
		filter.addAction("ExitApp");
		this.registerReceiver(broadcastReceiver, filter);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		mDbHelper = MyDbHelper.getHelper(context);
		// Writable handle that saveNameToDb inserts into.
		db = mDbHelper.getWritableDatabase();
		mapp = MyApplication.getApplication(context);
		if (!mapp.isPad()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		mApp = MyApp.getApp();
		list = new ArrayList<Photo_item>();
		// The no-title request must come before setContentView, as the platform requires.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.photolist);
		preferences = getSharedPreferences("TinyScan", MODE_PRIVATE);
		
		delete = (ImageView)findViewById(R.id.photolistdelete);
		delete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Deleting the only remaining page closes the screen rather than leaving an empty
				// pager.
				if (list.size()==1) {
					finish();
				}else {
					ArrayList<String> listpath = mapp.getPicturepath();
					// currentPage is 1-based, so index currentPage-1 is the page shown. Both the app's
					// path list and the local list lose it, which keeps their indices aligned.
					listpath.remove(currentPage-1);
					mapp.setPicturepath(listpath);
					list.remove(currentPage-1);
					// Example: deleting page 3 of 5 moves to page 2 and shows "2/4"; deleting page
					// 1 stays on page 1, which now holds the former page 2.
					if (currentPage != 1) {
						currentPage = currentPage - 1;
					}
					num = currentPage;
					// The pager adapter is rebuilt over the shortened list so every page view is
					// recreated with the right item.
					pageadapter = new MyPageAdapter(context,list);
					pageadapter.isbatch = true;
					viewpage.setAdapter(pageadapter);
					viewpage.setCurrentItem(currentPage-1);
					page.setText(currentPage+"/"+list.size());
					adapter.notifyDataSetChanged();
					pages.setText(list.size()+" "+getString(list.size()==1 ? R.string.page : R.string.pages));
				}
			}
		});
		
		
		RelativeLayout processla = (RelativeLayout)findViewById(R.id.listprocesslayout);
		processla.setVisibility(View.VISIBLE);
		
		RelativeLayout editla = (RelativeLayout)findViewById(R.id.photolist_layout);
		editla.setVisibility(View.GONE);
		
		page = (TextView)findViewById(R.id.photolist_pages);
		
		ImageView editShadow = (ImageView)findViewById(R.id.listphoto_shadow1);
		editShadow.setVisibility(View.INVISIBLE);
		
		viewpage = (MyViewPager)findViewById(R.id.drag_viewpagger);
		// Page views are looked up by their Photo_item tag; a page outside the kept range yields
		// null, and its image update is skipped.
		viewpage.setOffscreenPageLimit(3); 
		
		pages = (TextView)findViewById(R.id.photolistpages);
		dragView = (DragGridView) findViewById(R.id.drag_grid);
		dragView.setBackgroundResource(R.drawable.main_bg);
		dragView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		if(mapp.isPad()){
			// Tablets get 3 grid columns in portrait and 5 in landscape, and phones always get 3.
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
				dragView.setNumColumns(3);
			}else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
				dragView.setNumColumns(5);
			}
		}else {
			dragView.setNumColumns(3);
		}
		ArrayList<String> path = mapp.getPicturepath();
		// Every item starts with show set to false.
		for (int i = 0; i < path.size(); i++) {
			Photo_item item = new Photo_item();
			item.setPath(path.get(i));
			item.setShow(false);
			list.add(item);
		}
		
		// Called directly rather than posted, so case 101 runs at once on this thread and starts
		// building the grid adapter before the label below is set.
		Message msg = new Message();
		msg.what = 101;
		handler.handleMessage(msg);
		
		if (list.size()==1) {
			pages.setText(list.size()+" "+getString(R.string.page));
		}else {
			pages.setText(list.size()+" "+getString(R.string.pages));
		}
		
		ImageView back = (ImageView)findViewById(R.id.photolistback);
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		ImageView process = (ImageView)findViewById(R.id.photolistprocess);
		process.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showProcessDialog();
			}
		});
		
		viewpage.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// The pager position is 0-based; num and currentPage store it 1-based.
				num = position+1;
				currentPage = position+1;
				page.setText(num+"/"+list.size());
				isListSelecting = false;

				// Exactly one item, the page now shown, ends up marked selected.
				for (int j = 0; j < list.size(); j++) {
					if (j==position) {
						list.get(j).setSelected(true);
					}else{
						list.get(j).setSelected(false);
					}
				}
				
				if (isListSelected && !isListSelecting) {
					
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							if (thread!=null&&!isScroll&&!thread.isInterrupted()&&!isListSelecting) {
							if (list.size()>0&&list.get(position)!=null) {
								try {
									// If the sampled decode yields a drawable with no bitmap, the
									// whole file is decoded as a fallback and registered with
									// addReusableBit.
									screenSize = BitmapTools.getSize(list.get(position).getPath());
									bitmap2 = getBitmapDrawable(mapp.decodeSampledBitmapFromFile(list.get(position).getPath(), screenSize.get(0), screenSize.get(1)));
									if (bitmap2.getBitmap()==null) {
										Bitmap mybit = BitmapFactory.decodeStream(new FileInputStream(
												new File(list.get(position).getPath())));

										bitmap2 = getBitmapDrawable(mybit);
										mapp.addReusableBit(bitmap2);
									}
									
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								}
								// Rechecked after decoding because a drag may have started
								// meanwhile; a stale result is then not sent.
								if (thread != null&&!isScroll&&!thread.isInterrupted()&&!isListSelecting) {
									Message m = new Message();
									m.what = 41;
									m.obj = position;
									handler.sendMessage(m);
								}
								}
							}	
						}
					}).start();
					}
				}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
				// Only the idle state triggers a full-size decode of the current page.
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					// Reaching idle ends the scroll and starts a full decode of page num,
					// replacing the field that the checks read.
					isScroll = false;
					isListSelected = false;
					thread = new Thread(new Runnable() {
						
						@Override
						public void run() {
							
							if (thread!=null&&!isScroll&&!thread.isInterrupted()) {
							// Snapshot of the page being decoded, so the message names it even if
							// num changes before the handler runs.
							int pageNum = num;
							try {
								screenSize = BitmapTools.getSize(list.get(num-1).getPath());
								bitmap2 = new BitmapDrawable(context.getResources(),mapp.decodeSampledBitmapFromFile(list.get(num-1).getPath(), screenSize.get(0), screenSize.get(1)));
								if (bitmap2.getBitmap()==null) {
									Bitmap mybit = BitmapFactory.decodeStream(new FileInputStream(
												new File(list.get(num-1).getPath())));

									bitmap2 = getBitmapDrawable(mybit);
									mapp.addReusableBit(bitmap2);
								}
							} catch (Exception e) {
								Log.e("ERRO", e.toString());
							}
							// Checked again after the decode so that a drag started meanwhile
							// discards this result.
							if (thread != null&&!isScroll&&!thread.isInterrupted()) {
								Message m = new Message();
								m.what = 5;
								m.obj = pageNum;
								handler.sendMessage(m);
							}
							}
						}	
						});
					thread.start();
				}else if (state == ViewPager.SCROLL_STATE_DRAGGING){
					// Starting a drag cancels pending full decodes through isScroll, and the page
					// being left is switched to a small thumbnail.
					isScroll = true;
					isListSelected = false;
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						oldnum = num;
						View newview = viewpage.findViewWithTag(list.get(oldnum-1));
						if (newview != null) {
							// The thumbnail is looked up in the memory cache by path; on a miss it
							// is decoded at 300 by 400, wrapped in a RecyclingBitmapDrawable
							// before Honeycomb, and cached.
							bitmap = mapp.getBitmapFromMemCache(list.get(oldnum-1).getPath());
							if(bitmap==null){
								Bitmap mbit = BitmapTools.getPhoto2(list.get(oldnum-1).getPath(), 300, 400);
								if (Utils.hasHoneycomb()) {
									bitmap = new BitmapDrawable(context.getResources(), mbit);
								}else{
									bitmap = new RecyclingBitmapDrawable(context.getResources(), mbit);
								}
								mapp.addBitmapToMemoryCache(list.get(oldnum-1).getPath(), bitmap);
							}
							Message m = new Message();
							m.what = 11;
							handler.sendMessage(m);
						}
					}
				}).start();	
				}else if (state == ViewPager.SCROLL_STATE_SETTLING){
					// Settling also counts as scrolling, so no full decode starts until the pager
					// is idle.
					isScroll = true;
					isListSelected = false;
				}
			}
		});

	}
	
	/**
	 * Created on the UI thread, so messages sent from the worker threads are handled there and may
	 * touch views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			// Switches from the grid to the pager; the grid adapter is given this handler in case
			// 101, so it can post messages here.
			case 1:
				pageadapter = new MyPageAdapter(context,list);
				pageadapter.isbatch = true;
				viewpage.setAdapter(pageadapter);
				viewpage.setVisibility(View.VISIBLE);
				// The pager opens on the item chosen in the grid; getListitemid is 0-based and
				// currentPage is 1-based.
				currentPage = mapp.getListitemid()+1;
				viewpage.setCurrentItem(currentPage-1);
				page.setVisibility(View.VISIBLE);
				delete.setVisibility(View.VISIBLE);
				page.setText(currentPage+"/"+list.size());
				dragView.setVisibility(View.GONE);
				pages.setVisibility(View.GONE);
				break;
			
			// 5: page num (1-based) and 41: page position (0-based) decoded at screen size;
			// 11: the thumbnail of page oldnum while dragging.
			case 5:
			case 41:
			case 11:
				// Example: message 5 carrying 3 updates list index 2, message 41 carrying 3
				// updates index 3, and message 11 updates index oldnum-1.
				View shown = viewpage.findViewWithTag(list.get(msg.what == 11 ? oldnum-1 : (Integer)msg.obj-(msg.what == 5 ? 1 : 0)));
				if (shown != null) {
					((ImageViewTouch)shown.findViewById(R.id.photo)).setImageDrawable(msg.what == 11 ? bitmap : bitmap2);
				}
				break;
			
			case 101:
				// The grid adapter is built off the UI thread from the list and the screen size in
				// pixels.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						DisplayMetrics metric = new DisplayMetrics();
						getWindowManager().getDefaultDisplay().getMetrics(metric);
						adapter = new DragGridAdapter(context,list,metric.widthPixels,metric.heightPixels);
						adapter.isbatch = true;
						adapter.handler = handler;
						// Views are touched on the UI thread only.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dragView.setAdapter(adapter);
							}
						});
					}
				}).start();
				
				break;
				
			default:
				break;
			}
		}
	};
	
	/**
	 * Wraps a bitmap with this activity's resources so the drawable uses the display density.
	 */
	public BitmapDrawable getBitmapDrawable(Bitmap bitmap) {
		return new BitmapDrawable(context.getResources(), bitmap);
	}
	
	/**
	 * Builds the processing dialog; the four choices share processClickListener, and the switch
	 * sets whether pages go through border selection.
	 */
	public void showProcessDialog(){
		View view = getLayoutInflater().inflate(R.layout.process_pop, null);
		mDialog = new AlertDialog.Builder(context)
		.setTitle(getResources().getString(R.string.processas))
		.setView(view)
		.setNegativeButton(getResources().getString(R.string.cancel), null)
		.create();
		
		LinearLayout processlist_color = (LinearLayout)view.findViewById(R.id.processlist_color);
		LinearLayout processlist_bw = (LinearLayout)view.findViewById(R.id.processlist_bw);
		LinearLayout processlist_photo = (LinearLayout)view.findViewById(R.id.processlist_photo);
		LinearLayout processlist_grayscale = (LinearLayout)view.findViewById(R.id.processlist_grayscale);
		
		processlist_color.setOnClickListener(processClickListener);
		processlist_bw.setOnClickListener(processClickListener);
		processlist_photo.setOnClickListener(processClickListener);
		processlist_grayscale.setOnClickListener(processClickListener);
		
		// The border flag is reset to true each time the dialog opens, matching the switch's
		// checked state.
		mapp.setHasBorder(true);
		SwitchButton sb = (SwitchButton)view.findViewById(R.id.process_selectborder);
		sb.setClickable(true);
		sb.setChecked(true);
		sb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mapp.setHasBorder(isChecked);
			}
		});
		
		mDialog.show();
		
		
	}
	
	View.OnClickListener processClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Maps the tapped row to a process type: 1 color, 2 black and white, 3 photo, 4
			// grayscale.
			mDialog.dismiss();
			switch (v.getId()) {
			case R.id.processlist_color:
				mapp.setProcesstype(1);
				break;
			case R.id.processlist_bw:
				mapp.setProcesstype(2);
				break;
			case R.id.processlist_photo:
				mapp.setProcesstype(3);
				break;
			case R.id.processlist_grayscale:
				mapp.setProcesstype(4);
				break;

			default:
				break;
			}
			
			// Cached bitmaps and photo data are cleared before processing starts.
			mapp.clearMemCache();
			mapp.clearReuseData();
			mapp.clearphotodata();
			adapter.hasback = true;
			
			// With borders on, Activity_MoreProcess takes over; otherwise every page is processed
			// here on a worker thread behind a non-cancelable progress bar.
			if (mapp.isHasBorder()) {
				Intent i = new Intent();
				i.setClass(context, Activity_MoreProcess.class);
				startActivity(i);
			}else {
				progressDialog = new ProgressDialog(context);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				// The bar runs from 0 to the number of pictures.
				progressDialog.setMax(mapp.getPicturepath().size());
				progressDialog.setIndeterminate(false);
				progressDialog.setCancelable(false);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
				mThread = new Thread(new Runnable() {
					
					@Override
					public void run() {
						// When the "where" preference is set, pages go to the app's save path;
						// otherwise a new document folder is created under the documents root.
						if (preferences.getBoolean("where", false)) {
							path = mapp.getSavePath();
						}else {
							Editor editor = preferences.edit();
							File mfile = new File(path+"/"+getString(R.string.newdocument));
							int length = 1;
							// Example: if the default name and its "(1)" copy both exist, findFile
							// finds "(1)", misses "(2)", and the folder becomes the "(2)" copy.
							if (mfile.exists()) {
								while (findFile(getString(R.string.newdocument)+"("+length+")")!= -1) {
									length = length+1;
								}
								path = path+"/"+getString(R.string.newdocument)+"("+length+")";
								// The chosen folder path and name are stored in preferences, and
								// commit writes them before the folder is created.
								editor.putString("folder_path", path);
								editor.putString("folder_name", getString(R.string.newdocument)+"("+length+")");
							}else {
								path = path+"/"+getString(R.string.newdocument);
								editor.putString("folder_path", path);
								editor.putString("folder_name", getString(R.string.newdocument));	
							}
							editor.commit();
							File folder = new File(path);
							folder.mkdirs();
						}
					
							for (int i = 0; i < mapp.getPicturepath().size(); i++) {
								// Progress is set before page i is handled, so the bar shows the
								// number of pages finished so far. onDestroy nulls the dialog.
								if (progressDialog != null) {
									progressDialog.setProgress(i);
								}
								Bitmap saveBitmap = null;
									try {
										// Each picture is decoded in full, resized to the camera
										// width by 4/3 of it, for example 1200 by 1600, then
										// capped and rotated by getRightSize.
										FileInputStream in = new FileInputStream(new File(mapp.getPicturepath().get(i)));
										saveBitmap = BitmapFactory.decodeStream(in);
										in.close();
										Log.e("REEO", saveBitmap.getWidth()+"asdfasgg"+saveBitmap.getHeight());
										saveBitmap = BitmapTools.resizeImage2(saveBitmap, (int) mapp.getCamerawidth(), (int) ((mapp.getCamerawidth()/3f)*4f));
										Log.e("wh", mapp.getCamerawidth()+"asdfasd");
										saveBitmap = getRightSize(saveBitmap);
									} catch (Exception e) {
										Log.e("REEO", e.toString());
									}
									
								// A picture that failed to decode gets no output file, database
								// row or service start.
								if (saveBitmap != null) {
									
								// Type 3, photo, gets no filter and is saved as it was resized.
								if (mapp.getProcesstype()==1) {
										saveBitmap = GPUImageWrapper.processFastDocument(context, eBlurSize.BLURSIZE_BASE, saveBitmap);
										
									}else if (mapp.getProcesstype()==2) {
										saveBitmap = GPUImageWrapper.processFastAdaptiveThreshold(context, eBlurSize.BLURSIZE_BASE, saveBitmap);
									}
									else if (mapp.getProcesstype()==4) {
										saveBitmap = GPUImageWrapper.processGrayscale(context, saveBitmap);
									}
								
								// The index is passed so save can look up the source path of the
								// same page.
								save(saveBitmap,i);
									
								}
							}
							
						if (progressDialog != null&&progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						progressDialog = null;
						
						// Update flags are set for the editor, which is opened with CLEAR_TOP; the
						// "ExitApp" broadcast then closes this activity through its receiver.
						mapp.setUpdate(true);
						mapp.setAdd(true);
						Intent intent = new Intent(context, Activity_EditPhoto.class);
						intent.putExtra("edit", true);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						Intent in = new Intent();
						in.setAction("ExitApp");
						sendBroadcast(in);
					}
				});
				mThread.start();
			}
		}
	};
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Before each touch is dispatched, the pager is given the current page's zoom view and the
		// rotate flag.
		View view1 = viewpage.findViewWithTag(list.get(num-1));
		if (view1 != null) {
			ImageViewTouch image = (ImageViewTouch)view1.findViewById(R.id.photo);
			viewpage.setImage(image);
			viewpage.setRotate(isRotate);
		}
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * Names are 18 digits plus ".jpg": a 14-digit yyyyMMddHHmmss stamp, the size id and a 3-digit
	 * sequence. A new file takes the highest sequence plus one, with the stamp of the first sorted
	 * name. Example: files ending in 000 and 001 give a new name ending in 002.
	 */
	public void save(Bitmap saveBitmap,int id){	
		if (ExistSDCard()) {
			String photo_path = path;
			Log.e("path", path);
			File mfile = new File(photo_path);
			
			String[] a = mfile.list();
			Log.e("lenth", a.toString());
			String str = "[0-9]{18}.jpg";
			List<String> mlist = new ArrayList<String>();
			for (int i = 0; i < a.length; i++) {
				if (a[i].matches(str)) {
					mlist.add(a[i]);
				}
			}
			
			String savePath = "";
			if (mlist.size()>0) {
			Collections.sort(mlist,comparator);
			// Characters 15 to 17 hold the sequence; character 14 is the size id and is skipped.
			int nameNumber = Integer.parseInt(mlist.get(mlist.size()-1).substring(15,18))+1;
			String newid = mlist.get(0).substring(0, 14);
			if (nameNumber<10) {
				savePath = newid.substring(0, 14)+mapp.getSizeid()+"00"+nameNumber+".jpg";
			}else if (nameNumber<100) {
				savePath = newid.substring(0, 14)+mapp.getSizeid()+"0"+nameNumber+".jpg";
			}else{
				savePath = newid.substring(0, 14)+mapp.getSizeid()+nameNumber+".jpg";
			}
			}else {
			// With no matching file in the folder, the name uses the current time to the second
			// and sequence 000.
			Timestamp ts = new Timestamp(System.currentTimeMillis());
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			String date = sdf.format(ts);
			savePath = date.substring(0, 14)+mapp.getSizeid()+"000.jpg";
			}
			savePath = photo_path +"/"+ savePath;
			// Always false here; the same value goes into the database row and the service extras.
			boolean flag = false;
			File newfile = new File(savePath);
				// The database row and the service start happen before the JPEG is written.
				saveNameToDb(mapp.getPicturepath().get(id),savePath,mapp.getProcesstype(),flag);
				// The package is set so the service intent is explicit, as the platform requires
				// for starting services.
				Intent in = new Intent("com.obrevio.tools.MyService").setPackage(getPackageName());
				Bundle bundle = new Bundle();
				bundle.putInt("type", mapp.getProcesstype());
				bundle.putString("startpath", mapp.getPicturepath().get(id));
				bundle.putBoolean("flag", flag);
				in.putExtras(bundle);
				startService(in);	
			Log.e("path", savePath);
			try {
				OutputStream out = new BufferedOutputStream(new FileOutputStream(newfile));
				// Written as JPEG at quality 85.
				saveBitmap.compress(CompressFormat.JPEG,85,out);
				out.flush();
				out.close();
			} catch (FileNotFoundException e) {
				Log.e("ERRO", e.toString());
			} catch (IOException e) {
				Log.e("ERRO", e.toString());
			}

		}else {
			// save runs on the batch thread, which has no looper for a toast.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, getResources().getString(R.string.sdcardnotready), Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	
	/**
	 * Inserts one PicturePath row linking a source picture to its output path, with the process
	 * type and the flag.
	 */
	public void saveNameToDb(String start,String end,int type,boolean flag){
		ContentValues values = new ContentValues();
		values.put("startpath", start);
		values.put("endpath", end);
		values.put("processtype", type);
		values.put("flag", flag);

		db.insert("PicturePath", null, values);
	}
	
	private boolean ExistSDCard() {
		// Only MEDIA_MOUNTED counts; read-only or removed storage returns false.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * Returns 1 if an entry with exactly this name sits directly in path, otherwise -1.
	 */
	private int findFile(String file) {
		File mfile = new File(path);
		String[] a = mfile.list();
		int mid = -1;

		for (int i = 0; i < a.length; i++) {
			if (a[i].equals(file)) {
				mid = 1;
				break;
			}
		} 
		return mid;
	}
	
	/**
	 * Orders names by the three characters before ".jpg"; since they are zero-padded to equal
	 * width, string order matches number order, so "007" sorts before "012".
	 */
	Comparator<String> comparator = new Comparator<String>() {
		
		@Override
		public int compare(String lhs, String rhs) {
			String str1 = lhs.substring(lhs.length()-7, lhs.length()-4);
			String str2 = rhs.substring(rhs.length()-7, rhs.length()-4);
			return str1.compareTo(str2);
		}
	};
	
	
	public Bitmap getRightSize(Bitmap nowBitmap){
		//get the max vm size
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		int memorysize = am.getLargeMemoryClass();
		// Example: a large memory class of 256 gives 130000*256/8 = 4,160,000 pixels, while 512
		// gives 8,320,000, which is capped at max.
		int photosize = maxperm*memorysize/8;
		if (photosize > max) {
			photosize = max;
		}
			Log.e("wh", nowBitmap.getWidth()+"fasd"+nowBitmap.getHeight());
			float s = nowBitmap.getWidth()*nowBitmap.getHeight();
			if (s>=photosize) {
				// The square root scales both sides equally, keeping the aspect ratio: 3000 by
				// 4000 is 12,000,000 pixels, and at a 4,160,000 budget the scale is about 0.589,
				// giving about 1766 by 2355.
				float scale = (float) Math.sqrt(photosize/s);
				Matrix mMatrix = new Matrix();
				mMatrix.postScale(scale, scale);
				Bitmap mysca = Bitmap.createBitmap(nowBitmap, 0, 0, nowBitmap.getWidth(), nowBitmap.getHeight(), mMatrix, true);
				nowBitmap = mysca;
			} 
			Log.e("nowBitmapwh", nowBitmap.getWidth()+"fasd"+nowBitmap.getHeight());
			// On phones, a landscape result is turned 90 degrees to portrait.
			if (!mapp.isPad() && nowBitmap != null && nowBitmap.getWidth() > nowBitmap.getHeight()) {
				Matrix matrix = new Matrix();
				matrix.postRotate(90);
				Bitmap newbitmap = Bitmap.createBitmap(nowBitmap, 0, 0, nowBitmap.getWidth(), nowBitmap.getHeight(), matrix, true);
				nowBitmap = newbitmap;
			}
			
			// For one device case, a phone with the app's vendor flag set and the front camera not
			// in use, the image is also turned 180 degrees.
			if(mapp.isAmazon()&&!mapp.isPad()&&!mapp.isFront()){
				Matrix matrix = new Matrix();  
				matrix.postRotate(180);  
				Bitmap newbitmap = Bitmap.createBitmap(nowBitmap, 0, 0, nowBitmap.getWidth(), nowBitmap.getHeight(), matrix, true);
				nowBitmap = newbitmap;
			}
		return nowBitmap;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back returns from the pager to the grid; from the grid it asks before discarding the
		// batch. Back is always consumed here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (dragView.getVisibility() == View.GONE || viewpage.getVisibility() == View.VISIBLE) {
				viewpage.setVisibility(View.GONE);
				page.setVisibility(View.GONE);
				delete.setVisibility(View.GONE);
				dragView.setVisibility(View.VISIBLE);
				pages.setVisibility(View.VISIBLE);
			}else {
				AlertDialog mDialog = new AlertDialog.Builder(context)
				.setTitle(getResources().getString(R.string.discard))
				.setMessage(getResources().getString(R.string.discardall))
				.setNegativeButton(getResources().getString(R.string.cancel), null)
				.setNeutralButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).create();
				mDialog.show();
			}
			
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}

		
		return flag;
	}
	
	/**
	 * Any "ExitApp" broadcast finishes this activity.
	 */
	protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}

	};
}
