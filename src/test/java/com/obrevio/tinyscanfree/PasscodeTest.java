/*
 * Drives Activity_ChangePass and the passcode screens that its rows start, checking the "TinyScan"
 * preferences and the row's label and colour after each round. The helper open clicks a row,
 * builds the started screen from its intent and types codes into it. The helper answer then hands
 * that screen's result back to Activity_ChangePass. Each round therefore runs open, then an
 * optional type, then answer, in that order.
 */
package com.obrevio.tinyscanfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PasscodeTest {
	private Activity_ChangePass changePass;
	private SharedPreferences prefs;
	/**
	 * The intent from the latest open; answer needs it to deliver the result to the matching
	 * request.
	 */
	private Intent started;

	@Before
	public void setUp() {
		changePass = Robolectric.buildActivity(Activity_ChangePass.class).setup().get();
		// The same preferences file the screens write to, read here for isSetPass and password.
		prefs = changePass.getSharedPreferences("TinyScan", Context.MODE_PRIVATE);
	}

	/** Clicks a row of the passcode screen, starts the screen it asked for and types the codes. */
	private Activity open(int row, String... codes) throws Exception {
		changePass.findViewById(row).performClick();
		started = shadowOf(changePass).getNextStartedActivity();
		// The screen's class is read from the started intent, so open works for whichever screen
		// the row asked for.
		Class<? extends Activity> cls = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
		Activity screen = Robolectric.buildActivity(cls, started).setup().get();
		type(screen, codes);
		return screen;
	}

	private void type(Activity screen, String... codes) {
		EditText et = screen.findViewById(R.id.passedit);
		for (String code : codes) {
			for (char c : code.toCharArray()) {
				// Appends one character at a time, so the field sees each keystroke as typing
				// would; consecutive codes follow one another with nothing in between.
				et.append(String.valueOf(c));
			}
		}
		// Runs any work the screen posted while reacting to the codes.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Hands the screen's answer back to the passcode screen. */
	private void answer(Activity screen) {
		// Only a finished screen has a result to hand back.
		assertTrue(screen.isFinishing());
		// Delivers the screen's result code and intent to the passcode screen as the answer to the
		// started request.
		shadowOf(changePass).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	private String label() {
		return ((TextView) changePass.findViewById(R.id.changepass_turn)).getText().toString();
	}

	private int changeColor() {
		return ((TextView) changePass.findViewById(R.id.changepass_change)).getCurrentTextColor();
	}

	@Test
	public void turnOnChangeAndTurnOff() throws Exception {
		assertEquals("Turn Passcode On", label());
		// Turning the passcode on takes the new code twice.
		answer(open(R.id.changepass_layout2, "1234", "1234"));
		assertTrue(prefs.getBoolean("isSetPass", false));
		assertEquals("1234", prefs.getString("password", null));
		assertEquals("Turn Passcode Off", label());
		assertEquals(changePass.getColor(R.color.passon), changeColor());

		// Changing the passcode takes the current code, then the new one twice.
		answer(open(R.id.changepass_layout3, "1234", "5678", "5678"));
		assertEquals("5678", prefs.getString("password", null));
		assertTrue(prefs.getBoolean("isSetPass", false));

		// Turning the passcode off takes only the current code.
		answer(open(R.id.changepass_layout2, "5678"));
		assertFalse(prefs.getBoolean("isSetPass", true));
		assertEquals("Turn Passcode On", label());
		assertEquals(changePass.getColor(R.color.passoff), changeColor());
		// The dimmed change row opens nothing
		changePass.findViewById(R.id.changepass_layout3).performClick();
		assertNull(shadowOf(changePass).getNextStartedActivity());
	}

	@Test
	public void wrongCodesAndMismatchesAreRefused() throws Exception {
		// A mismatched confirmation starts over; back then leaves the passcode off
		Activity set = open(R.id.changepass_layout2, "1234", "4321");
		assertEquals("Passcodes did not match, try again", ShadowToast.getTextOfLatestToast());
		assertEquals("Enter a new passcode", ((TextView) set.findViewById(R.id.passtext)).getText().toString());
		set.onBackPressed();
		answer(set);
		assertFalse(prefs.contains("password"));
		assertEquals("Turn Passcode On", label());

		// Sets a passcode of 1234 directly, so the next rounds start with the passcode on.
		prefs.edit().putBoolean("isSetPass", true).putString("password", "1234").commit();
		Activity close = open(R.id.changepass_layout2, "1111");
		// A wrong code keeps the screen open for another try.
		assertFalse(close.isFinishing());
		assertEquals("Wrong passcode, try again", ShadowToast.getTextOfLatestToast());
		close.onBackPressed();
		answer(close);
		assertTrue(prefs.getBoolean("isSetPass", false));

		// Clears earlier toasts so the next check sees only this screen's toast.
		ShadowToast.reset();
		Activity reset = open(R.id.changepass_layout3, "1111");
		assertEquals("Wrong passcode, try again", ShadowToast.getTextOfLatestToast());
		assertEquals("Enter your passcode", ((TextView) reset.findViewById(R.id.passtext)).getText().toString());
		// The right code is accepted, but the two new codes differ, so the old password stays.
		type(reset, "1234", "5555", "6666");
		assertEquals("Passcodes did not match, try again", ShadowToast.getTextOfLatestToast());
		assertFalse(reset.isFinishing());
		assertEquals("1234", prefs.getString("password", null));
	}
}
