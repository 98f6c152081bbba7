/*
 * Drives the account manager, currency, monitor, settings and info screens through the App
 * helpers, then checks toasts, preferences and started activities. Before each test, splash()
 * calls App.splash() and opens the preferences file the screens write, keeping it in pref. After
 * each test, close() calls App.close(). Accounts are added by storing credentials and clicking
 * add. They are chosen by clicking a list item and then a button on the latest alert dialog.
 */
package com.talverex.intuitionnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

/** Settings, accounts, localisation and info. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	/**
	 * The Main.PREFSFILE_NAME preferences, read back after clicks to see what a screen saved.
	 */
	SharedPreferences pref;

	@Before
	public void splash() {
		App.splash();
		pref = App.app().getSharedPreferences(Main.PREFSFILE_NAME, 0);
	}

	@After
	public void close() {
		App.close();
	}

	/**
	 * The add button acts on the stored credentials, as the toasts in the account test show, so
	 * storing first decides which name gets added.
	 */
	private ManageAccount addSignedIn(ManageAccount accounts, String name) {
		App.storeCredentials(name, name + "pass");
		accounts.findViewById(R.id.add_btn).performClick();
		return accounts;
	}

	/**
	 * Gives an empty list while the ListView has no adapter yet; otherwise it gives the adapter's
	 * items in display order.
	 */
	private List<String> shown(ManageAccount accounts) {
		ListView list = accounts.findViewById(R.id.acc_list);
		List<String> names = new ArrayList<>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			names.add((String) list.getAdapter().getItem(i));
		return names;
	}

	/**
	 * Clicks the row with a null view, then presses the given button on the dialog that follows;
	 * App.idle(0) lets posted work finish before the asserts.
	 */
	private void choose(ManageAccount accounts, int position, int button) {
		ListView list = accounts.findViewById(R.id.acc_list);
		list.performItemClick(null, position, position);
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		App.idle(0);
	}

	@Test
	public void accountsAddSwitchAndDelete() {
		ManageAccount accounts = App.start(ManageAccount.class, null);
		addSignedIn(accounts, "u1");
		assertEquals("Account Successfully Added", ShadowToast.getTextOfLatestToast());
		// Adding u1 a second time is refused with its own toast.
		addSignedIn(accounts, "u1");
		assertEquals("Account already exists", ShadowToast.getTextOfLatestToast());
		// Adds u2 to u7; u7 would be the seventh account, so it is refused and the list stops at
		// six.
		for (int i = 2; i <= 7; i++)
			addSignedIn(accounts, "u" + i);
		assertEquals("Only Six Accounts Can Be Added", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("u1", "u2", "u3", "u4", "u5", "u6"), shown(accounts));

		// The neutral button on row 2 (u3) signs in as u3: u3's name and password are stored, the
		// boiler id is set to "", and intuition starts.
		choose(accounts, 2, DialogInterface.BUTTON_NEUTRAL);
		assertEquals("u3", pref.getString("prefIntuitionUsername", null));
		assertEquals("u3pass", pref.getString("prefIntuitionPassword", null));
		assertEquals("", pref.getString("prefIntuitionBoilerId", null));
		assertTrue(accounts.isFinishing());
		assertEquals(intuition.class.getName(), shadowOf(accounts).getNextStartedActivity().getComponent().getClassName());

		// A new screen still shows all six names, so the accounts are kept in the database and not
		// only in the first screen.
		ManageAccount again = App.start(ManageAccount.class, null);
		assertEquals(List.of("u1", "u2", "u3", "u4", "u5", "u6"), shown(again));
		// The positive button on row 0 removes u1; the database and a fresh ListAdapter built from
		// it both count five.
		choose(again, 0, DialogInterface.BUTTON_POSITIVE);
		assertEquals(List.of("u2", "u3", "u4", "u5", "u6"), shown(again));
		assertEquals(5, new DatabaseManager(App.app()).getUserAccountItems().size());
		assertEquals(5, new ListAdapter(again, 0, new DatabaseManager(App.app()).getUserAccountItems()).getCount());
	}

	@Test
	public void currencyChoiceSpansRowsAndIsSaved() {
		Localize localize = App.start(Localize.class, null);
		App.idle(0);
		LinearLayout rows = localize.findViewById(R.id.Currency);
		// Five currencies fill a first row of four buttons and a second row of one, which gives
		// the two RadioGroups.
		assertEquals(Main.Currencies.size(), 5);
		assertEquals(2, rows.getChildCount());
		RadioGroup first = (RadioGroup) rows.getChildAt(0), second = (RadioGroup) rows.getChildAt(1);
		assertEquals(4, first.getChildCount());
		assertEquals("GBP", ((RadioButton) first.getChildAt(0)).getText());
		assertTrue(((RadioButton) first.getChildAt(0)).isChecked());
		// Checking the button in the second group leaves the first group with no checked button
		// (-1), so one choice spans both rows.
		second.getChildAt(0).performClick();
		assertEquals(-1, first.getCheckedRadioButtonId());
		localize.findViewById(R.id.Submit).performClick();
		// The fifth button saves the code 4, and Submit closes the screen.
		assertEquals(4, pref.getInt("CurrCode", 0));
		assertTrue(localize.isFinishing());
	}

	@Test
	public void screensOpenedBeforeTheirDataDoNotWaitForIt() {
		// The currency list not loaded yet: the screen opens at once and fills when it arrives.
		Main.Currencies = new ArrayList<Currency>();
		// The screen opens while the list is empty; waitFor polls until two rows appear.
		LinearLayout rows = App.start(Localize.class, null).findViewById(R.id.Currency);
		assertTrue(App.waitFor(10, () -> rows.getChildCount() == 2));

		// No hub chosen yet, and the shared lists missing as in a process restored past the splash.
		Main.WMZadapter = null;
		Main.EZones = null;
		SystemViewActivity monitor = App.start(SystemViewActivity.class, null);
		App.idle(0);
		assertEquals(Main.WMZadapter, ((ListView) monitor.findViewById(R.id.MultizoneWaterList)).getAdapter());
		assertEquals(Main.Txadapter, ((ListView) monitor.findViewById(R.id.MultiTXList)).getAdapter());
		assertTrue(Main.WMZadapter != null && Main.EZones != null);
	}

	@Test
	public void keepScreenOnIsRememberedAndResetSignsOut() {
		// The toggle starts unchecked, takes a wake lock when clicked, and saves its state under
		// Setting.PREF_POWER.
		Setting setting = App.start(Setting.class, null);
		ToggleButton keepOn = setting.findViewById(R.id.display_check);
		assertFalse(keepOn.isChecked());
		keepOn.performClick();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertTrue(App.app().getSharedPreferences(Setting.PREF_POWER, 0).getBoolean(Setting.PREF_DISPLAY, false));
		Setting reopened = App.start(Setting.class, null);
		assertTrue(((ToggleButton) reopened.findViewById(R.id.display_check)).isChecked());

		// Reset blanks the stored name and password, starts Login with FLAG_ACTIVITY_CLEAR_TOP,
		// and from then on the splash routes to Login.
		App.storeCredentials("demo", "demo123");
		reopened.findViewById(R.id.reset).performClick();
		assertEquals("", pref.getString("prefIntuitionUsername", null));
		assertEquals("", pref.getString("prefIntuitionPassword", null));
		Intent next = shadowOf(reopened).getNextStartedActivity();
		assertEquals(Login.class.getName(), next.getComponent().getClassName());
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertEquals(Login.class.getName(), App.splash().getComponent().getClassName());
	}

	@Test
	public void infoOpensFromSettings() {
		Setting setting = App.start(Setting.class, null);
		// The info button's intent is used to start Info, whose texts must include "Version".
		setting.findViewById(R.id.infoview).performClick();
		Intent next = shadowOf(setting).getNextStartedActivity();
		assertTrue(App.texts(App.start(Info.class, next)).contains("Version"));
	}
}
