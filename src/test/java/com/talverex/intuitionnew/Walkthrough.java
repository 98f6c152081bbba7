/*
 * Runs one pass through the screens and prints what each one shows; it asserts nothing. The
 * monitor is printed only after waiting for the service to report the boiler online with
 * yesterday's and current heat above zero, then idling. Controls is shown only if App.tab finds
 * that tab.
 */
package com.talverex.intuitionnew;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.talverex.controls.Controls_Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The app as a user runs it (stubs/app, not part of the test run): the splash, Login with the
 * demo account, the intuition screen, then each tab's activity, printing what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Walkthrough {
	/**
	 * Prints a titled block holding every text App.texts gathers from the screen.
	 */
	static void show(String title, Activity screen) {
		System.out.println("\n===== " + title + " =====\n" + App.texts(screen));
	}

	@After
	public void close() {
		App.close();
	}

	@Test
	public void run() {
		Intent next = App.splash();
		Login login = App.start(Login.class, next);
		show("Login", login);
		((EditText) login.findViewById(R.id.editText_username)).setText("demo");
		((EditText) login.findViewById(R.id.editText_password)).setText("demo123");
		login.findViewById(R.id.login_button).performClick();
		// intuition starts from the intent Login fired after the demo sign-in.
		intuition home = App.start(intuition.class, shadowOf(login).getNextStartedActivity());
		SystemViewActivity monitor = App.start(SystemViewActivity.class, App.tab(home, "Monitor"));
		// The result of waitFor is ignored, so the printing goes on even if the condition never
		// held.
		App.waitFor(20, () -> App.service.mBoilerOnline && App.service.mBoilerControl.getHyesterday() > 0
				&& App.service.mBoilerControl.getHeatcurrentHeat() > 0);
		App.idle(4);
		show("Monitor (every page)", monitor);
		// Any dialog the monitor raised is printed with its title and message.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null)
			System.out.println("\n===== Dialog: " + shadowOf(dialog).getTitle() + " =====\n" + shadowOf(dialog).getMessage());
		if (App.tab(home, "Controls") != null) {
			Activity controls = App.start(Controls_Activity.class, App.tab(home, "Controls"));
			show("Controls", controls);
		}
		show("Settings", App.start(Setting.class, App.tab(home, "Settings")));
	}
}
