/*
 * Lists the FAQ question titles and opens the answer screen for the tapped one. The titles are
 * fixed English strings shown through FoldernameAdapter. A tap stores the row position in
 * MyApplication through setFaqid and starts Activity_FaqContent. That screen reads the stored
 * index when it is created to choose which answer section to show.
 */
package com.obrevio.tinyscanfree;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;

import com.obrevio.tools.FoldernameAdapter;

import java.util.ArrayList;

public class Activity_FaqTitle extends BaseActivity {
	ImageView back;
	Context context;
	ListView list;
	ArrayList<String> mlist;
	MyApplication mapp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context=this;
		mapp=MyApplication.getApplication(this);
		if(!mapp.isPad()){
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);}
		setContentView(R.layout.faq_title);
		back=(ImageView)findViewById(R.id.faq_back);
		back.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		list=(ListView)findViewById(R.id.faq_list);
		mlist=new ArrayList<String>();
		// List order is the index contract: position 0 here is case 0 in Activity_FaqContent.
		// Inserting or reordering titles means changing that switch to match.
		mlist.add("How to scan documents");
		mlist.add("How to improve the quality of scan");
		mlist.add("How to manually adjust the border");
		mlist.add("How to choose a process mode");
		mlist.add("How to manage documents in home screen");
		mlist.add("How to manage pages in a document view");
		mlist.add("How to choose page size");
		mlist.add("Why the email cannot be received");
		FoldernameAdapter adapter=new  FoldernameAdapter(context,mlist);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long arg3) {
				// The index is passed through the shared application object, not through intent
				// extras, so it must be set before the next screen is started.
				mapp.setFaqid(position);
				Intent intent=new Intent(context,Activity_FaqContent.class);
				startActivity(intent);
			}
			
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isFlag = true;
		// Back finishes the screen and consumes the key, and other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		} else {
			isFlag = super.onKeyDown(keyCode, event);
		}
		return isFlag;
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
}
