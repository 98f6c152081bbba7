/*
 * Checks where the splash routes for each state of the stored credentials, and how Login validates
 * and saves input. A username made only of spaces counts as missing. The login() helper fills both
 * fields and clicks the button. Each test then reads the latest alert dialog, the preferences or
 * the next started activity. App.close() runs after each test.
 */
package com.talverex.intuitionnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The splash routes by the stored credentials; Login checks and stores them. */
@RunWith(RobolectricTestRunner.class)
public class SplashLoginTest {
	@After
	public void close() {
		App.close();
	}

	@Test
	public void splashRoutesByStoredCredentials() {
		// With no credentials stored, the splash leads to Login; a real pair leads to intuition.
		assertEquals(Login.class.getName(), App.splash().getComponent().getClassName());
		App.storeCredentials("demo", "demo123");
		assertEquals(intuition.class.getName(), App.splash().getComponent().getClassName());
		// A name of spaces sends the splash back to Login even though a password is stored.
		App.storeCredentials("  ", "demo123");
		assertEquals(Login.class.getName(), App.splash().getComponent().getClassName());
	}

	private Login login(String name, String password) {
		Login login = App.start(Login.class, null);
		((EditText) login.findViewById(R.id.editText_username)).setText(name);
		((EditText) login.findViewById(R.id.editText_password)).setText(password);
		login.findViewById(R.id.login_button).performClick();
		return login;
	}

	@Test
	public void emptyInputAlertsAndStays() {
		// A blank name gets the username alert first; a good name with an empty password gets the
		// password alert, and Login neither finishes nor starts anything.
		Login login = login(" ", "demo123");
		assertEquals("Please enter the UserName", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		login = login("demo", "");
		assertEquals("Please enter the Password", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(login.isFinishing());
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void goodInputIsStoredAndOpensIntuition() {
		// The name " demo " is saved trimmed as "demo" and the password as typed; both isHeat and
		// isElictricity are set to true.
		Login login = login(" demo ", "demo123");
		SharedPreferences pref = App.app().getSharedPreferences(Main.PREFSFILE_NAME, 0);
		assertEquals("demo", pref.getString("prefIntuitionUsername", null));
		assertEquals("demo123", pref.getString("prefIntuitionPassword", null));
		assertTrue(pref.getBoolean("isHeat", false) && pref.getBoolean("isElictricity", false));
		assertTrue(login.isFinishing());
		assertEquals(intuition.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backAsksBeforeClosing() {
		Login login = App.start(Login.class, null);
		// Back returns false from onKeyDown and asks for confirmation in a dialog.
		assertFalse(login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("Are you sure you want to close the app?",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
