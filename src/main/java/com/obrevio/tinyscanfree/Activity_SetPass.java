package com.obrevio.tinyscanfree;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Asks for a new four-digit passcode twice. When both match it is stored as "password" and result
 * 1 is returned; a mismatch starts over. Back returns no result, which leaves the passcode off.
 */
public class Activity_SetPass extends BaseActivity {
	// Stages: 0 the current passcode (Activity_ResetPass only), 1 the new one, 2 the new one again
	static final int[] PROMPTS={R.string.enteryourpasscode,R.string.enteranewpasscode,R.string.enterpasscodeagain};
	int stage=1;
	String first;
	ImageView[] lines,points;
	int line,line2;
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
		if (this.getResources().getConfiguration().orientation ==Configuration.ORIENTATION_LANDSCAPE)
			setContentView(R.layout.password2);
		else
			setContentView(R.layout.password);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		preferences=this.getSharedPreferences("TinyScan", Context.MODE_PRIVATE);
		// Tablets use the _t lines
		line=mApp.isPad() ? R.drawable.passline_t : R.drawable.passline;
		line2=mApp.isPad() ? R.drawable.passline2_t : R.drawable.passline2;
		lines=new ImageView[]{(ImageView)findViewById(R.id.passwordline1),(ImageView)findViewById(R.id.passwordline2),
				(ImageView)findViewById(R.id.passwordline3),(ImageView)findViewById(R.id.passwordline4)};
		points=new ImageView[]{(ImageView)findViewById(R.id.passpoint1),(ImageView)findViewById(R.id.passpoint2),
				(ImageView)findViewById(R.id.passpoint3),(ImageView)findViewById(R.id.passpoint4)};
		et=(EditText)findViewById(R.id.passedit);
		tv=(TextView)findViewById(R.id.passtext);
		findViewById(R.id.passlinear).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				et.requestFocus();
				((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(et, 0);
			}

		});
		et.addTextChangedListener(new TextWatcher(){

			// One dot per digit and the highlighted line on the next empty slot; four digits are
			// checked.
			@Override
			public void afterTextChanged(Editable s) {
				String s1=s.toString();
				for(int i=0;i<4;i++){
					lines[i].setImageResource(i==s1.length() ? line2 : line);
					points[i].setVisibility(i<s1.length() ? View.VISIBLE : View.INVISIBLE);
				}
				if(s1.length()==4){
					check(s1);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

		});
		if (savedInstanceState !=null) {
			stage=savedInstanceState.getInt("stage");
			first=savedInstanceState.getString("first");
		}
		ask(stage);
		if (savedInstanceState !=null) {
			et.setText(savedInstanceState.getString("text"));
		}
		et.requestFocus();
	}

	/** Handles four typed digits: the new passcode, then its confirmation. */
	protected void check(String code) {
		if(stage==1){
			first=code;
			ask(2);
		}else if(first.equals(code)){
			preferences.edit().putString("password", code).commit();
			Intent intent=new Intent(context,Activity_ChangePass.class);
			setResult(1, intent);
			finish();
		}else{
			toast(R.string.passcodesdidnotmatch);
			ask(1);
		}
	}

	/** Clears the digits and shows the prompt of the given stage. */
	protected void ask(int next) {
		stage=next;
		et.setText("");
		tv.setText(getResources().getString(PROMPTS[stage]));
	}

	protected void toast(int id) {
		Toast t=Toast.makeText(context, getResources().getString(id), Toast.LENGTH_SHORT);
		t.setGravity(Gravity.TOP, 0, 0);
		t.show();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("stage", stage);
		outState.putString("first", first);
		outState.putString("text", et.getText().toString());
	}
}
