/*
 * Asks for the stored passcode before it is turned off. A text watcher on the entry field redraws
 * four underline images and four dots for each length from 0 to 4. At the fourth character it
 * compares the entry with "password" from the "TinyScan" preferences: a match returns result code
 * 1 and finishes, and a mismatch clears the field and shows a toast. Every touch on the screen is
 * consumed to refocus the field and raise the keyboard. The typed text is saved with the instance
 * state and restored after the watcher is attached.
 */
package com.obrevio.tinyscanfree;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class Activity_ClosePass extends BaseActivity {
	String password;
	SharedPreferences preferences;
	Context context;
	ImageView line1,line2,line3,line4,point1,point2,point3,point4;
	LinearLayout ll;
	EditText et;
	TextView tv;
	MyApplication mApp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context=this;
		mApp=MyApplication.getApplication(this);
		if(!mApp.isPad()){
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);}
		// Picks the portrait or landscape layout from the current configuration. Tablets can
		// rotate, so both can occur.
		if (this.getResources().getConfiguration().orientation ==Configuration.ORIENTATION_PORTRAIT)
			setContentView(R.layout.password);
		else if (this.getResources().getConfiguration().orientation ==Configuration.ORIENTATION_LANDSCAPE) 
			setContentView(R.layout.password2);
		preferences=this.getSharedPreferences("TinyScan", Context.MODE_PRIVATE);
		// Read once per creation, so the comparison uses the value stored when this screen opened.
		password=preferences.getString("password", "");

		line1=(ImageView)findViewById(R.id.passwordline1);
		line2=(ImageView)findViewById(R.id.passwordline2);
		line3=(ImageView)findViewById(R.id.passwordline3);
		line4=(ImageView)findViewById(R.id.passwordline4);
		point1=(ImageView)findViewById(R.id.passpoint1);
		point2=(ImageView)findViewById(R.id.passpoint2);
		point3=(ImageView)findViewById(R.id.passpoint3);
		point4=(ImageView)findViewById(R.id.passpoint4);
		et=(EditText)findViewById(R.id.passedit);
		tv=(TextView)findViewById(R.id.passtext);
		tv.setText(getResources().getString(R.string.enteryourpasscode));
		ll=(LinearLayout)findViewById(R.id.passlinear);
		ll.setOnTouchListener(new OnTouchListener(){

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				et.requestFocus();
				return false;
			}
			
		});
		
		
		// Starts empty and focused, so typing goes straight into the hidden field.
		et.setText("");
		et.requestFocus();
		// Moves the highlighted line and shows a dot per entered digit; checks the code at four digits
		et.addTextChangedListener(new TextWatcher(){


			@Override
			public void afterTextChanged(Editable s) {
				String s1=s.toString();
				
				// The length picks the state. The line at index length gets the highlighted image
				// (the _t variants on tablets), and one dot shows per entered digit. For example,
				// length 2 highlights line3 and shows point1 and point2. Lengths above 4 match no
				// case and change nothing.
				switch(s1.length()){
				case 0:if(mApp.isPad()){
						line1.setImageResource(R.drawable.passline2_t);
						line2.setImageResource(R.drawable.passline_t);
						line3.setImageResource(R.drawable.passline_t);
						line4.setImageResource(R.drawable.passline_t);
					}else{
					line1.setImageResource(R.drawable.passline2);
					line2.setImageResource(R.drawable.passline);
					line3.setImageResource(R.drawable.passline);
					line4.setImageResource(R.drawable.passline);
					}
					point1.setVisibility(View.INVISIBLE);
					point2.setVisibility(View.INVISIBLE);
					point3.setVisibility(View.INVISIBLE);
					point4.setVisibility(View.INVISIBLE);

					break;
				case 1:if(mApp.isPad()){
					line1.setImageResource(R.drawable.passline_t);
					line2.setImageResource(R.drawable.passline2_t);
					line3.setImageResource(R.drawable.passline_t);
					line4.setImageResource(R.drawable.passline_t);
				}else{
					line1.setImageResource(R.drawable.passline);
					line2.setImageResource(R.drawable.passline2);
					line3.setImageResource(R.drawable.passline);
					line4.setImageResource(R.drawable.passline);	
				}

					point1.setVisibility(View.VISIBLE);
					point2.setVisibility(View.INVISIBLE);
					point3.setVisibility(View.INVISIBLE);
					point4.setVisibility(View.INVISIBLE);
					break;
				case 2:if(mApp.isPad()){
					line1.setImageResource(R.drawable.passline_t);
					line2.setImageResource(R.drawable.passline_t);
					line3.setImageResource(R.drawable.passline2_t);
					line4.setImageResource(R.drawable.passline_t);
				}else{
					line1.setImageResource(R.drawable.passline);
					line2.setImageResource(R.drawable.passline);
					line3.setImageResource(R.drawable.passline2);
					line4.setImageResource(R.drawable.passline);
				}
					
					point1.setVisibility(View.VISIBLE);
					point2.setVisibility(View.VISIBLE);
					point3.setVisibility(View.INVISIBLE);
					point4.setVisibility(View.INVISIBLE);
					break;
				case 3:if(mApp.isPad()){
					line1.setImageResource(R.drawable.passline_t);
					line2.setImageResource(R.drawable.passline_t);
					line3.setImageResource(R.drawable.passline_t);
					line4.setImageResource(R.drawable.passline2_t);
				}else{
					line1.setImageResource(R.drawable.passline);
					line2.setImageResource(R.drawable.passline);
					line3.setImageResource(R.drawable.passline);
					line4.setImageResource(R.drawable.passline2);
				}
					
					point1.setVisibility(View.VISIBLE);
					point2.setVisibility(View.VISIBLE);
					point3.setVisibility(View.VISIBLE);
					point4.setVisibility(View.INVISIBLE);
					break;
				// At four digits the lines are left as case 3 drew them, and only the dots and the
				// check change.
				case 4:
					point1.setVisibility(View.VISIBLE);
					point2.setVisibility(View.VISIBLE);
					point3.setVisibility(View.VISIBLE);
					point4.setVisibility(View.VISIBLE);
					// On a match, Activity_ChangePass reads only the result code 1 and turns the
					// passcode off; the intent's target class plays no part there.
					if(password.equals(s1)){
						Intent intent=new Intent(context,Activity_ChangePass.class);
						setResult(1, intent);
						finish();
					}else{
						// Clearing the field runs this watcher again with length 0, which resets
						// the lines and dots for a new attempt before the toast appears.
						et.setText("");
						Toast t=Toast.makeText(context, getResources().getString(R.string.wrongpasscodetryangain), Toast.LENGTH_SHORT);
						t.setGravity(Gravity.TOP, 0, 0);
						t.show();
					}
					break;
				}
				
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
				
			}
			
		});		
		// Restored after the watcher is attached, so the restored length redraws the lines and
		// dots. A restored four-digit entry is checked again at once.
		if (savedInstanceState !=null) {
			String text =savedInstanceState.getString("text");
			et.setText(text);
		}	
	}
	/**
	 * Returns true without calling super, so no view in the layout receives touches. Each touch
	 * instead refocuses the field and asks the input method to show the keyboard.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		et.requestFocus();
		InputMethodManager imm =(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(et, 0);
		return true;
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isFlag = true;
		// Back finishes without setting a result, so the caller receives canceled and keeps the
		// passcode on.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		} else {
			isFlag = super.onKeyDown(keyCode, event);
		}
		return isFlag;
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the partial entry under "text", which onCreate reads back when the activity is
		// recreated.
		outState.putString("text", et.getText().toString());
	}
}
