package com.obrevio.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.obrevio.tinyscanfree.R;

/**
 * An on/off switch that a tap toggles; its text shows the state (On or Off).
 */
public class SwitchButton extends CompoundButton {

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		setText(checked ? R.string.switchon : R.string.switchoff);
	}
}
