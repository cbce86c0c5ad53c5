/*
 * Shows one FAQ answer, chosen by the index that the title list stored in MyApplication. The
 * faq_content layout holds all eight answer sections. Only the section matching the index is made
 * visible here, and for some answers each occurrence of a given digit string in a text view is
 * drawn as an inline icon. An index outside 0 to 7 matches no case, so no section is made visible
 * here.
 */
package com.obrevio.tinyscanfree;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Activity_FaqContent extends BaseActivity {
	ImageView back;
	Context context;
	MyApplication mapp;
	LinearLayout l1,l2,l3,l4,l5,l6,l7,l8;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context=this;
		mapp=MyApplication.getApplication(this);
		if(!mapp.isPad()){
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);}
		setContentView(R.layout.faq_content);
		back=(ImageView)findViewById(R.id.faq_back2);
		back.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		l1=(LinearLayout)findViewById(R.id.faq1);
		l2=(LinearLayout)findViewById(R.id.faq2);
		l3=(LinearLayout)findViewById(R.id.faq3);
		l4=(LinearLayout)findViewById(R.id.faq4);
		l5=(LinearLayout)findViewById(R.id.faq5);
		l6=(LinearLayout)findViewById(R.id.faq6);
		l7=(LinearLayout)findViewById(R.id.faq7);
		l8=(LinearLayout)findViewById(R.id.faq8);
		// Activity_FaqTitle sets this index to the tapped row position, so case n answers the nth
		// title in that list.
		switch(mapp.getFaqid()){
		case 0:
			l1.setVisibility(View.VISIBLE);
			// Each call works on its own text view. For example, every "1" in content1 is drawn as
			// the camera icon.
			replaceWithImage(R.id.content1,"1",R.drawable.faq_camera);
			replaceWithImage(R.id.content1_1,"2",R.drawable.faq_gallery);
			break;
		case 1:
			l2.setVisibility(View.VISIBLE);
			break;
		case 2:
			l3.setVisibility(View.VISIBLE);
			break;
		case 3:
			l4.setVisibility(View.VISIBLE);
			break;
		case 4:
			l5.setVisibility(View.VISIBLE);
			replaceWithImage(R.id.content11,"2",R.drawable.faq_search);
			break;
		case 5:
			l6.setVisibility(View.VISIBLE);
			replaceWithImage(R.id.content14,"2",R.drawable.faq_add);
			replaceWithImage(R.id.content15,"5",R.drawable.faq_delete);
			replaceWithImage(R.id.content16,"2",R.drawable.faq_rotate);
			replaceWithImage(R.id.content17,"2",R.drawable.faq_share);
			replaceWithImage(R.id.content18,"2",R.drawable.faq_all);
			break;
		case 6:
			l7.setVisibility(View.VISIBLE);
			break;
		case 7:
			l8.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isFlag = true;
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
	// Replaces every match of the pattern in the text view with the given image
	public void replaceWithImage(int id,String num,int img){
		TextView tv=(TextView)findViewById(id);
		CharSequence text=tv.getText();
		SpannableStringBuilder builder=new SpannableStringBuilder(text);
		// The digit string is compiled as a regular expression. A plain digit matches literally,
		// but regex metacharacters passed here would be interpreted.
		Pattern pattern=Pattern.compile(num);
		Matcher matcher=pattern.matcher(text);
		// Every match is covered, not just the first. A text "tap 2, then 2" with "2" gets two
		// icons, and the underlying characters stay in the text under the spans.
		while(matcher.find()){
			// A new ImageSpan is made for each match, because setting the same span object again
			// would move it instead of adding another.
			builder.setSpan(new ImageSpan(this,img), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		tv.setText(builder);
	}
}
