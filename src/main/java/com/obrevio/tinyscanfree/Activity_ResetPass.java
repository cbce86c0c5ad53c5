package com.obrevio.tinyscanfree;

/**
 * Changes the passcode: the current one first (a wrong one is refused and cleared), then the new
 * one twice as in Activity_SetPass, which stores it.
 */
public class Activity_ResetPass extends Activity_SetPass {
	{
		stage=0;
	}

	@Override
	protected void check(String code) {
		if(stage>0){
			super.check(code);
		}else if(preferences.getString("password", "").equals(code)){
			ask(1);
		}else{
			et.setText("");
			toast(R.string.wrongpasscodetryangain);
		}
	}
}
