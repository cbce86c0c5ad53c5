/*
 * Lists the photos of one scan folder in a drag-and-drop grid, or shows only the last photo as a
 * large image in batch mode, and lets the user rename the folder before committing changes. Saving
 * first renames the folder on disk and moves MyApplication memory-cache entries and Photo_item
 * paths to the new location. A worker thread then deletes the files queued in idlist and, when the
 * app reports a reordered list, renumbers the remaining files to match list order. The worker
 * reports back through handler, which sets a result code for the caller and finishes. Display
 * names that are not valid file names are kept in the NameMaps table, keyed by the real folder
 * name.
 */
package com.obrevio.tinyscanfree;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obrevio.db.MyDbHelper;
import com.obrevio.tools.BitmapTools;
import com.obrevio.tools.DragGridAdapter;
import com.obrevio.tools.DragGridView;
import com.obrevio.tools.Photo_item;
import com.obrevio.tools.RecyclingBitmapDrawable;
import com.obrevio.tools.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.extension.GPUImageWrapper;

/**
 * Result code 1 means the folder still holds photos after saving; result code 2 means it became
 * empty and was deleted.
 */
public class Activity_ListPhotos extends BaseActivity {

	private DragGridView dragView; 
	private DragGridAdapter adapter;
	/**
	 * Static, so onDestroy clears and nulls it; onCreate replaces it with the list passed in the
	 * intent, and its order drives renumbering on save.
	 */
	private static List<Photo_item> list = null;
	/**
	 * Photos whose files are deleted when saving; it is public static so other code can fill it,
	 * and it is emptied before each result is returned.
	 */
	public static List<Photo_item> idlist;
	private Context context;
	//上一页
	private ImageView back;
	
	private SharedPreferences preferences;
	//修改名字仓位
	public static EditText nameText;
	//修改名字确认
	private ImageView save;
	
	RelativeLayout ra;
	private ImageView image;
	/**
	 * Set on save when the edited name differs from folder_name; decides whether paths are
	 * rewritten and how the no-work case exits.
	 */
	private boolean isNameChanged=false;
	int clickid2;
	public static HashMap<String, Object> hm;
	public static HashMap<String, Object> hm2;
	private MyDbHelper mDbHelper;
	private SQLiteDatabase db;
	private SharedPreferences.Editor editor;
	private String folder_name;
	private String folder_root_path;
	MyApplication mapp;
	private String photo_path;
	private Dialog progressDialog;
	/**
	 * True while the worker thread is committing changes; blocks another save and the back-key
	 * shortcut until the handler resets it.
	 */
	boolean isRun=false;
	/**
	 * Read from the intent; when true the grid is hidden and only the last photo is decoded into
	 * the large image.
	 */
	boolean isBatch=false;
	/**
	 * Needs the intent extras folder_root_path, folder_name and photo_path; folder_root_path is
	 * joined directly to the new folder name, so it must end with a separator for the result to be
	 * a child path.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		mapp=MyApplication.getApplication(context);
 		if (!mapp.isPad()) {
 			//设为竖屏显示
 			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
 		}
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题 
		setContentView(R.layout.photolist);
		mDbHelper = MyDbHelper.getHelper(context);
		db = mDbHelper.getWritableDatabase();
		list = new ArrayList<Photo_item>();
		idlist = new ArrayList<Photo_item>();
		hm = new HashMap<>();
		hm2 = new HashMap<>();
		Intent intent = getIntent();
		preferences  = getSharedPreferences("TinyScan", MODE_PRIVATE);
		editor = preferences.edit();
		// Replaces the empty list made above with the caller's list; item keeps the path of its
		// last entry for batch mode.
		list=(ArrayList<Photo_item>)intent.getSerializableExtra("mlist");
		String item = null;
		if (list!=null&&list.size()!=0) {
			item = list.get(list.size()-1).getPath();
		}
		isBatch = getIntent().getBooleanExtra("isBatch", false);
		image = (ImageView)findViewById(R.id.listphoto_image);
		ra = (RelativeLayout)findViewById(R.id.listphoto_relative);
		folder_root_path=intent.getExtras().getString("folder_root_path");
		folder_name=intent.getExtras().getString("folder_name");
		photo_path = intent.getExtras().getString("photo_path");
		nameText = (EditText) findViewById(R.id.photolist_num);
		nameText.setText(folder_name);//edittext显示名称修改
		nameText.requestFocus();//获得焦点
		
		
		dragView = (DragGridView) findViewById(R.id.drag_grid);
		dragView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// Tablets use 3 columns in portrait and 5 in landscape; phones stay locked to portrait
		// with 3.
		if (mapp.isPad()) {
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {  
				dragView.setNumColumns(3);	        
				} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) { 
					dragView.setNumColumns(5);	        	
				}
		} else {
			dragView.setNumColumns(3);
		}
		
		//适配器
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		adapter = new DragGridAdapter(context, list,dm.widthPixels,dm.heightPixels);
		dragView.setAdapter(adapter);
		//单图进入编辑模式因为不需要数据量所以用了一个大图替换了gridview 
		if (isBatch) {
			dragView.setVisibility(View.GONE);
			ra.setVisibility(View.VISIBLE);
			Bitmap photo = null;
			try {
				FileInputStream in = new FileInputStream(item);
				photo = BitmapFactory.decodeStream(in);
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			image.setImageBitmap(photo);
		}
				
		//返回按钮监听事件
		back = (ImageView) findViewById(R.id.photolist_back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			
		}

		});
		
		
		save = (ImageView) findViewById(R.id.photolist_save);
		save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// Ignored while the worker thread runs, so a second tap cannot start another
				// commit.
				if (!isRun) {
					
					// On a rename, an empty name or a name whose display name already exists under
					// the root shows a toast and aborts the whole save, including pending
					// deletions.
					if (!nameText.getText().toString().equals(folder_name)) {
						isNameChanged=true;
						File file=new File(photo_path);
						if (nameText.getText().toString().equals("")) {
							showToast(getResources().getString(R.string.filemamecouldbeempty));
							return;
							
						}else {
							
							String showname=nameText.getText().toString();
							String name2=nameText.getText().toString();
							
							if (checkFilename(showname)) {
								showToast(getResources().getString(R.string.filealreadyexists));
								return;
							}else {
								
								String realname;
								// A name free of the characters checkName rejects becomes the
								// folder name as is. Otherwise each such character becomes '-' and
								// a 14-digit yyyyMMddHHmmss stamp is appended, so a:b becomes a-b-
								// plus the stamp, and the typed name is stored as its display name
								// in NameMaps.
								if (checkName(showname)) {
									realname=showname;
								}else {
									String reg = "([*/\\\\\":?|<>])";
							        //格式化时间  
							        Timestamp time=new Timestamp(System.currentTimeMillis());
							        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");  
							        String time2 = sdf.format(time);
							        name2=name2.replaceAll(reg, "-");
							        realname=name2+"-"+time2;
							        saveNameToDb(realname,showname);
								}
						        
								// The new folder sits directly under folder_root_path; the
								// preferences then point at it, and folder_name stores its display
								// name as resolved through NameMaps.
								File newfile = new File(folder_root_path+realname);
								if (file.exists()) {
									file.renameTo(newfile);
									
								}
								
								editor.putString("folder_path", newfile.getPath());
								editor.putString("folder_name", getShowName(newfile.getName()));
								editor.commit();
								
								photo_path=newfile.getPath();
								
								// Moves each cached thumbnail to the key for the same file name
								// under the new folder, then repoints the item, so cache lookups
								// keep hitting after the rename.
								for (Photo_item s : list) {
									BitmapDrawable bitmap=mapp.getBitmapFromMemCache(s.getPath());
									mapp.getmMemoryCache().remove(s.getPath());
									int idx = s.getPath().lastIndexOf( "/" );
									mapp.addBitmapToMemoryCache(folder_root_path+realname+"/"+s.getPath().substring(idx+1,s.getPath().length()), bitmap);
									s.setPath(folder_root_path+realname+"/"+s.getPath().substring(idx+1,s.getPath().length()));
								}
								
								
								
							}
							
						}
					}else {
						isNameChanged=false;
					}
					
					// Repoints both lists at photo_path by file name, so the deletions below
					// target the renamed folder; deletePDF then removes PDFs from the folder path
					// just saved in preferences.
					if (isNameChanged) {
						for (Photo_item s : list) {
							int idx = s.getPath().lastIndexOf( "/" );
							s.setPath(photo_path+"/"+s.getPath().substring(idx+1,s.getPath().length()));
						}
						for (Photo_item s : idlist) {
							int idx = s.getPath().lastIndexOf( "/" );
							s.setPath(photo_path+"/"+s.getPath().substring(idx+1,s.getPath().length()));
						}
						deletePDF();
						mapp.setUpdate(true);
					}
					
					
					// With no reorder and nothing to delete there is no disk work: a rename still
					// exits through message 0 to return result 1, otherwise the activity just
					// finishes.
					if (idlist != null) {
						if (!mapp.isIslistchanged() && idlist.size() <= 0) {
							//退回到主页面
							if (isNameChanged) {
								Message msg = new Message();
								msg.what = 0;
								handler.sendMessage(msg);
							}else {
								finish();
							}
						}else {
							// Any deletion or reorder runs off the UI thread behind a loading
							// dialog; the worker ends by posting message 0 or 2.
							progressDialog = GPUImageWrapper.createLoadingDialog(context, "sf");
							progressDialog.show();
							new Thread(new Runnable() {
								
								@Override
								public void run() {
									mapp.setUpdate(true);
									deletePDF();
									
									isRun = true;
									// Each queued file is removed from the memory cache and
									// deleted; paths that no longer exist are skipped.
									for (int i = 0; i < idlist.size(); i++) {
										File file = new File(idlist.get(i).getPath());
										if (file.exists()) {
											if (mapp.getBitmapFromMemCache(file.getPath()) != null) {
												mapp.getmMemoryCache().remove(file.getPath());
											}
											file.delete();	
										}
										
									}
									if (mapp.isIslistchanged()) {
										mapp.setIslistchanged(false);
										 //重新排列
										
										//临时加后缀
										for (int j = 0; j < list.size(); j++) {
											File file=new File(list.get(j).getPath());
											mapp.getmMemoryCache().remove(list.get(j).getPath());
											file.renameTo(new File(list.get(j).getPath()+".temp"));
										}
										mapp.clearReuseData();
										//恢复后缀
										for (int j = 0; j < list.size(); j++) {
											File file=new File(list.get(j).getPath()+".temp");
											String num;
											// Position j becomes a three-digit suffix: 7 gives
											// 007, 42 gives 042, and 123 stays 123; from 1000 on
											// it grows to four digits.
											if (j < 10) {
												num = "00" + j;
												
											}else if (j < 100) {
												num = "0" + j;
												
												
											}else {
												num = "" + j;
											}
											
											// Keeps the first 15 characters of the current name
											// and replaces the rest with the new number, so the
											// on-disk order follows list order.
											String filename=file.getName().substring(0, 15)+num+".jpg";
											
											File file2=new File(photo_path+"/"+filename);
											file.renameTo(file2);
											// Decodes the renamed file with getPhoto2 at 300 by
											// 400 and caches it under the new path, since the old
											// keys were removed in the first pass.
											Bitmap mbit=BitmapTools.getPhoto2(file2.getPath(), 300, 400);
											
											BitmapDrawable bitmap;
											if (Utils.hasHoneycomb())
											{
									            bitmap = new BitmapDrawable(context.getResources(), mbit);
									        }
									        else
									        {
									            bitmap = new RecyclingBitmapDrawable(context.getResources(), mbit);
									        }
											mapp.addBitmapToMemoryCache(file2.getPath(), bitmap);
											
										}
										
										
									}
									// A folder that still has entries returns result 1 through
									// message 0; an empty one is deleted and returns result 2
									// through message 2.
									File mfile=new File(photo_path);
									String[] mfiles=mfile.list();
							        if (mfiles.length>0) {
							        	Message msg=new Message();
										msg.what=0;
										handler.sendMessage(msg);
									}else {
										mfile.delete();
										Message msg=new Message();
										msg.what=2;
										handler.sendMessage(msg);
									}
								}
							}).start();
						}
					}
				}	
			}
		});
	}
	
	/**
	 * When no commit is running, back discards edits: update is set false and the activity
	 * finishes without saving; otherwise default handling applies.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)&&(!isRun)) {
			mapp.setUpdate(false);
			finish();
			
			return true;
		}
		return super.onKeyDown(keyCode, event);
		
	}

	/**
	 * The lists and maps are static, so they are cleared and nulled here so they do not keep their
	 * contents after the activity is gone.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (list!=null) {
			list.clear();
		}
		list=null;
		if (idlist!=null) {
			idlist.clear();
		}
		idlist=null;
		if (hm!=null) {
			hm.clear();
		}
		hm=null;
		if (hm2!=null) {
			hm2.clear();
		}
		hm2=null;
	}
	/**
	 * Applies the same rule as onCreate to the new orientation: 3 columns in portrait, 5 in
	 * landscape.
	 */
	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {  
			dragView.setNumColumns(3);	        
		} else if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) { 
			dragView.setNumColumns(5);	        	
		} 
	}
	
	
	//删除当前文件夹中的pdf文件
	public void deletePDF() {
		// Targets the folder stored under folder_path in preferences, not photo_path; listFiles
		// returns null when that path is not a directory, and the null check covers that case.
		File pdffile=new File(preferences.getString("folder_path", ""));
	 Log.e("path",pdffile.getPath());
		 MyFilter filter=new MyFilter(".pdf");
		 File[] files = pdffile.listFiles(filter);
		 if (files!=null&&files.length>0) {
		  for(int i =0;i<files.length;i++){
		   files[i].delete();
		  }
		 }
		
	}

	/**
	 * Created with the activity, so it runs on the UI thread; the worker posts here to dismiss the
	 * dialog and finish, and message 1 rebuilds the adapter from list.
	 */
	Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			
			switch (msg.what) {
			// Clears isRun and idlist, sets result 1 and finishes.
			case 0:
				isRun = false;
				if ((progressDialog != null) && (progressDialog.isShowing())) {
					progressDialog.dismiss();
				}
				progressDialog = null;
				Intent intent=new Intent(Activity_ListPhotos.this,Activity_EditPhoto.class);
				idlist.clear();
				Log.e("hander", "hander");
				setResult(1,intent);
				finish();
				break;
				
			case 1://刷新数据
				if ((progressDialog != null) && (progressDialog.isShowing())) {
					progressDialog.dismiss();
				}
				progressDialog = null;
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				adapter = new DragGridAdapter(context, list,dm.widthPixels,dm.heightPixels);
				dragView.setAdapter(adapter);
				break;
			// Sent when the folder was emptied and deleted; behaves like message 0 but returns
			// result 2.
			case 2:
				isRun = false;
				if ((progressDialog != null) && (progressDialog.isShowing())) {
					progressDialog.dismiss();
				}
				progressDialog = null;
				Intent intent2=new Intent(Activity_ListPhotos.this,Activity_EditPhoto.class);
				idlist.clear();
				setResult(2,intent2);
				finish();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
			
		}

	};
	
	/**
	 * Orders names by the three characters before a four-character extension, such as the 042 in a
	 * name ending 042.jpg, which matches the numbering written on save.
	 */
	Comparator<String> cmp = new Comparator<String>()
	{
		public int compare(String s1,String s2)  
	    {  
			return s1.substring(s1.length()-7, s1.length()-4).compareTo(s2.substring(s2.length()-7, s2.length()-4));
	    } 
	}; 
	/**
	 * Accepts names ending with the given suffix; the match is case-sensitive, so .PDF files do
	 * not pass.
	 */
	public class MyFilter implements FilenameFilter{
		String name;
		
		public MyFilter(String s) {
			this.name=s;
		}
		
		@Override
		public boolean accept(File dir, String filename) {
			
			return filename.endsWith(name);
		}
		
	}
	
	/**
	 * Posts to the UI thread, so it can be called from the worker as well as from click handlers.
	 */
	public void showToast(final String toast)
	 {
	     runOnUiThread(new Runnable()
	     {
	          public void run()
	          {
	              Toast.makeText(getApplicationContext(), toast, Toast.LENGTH_SHORT).show();
	          }
	     });
	 }
	//文件保存名字重复性检测
	public boolean checkFilename(String name){
		// Compares display names, not folder names, of every entry under the root, so a name used
		// only as a display name still counts as taken. Any exception, such as a root that cannot
		// be listed, ends the scan and keeps the result reached so far.
		boolean isExists=false;
		String showname;
		File file = new File(folder_root_path);
		try {
			for (File child : file.listFiles()) {
				
				showname=getShowName(child.getName());
				
				if (showname.equals(name)) {
					isExists=true;
				}
			}
		} catch (Exception e) {
		}
		return isExists;
	}
	//获取显示名字
	public String getShowName(String name){
		return getShowName(db, name);
	}
	/**
	 * With id DESC the newest row for a real name wins, so later inserts for the same name take
	 * precedence; with no row, the real name is its own display name.
	 */
	public static String getShowName(SQLiteDatabase db, String name){
		String showname;
		String[] projection = { "id", "realname", "showname"};
    	String sortOrder = "id DESC";
    	String selection = "realname = ?";
    	String[] selectionArgs = { name };
		Cursor cursor = db.query("NameMaps", projection, selection,selectionArgs, null, null, sortOrder);
		if (cursor.moveToFirst()) {
			showname=cursor.getString(cursor.getColumnIndex("showname"));
		}else {
			showname=name;
		}
		
		
		cursor.close();
		return showname;
	}
    /**
     * Returns true only when none of * / \ " : ? | < > appears; this is the same set the rename
     * regex replaces.
     */
    public boolean checkName(String name){
    	boolean b = false;
    	if (!name.contains("*")&&!name.contains("/")&&!name.contains("\\")&&!name.contains("\"")&&!name.contains(":")&&!name.contains("?")&&!name.contains("|")&&!name.contains("<")&&!name.contains(">")) {
			b = true;
		}else {
			Log.e("sad", "!!!!!!");
		}
    	return b;
    }
	
	/**
	 * Adds a row without checking for an existing one; getShowName resolves duplicates by taking
	 * the highest id.
	 */
	public void saveNameToDb(String realname,String showname) {
        ContentValues values = new ContentValues();
       
        values.put("realname", realname);
        values.put("showname", showname);
       
        // 插入新行
        db.insert("NameMaps", "id" , values);
    }
    
}
