package com.obrevio.tinyscanfree;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;

import com.obrevio.db.MyDbHelper;
import com.obrevio.tools.FoldernameAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * The home screen: the documents by their show names, Scan (picked images stand in for the
 * camera), Passcode and FAQ. With a passcode set, ClosePass is asked first (request 1).
 */
public class Activity_Main extends BaseActivity {
	MyApplication mapp;
	ListView list;
	ArrayList<String> folderlist,namelist;
	private SQLiteDatabase db;
	String path = Environment.getExternalStorageDirectory()+"/MyTinyScan/Documents";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context=this;
		mapp=MyApplication.getApplication(context);
		mapp.setPad(getResources().getConfiguration().smallestScreenWidthDp>=600);
		if(!mapp.isPad()){
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);}
		setContentView(R.layout.main);
		preferences=getSharedPreferences("TinyScan", Context.MODE_PRIVATE);
		db=MyDbHelper.getHelper(context).getWritableDatabase();
		list=(ListView)findViewById(R.id.main_list);
		list.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long arg3) {
				SharedPreferences.Editor editor=preferences.edit();
				editor.putString("folder_path", folderlist.get(position));
				editor.putString("folder_name", namelist.get(position));
				editor.commit();
				startActivity(new Intent(context,Activity_EditPhoto.class));
			}
		});
		((Button)findViewById(R.id.main_scan)).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
				startActivityForResult(intent, 2);
			}
		});
		((Button)findViewById(R.id.main_passcode)).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				startActivity(new Intent(context,Activity_ChangePass.class));
			}
		});
		((Button)findViewById(R.id.main_faq)).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				startActivity(new Intent(context,Activity_FaqTitle.class));
			}
		});
		// Asked once per start; a recreated screen was already unlocked.
		if(preferences.getBoolean("isSetPass", false)&&savedInstanceState==null){
			startActivityForResult(new Intent(context,Activity_ClosePass.class), 1);
		}
	}

	// The document folders are read again each time the screen shows, so new, renamed and
	// removed documents appear.
	@Override
	protected void onResume() {
		super.onResume();
		folderlist=new ArrayList<String>();
		namelist=new ArrayList<String>();
		File[] files=new File(path).listFiles();
		if (files!=null) {
			Arrays.sort(files);
			for (File f : files) {
				if (f.isDirectory()) {
					folderlist.add(f.getPath());
					namelist.add(Activity_ListPhotos.getShowName(db, f.getName()));
				}
			}
		}
		list.setAdapter(new FoldernameAdapter(context, namelist));
	}

	/**
	 * Request 1: only result 1 (the right passcode) goes on; any other closes the app. Request 2:
	 * the picked images are copied into the app's picture folder and handed to PictureList.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==1){
			if(resultCode!=1){
				finish();
			}
		}else if(requestCode==2&&resultCode==RESULT_OK&&data!=null){
			ArrayList<Uri> uris=new ArrayList<Uri>();
			ClipData clip=data.getClipData();
			if (clip!=null) {
				for (int i = 0; i < clip.getItemCount(); i++) {
					uris.add(clip.getItemAt(i).getUri());
				}
			}else if (data.getData()!=null) {
				uris.add(data.getData());
			}
			File folder=getExternalFilesDir(Environment.DIRECTORY_PICTURES);
			String stamp=new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
			ArrayList<String> picturepath=new ArrayList<String>();
			for (int i = 0; i < uris.size(); i++) {
				File file=new File(folder, stamp+i+".jpg");
				try {
					InputStream in=getContentResolver().openInputStream(uris.get(i));
					OutputStream out=new FileOutputStream(file);
					byte[] buffer=new byte[8192];
					int n;
					while ((n=in.read(buffer))!=-1) {
						out.write(buffer, 0, n);
					}
					in.close();
					out.close();
					picturepath.add(file.getPath());
				} catch (Exception e) {
					Log.e("ERRO", e.toString());
				}
			}
			// Picking nothing (or nothing readable) leaves everything as it was.
			if (picturepath.size()>0) {
				mapp.setPicturepath(picturepath);
				// A camera preview would give these; PictureList and MoreProcess size pages by them.
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				mapp.setCamerawidth(dm.widthPixels);
				mapp.setCameraheight(dm.heightPixels);
				startActivity(new Intent(context,Activity_PictureList.class));
			}
		}
	}
}
