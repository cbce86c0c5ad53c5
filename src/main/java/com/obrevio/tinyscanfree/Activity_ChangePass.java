/*
 * Shows the passcode settings: a toggle row whose label follows the "isSetPass" flag in the
 * "TinyScan" preferences, and a change row drawn in an on or off colour. Tapping the toggle starts
 * the close-passcode screen (request 1) when a passcode is set, and the set-passcode screen
 * (request 2) otherwise. The change row starts the reset screen (request 3) only when a passcode
 * is set. onActivityResult rewrites the flag from the returned result code and refreshes the label
 * and colour, so the stored flag and the screen stay in step.
 */
package com.obrevio.tinyscanfree;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class Activity_ChangePass extends BaseActivity {
	RelativeLayout turn_layout,change_layout;
	TextView turn,change;
	SharedPreferences.Editor editor;
	ImageView back;
	SharedPreferences preferences;
	Context context;
	/**
	 * Text colours for the change row: passon when a passcode exists and the row is usable,
	 * passoff when it is not.
	 */
	ColorStateList passon,passoff;
	MyApplication mApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context=this;
		 mApp=MyApplication.getApplication(context);
		// Phones are locked to portrait, while tablets keep free rotation.
		if(!mApp.isPad()){
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);}
		setContentView(R.layout.changepass);
		Resources resource=getBaseContext().getResources();
		passon=resource.getColorStateList(R.color.passon);
		passoff=resource.getColorStateList(R.color.passoff);

		turn =(TextView)findViewById(R.id.changepass_turn);
		change =(TextView)findViewById(R.id.changepass_change);
		turn_layout=(RelativeLayout)findViewById(R.id.changepass_layout2);
		change_layout=(RelativeLayout)findViewById(R.id.changepass_layout3);
		// This touch listener only paints the pressed highlight and returns false, so the click
		// listeners set below still receive the tap.
		turn_layout.setOnTouchListener(pressListener);
		change_layout.setOnTouchListener(pressListener);

		preferences=this.getSharedPreferences("TinyScan", Context.MODE_PRIVATE);
		// One editor is created here and reused by onActivityResult for every flag write.
		editor =preferences.edit();

		// Builds the first label and colour from the stored flag, with false when it was never
		// written.
		if(preferences.getBoolean("isSetPass", false)){
			turn.setText(getResources().getString(R.string.turnpasscodeoff));
			change.setTextColor(passon);
		}else{
			turn.setText(getResources().getString(R.string.turnpasscodeon));
			change.setTextColor(passoff);
		}

		turn_layout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if(preferences.getBoolean("isSetPass", false)){
					Intent intent=new Intent(context,Activity_ClosePass.class);
					startActivityForResult(intent, 1);
				}else{
					Intent intent=new Intent(context,Activity_SetPass.class);
					startActivityForResult(intent, 2);
				}
			}
			
		});

		change_layout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// With no passcode set, a tap on the change row does nothing.
				if(preferences.getBoolean("isSetPass", false)){
					Intent intent=new Intent(context,Activity_ResetPass.class);
					startActivityForResult(intent, 3);
				}
			}
		});

		back=(ImageView)findViewById(R.id.changepass_back);
		back.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();			}
			
		});

	
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Activity_ClosePass returns 1 only after the entered code matched, so the passcode is
		// turned off. Any other code keeps it on; pressing back there finishes with no result,
		// which arrives as canceled (0).
		if(requestCode==1){
			if(resultCode==1){
				editor.putBoolean("isSetPass", false);
				editor.commit();
				turn.setText(getResources().getString(R.string.turnpasscodeon));
				change.setTextColor(passoff);
			}else{
				editor.putBoolean("isSetPass", true);
				editor.commit();
				turn.setText(getResources().getString(R.string.turnpasscodeoff));
				change.setTextColor(passon);
			}
		}else if(requestCode==2){
			// Result 1 from the set screen turns the passcode on, and anything else leaves it off.
			// Request 3 matches neither branch, so a reset never changes the flag or the display.
			if(resultCode==1){
				editor.putBoolean("isSetPass", true);
				editor.commit();
				turn.setText(getResources().getString(R.string.turnpasscodeoff));
				change.setTextColor(passon);
			}else{
				editor.putBoolean("isSetPass", false);
				editor.commit();
				turn.setText(getResources().getString(R.string.turnpasscodeon));
				change.setTextColor(passoff);
			}
		}
	}




	// Highlights a row while it is pressed
	 View.OnTouchListener pressListener = new OnTouchListener(){

			// Grey while pressed or dragged, transparent on release.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					v.setBackgroundColor(Color.rgb(223, 223, 223));
				}else if(event.getAction()==MotionEvent.ACTION_UP){
					v.setBackgroundColor(Color.TRANSPARENT);
				}else if(event.getAction()==MotionEvent.ACTION_MOVE){
					v.setBackgroundColor(Color.rgb(223, 223, 223));
				}
				return false;
			}

		};
		
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			boolean isFlag = true;
			// Back finishes the screen and returns true to consume the key. Every other key goes
			// to the default handling.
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
