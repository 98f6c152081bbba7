/*
 * Tests that sign in through App, wait for the hub's data, and then read texts, views, preferences
 * and the hub's command log. Each test resets the app with App.close, also midway when it checks a
 * second account, so the service and activities start fresh. Commands are checked by taking the
 * log's length before an action and comparing only what was appended after it.
 */
package com.talverex.intuitionnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.talverex.controls.Controls_Activity;
import com.talverex.controls.Controls_Activity_Step2;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DecimalFormat;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The home tabs, the connection, live readings, history, the monitor pages, heating buttons and
 * controls over the real path: the app against Prosody, the hub stand-in and the web stand-in
 * (stubs/start). demo's hub1 has electricity, solar, two heating zones and hot water; multi's
 * hub2 has two transmitters, three-phase, one heating zone and two hot-water zones.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectedTest {
	/**
	 * The same preferences file that App.storeCredentials writes, so the assertions see what the
	 * app saved.
	 */
	SharedPreferences pref = App.app().getSharedPreferences(Main.PREFSFILE_NAME, 0);

	@After
	public void close() {
		App.close();
	}

	/**
	 * Throws ClassCastException unless the view with that id is a TextView.
	 */
	static String text(android.app.Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static AlertDialog alert(String title) {
		// Waits up to 15 seconds for the newest alert to carry the title; if it never does, the
		// assertion fails and shows the title actually present.
		App.waitFor(15, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, shadowOf(dialog).getTitle());
		return dialog;
	}

	@Test
	public void refusedSubscriptionShowsExpiredAndSignsOutPast37Days() {
		App.connected("demo", "demo123");
		AlertDialog recent = alert("Subscription Expired");
		assertTrue(shadowOf(recent).getMessage().toString().startsWith("Your subscription has recently expired"));
		// Dismissing the recent-expiry alert keeps the stored username, while dismissing the
		// suspended one below clears it to an empty string.
		recent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle(0);
		assertEquals("demo", pref.getString("prefIntuitionUsername", null));
		// Closing between accounts drops the service, so the multi account connects fresh.
		App.close();

		App.connected("multi", "multi123");
		AlertDialog lapsed = alert("Subscription Expired");
		assertTrue(shadowOf(lapsed).getMessage().toString().contains("has been suspended"));
		lapsed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle(0);
		assertEquals("", pref.getString("prefIntuitionUsername", null));
	}

	@Test
	public void connectReadsTheAccountAndShowsTheHubOnline() {
		SystemViewActivity monitor = App.connected("demo", "demo123");
		assertEquals("hub1", pref.getString("prefIntuitionBoilerId", null));
		assertEquals("Intuition-pv", pref.getString("sysType", null));
		assertTrue(pref.getBoolean("isSolar", false) && pref.getBoolean("isHeat", false));
		assertFalse(pref.getBoolean("isThreePhase", true) || pref.getBoolean("isMulti_Tx", true));
		assertEquals("Online", text(monitor, R.id.online));
		assertEquals("Philip Road", text(monitor, R.id.philip_road));
		// The demo monitor has five pages; multi, with its extra hardware, gets six below.
		assertEquals(5, ((ViewPager) monitor.findViewById(R.id.viewpager)).getAdapter().getCount());
		assertTrue(App.texts(monitor).contains("Living Room"));
	}

	@Test
	public void wrongPasswordSignsOutToLogin() {
		// A hub saved without credentials: the service waits, however often it is started.
		pref.edit().putString("prefIntuitionBoilerId", "hub1").commit();
		App.start(Login.class, null);
		// Two starts are made with a hub id but no credentials; close then clears the service
		// before the real sign-in.
		App.service.onStartCommand(new Intent(), 0, 1);
		App.service.onStartCommand(new Intent(), 0, 2);
		App.close();

		SystemViewActivity monitor = App.signIn("demo", "not-the-password");
		// The monitor finishing signals the sign-out; the toast, the started Login and the emptied
		// password confirm the reason.
		assertTrue(App.waitFor(15, monitor::isFinishing));
		assertEquals("Username or password incorrect. Please try again.", ShadowToast.getTextOfLatestToast());
		assertEquals(Login.class.getName(), shadowOf(monitor).getNextStartedActivity().getComponent().getClassName());
		assertEquals("", pref.getString("prefIntuitionPassword", null));
	}

	@Test
	public void hubReadingsShowOnEveryPage() {
		String demo = App.texts(App.connected("demo", "demo123"));
		// Each expected block joins consecutive texts with newlines, matching the depth-first
		// order in which App.texts reads the views.
		for (String shown : new String[] { "1.83 kW", "27.50p /hr", "640 Watts", "Exporting 310 Watts",
				"Living Room\n19.5 °C [21.0 °C]\nComfort (Running)", "Bedroom\n17.0 °C [18.0 °C]\nStandby (Boost)",
				"Hot Water\nCurrent\n52.0 °C\nRequired\n60.0 °C\nStatus\nRunning" })
			assertTrue(shown + " in\n" + demo, demo.contains(shown));
		App.close();

		SystemViewActivity monitor = App.connected("multi", "multi123");
		String multi = App.texts(monitor);
		for (String shown : new String[] { "Transmitter 1\n1.20 kW\n800 Watts\n450 Watts",
				"Transmitter 2\n300 Watts\n2.50 kW\n0.0 Watts", " P1 : 1.20 kW", "Comfort (Warm Up)",
				"Hot Water Zone 1\n48.0 °C [55.0 °C]\nRunning", "Hot Water Zone 2\n30.0 °C [50.0 °C]\nAway" })
			assertTrue(shown + " in\n" + multi, multi.contains(shown));
		// Multi shows six pages and one history row for each of its two transmitters.
		assertEquals(6, ((ViewPager) monitor.findViewById(R.id.viewpager)).getAdapter().getCount());
		assertEquals(2, ((ListView) monitor.findViewById(R.id.HistzoneList)).getAdapter().getCount());
	}

	@Test
	public void historyRowsAndChartInTheChosenCurrency() throws Exception {
		// The assertions below expect the euro sign for currency code 1.
		pref.edit().putInt("CurrCode", 1).commit();
		SystemViewActivity monitor = App.connected("demo", "demo123");
		// Picks yesterday's row for hub1 by hub and day of month; the columns are then read by
		// index.
		int day = LocalDate.now().minusDays(1).getDayOfMonth();
		String[] yesterday = Files.lines(Path.of("stubs/web/readings.csv")).filter(l -> l.startsWith("hub1," + day + ","))
				.findFirst().get().split(",");
		DecimalFormat f1 = new DecimalFormat("0.0"), f2 = new DecimalFormat("0.00");
		// The energy column is in Wh: a value of 12345 gives f1.format(12.345) = "12.3", shown as
		// "12.3 kWh".
		assertEquals(f1.format(Double.parseDouble(yesterday[2]) / 1000) + " kWh", text(monitor, R.id.energy_yesterday));
		// The cost column is in minor units: a value of 250 shows as €2.50.
		assertEquals("\u20ac" + f2.format(Double.parseDouble(yesterday[3]) / 100), text(monitor, R.id.cost_yesterday));
		assertTrue(text(monitor, R.id.cost_last_30_days).startsWith("\u20ac"));
		assertEquals(f2.format(Double.parseDouble(yesterday[6]) / 1000) + " kW", text(monitor, R.id.maxenergy));
		assertEquals(f2.format(Double.parseDouble(yesterday[4])) + " kg", text(monitor, R.id.yesterdayco));
		assertEquals(f1.format(Double.parseDouble(yesterday[8]) / 1000) + " kWh", text(monitor, R.id.genrated_yesterday));
		// The chart is filled by a separate history fetch, so the test waits for its data before
		// counting seven bars.
		assertTrue(App.waitFor(10, () -> ((BarChart) monitor.findViewById(R.id.chart)).getData() != null));
		assertEquals(7, ((BarChart) monitor.findViewById(R.id.chart)).getData().getDataSet().getYVals().size());
		App.close();

		SystemViewActivity multi = App.connected("multi", "multi123");
		// The phase figure starts at "0.0", so a change means the history has arrived; column 11
		// is then compared after the same division by 1000.
		App.waitFor(10, () -> !text(multi, R.id.yesterday_phase1).equals("0.0"));
		assertEquals(f1.format(Double.parseDouble(Files.lines(Path.of("stubs/web/readings.csv"))
				.filter(l -> l.startsWith("hub2," + day + ",")).findFirst().get().split(",")[11]) / 1000),
				text(multi, R.id.yesterday_phase1));
	}

	@Test
	public void heatingButtonSendsItsCommandAndShowsTheReply() {
		SystemViewActivity monitor = App.connected("multi", "multi123");
		// Taking the log length here lets substring(before) isolate the commands this test caused.
		int before = App.hubCommands().length();
		monitor.findViewById(R.id.comfort_button).performClick();
		// The first click only opens a confirm dialog; the command is sent when that dialog's
		// action button is pressed.
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("Comfort", ((TextView) confirm.findViewById(R.id.text)).getText().toString());
		confirm.findViewById(R.id.action_button).performClick();
		alert("Alert!");
		assertEquals("Comfort Successful", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals("hub2 COMFORT,7\n", App.hubCommands().substring(before));

		monitor.findViewById(R.id.away_button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.action_button).performClick();
		assertTrue(App.waitFor(15, () -> "Away Successful".equals(
				String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()))));
		// Both commands appear, in order, after the starting length.
		assertEquals("hub2 COMFORT,7\nhub2 SET,AWAY\n", App.hubCommands().substring(before));

		// Right after the hub is signed off, a command is refused instead of crashing.
		App.service.stopBoilerControl();
		// sendChatMsg returns false once stopBoilerControl has run.
		assertFalse(App.service.sendChatMsg("SET,AWAY"));
	}

	private Controls_Activity_Step2 step2(intuition home, int button) {
		// Step two is started from the intent that Controls launched on the click, then idled for
		// a second so it settles.
		Controls_Activity controls = App.start(Controls_Activity.class, App.tab(home, "Controls"));
		controls.findViewById(button).performClick();
		Controls_Activity_Step2 step2 = App.start(Controls_Activity_Step2.class, shadowOf(controls).getNextStartedActivity());
		App.idle(1);
		return step2;
	}

	@Test
	public void controlsSendOneCommandPerTickedZoneAndHolidayDates() {
		App.connected("demo", "demo123");
		// Index 1 of App.started is intuition: the splash's Main was started first and the monitor
		// third.
		intuition home = (intuition) App.started.get(1).get();
		int before = App.hubCommands().length();
		Controls_Activity_Step2 comfort = step2(home, R.id.Comfort);
		// Left and come back to: the screen still hears the hub's reply.
		App.started.get(App.started.size() - 1).pause().stop().restart().resume();
		App.idle(0);
		ListView zones = comfort.findViewById(R.id.DeviceList);
		// Demo's two heating zones are listed as Living Room, then Bedroom.
		assertEquals(2, zones.getChildCount());
		assertEquals("Living Room", ((TextView) zones.getChildAt(0).findViewById(R.id.DeviceName)).getText().toString());
		assertEquals("Bedroom", ((TextView) zones.getChildAt(1).findViewById(R.id.DeviceName)).getText().toString());
		// Ticking only the second zone gives one command for it, which is matched as COMFORT,2.
		zones.getChildAt(1).findViewById(R.id.Device).performClick();
		comfort.findViewById(R.id.Device_List_Confirm).performClick();
		assertTrue(App.waitFor(10, () -> App.hubCommands().substring(before).equals("hub1 COMFORT,2\n")));
		assertEquals("Comfort Successful", shadowOf(alert("Alert!")).getMessage());
		// After a successful command the screen stays open.
		assertFalse(comfort.isFinishing());

		int later = App.hubCommands().length();
		Controls_Activity_Step2 holiday = step2(home, R.id.Holiday);
		((EditText) holiday.findViewById(R.id.startDay)).setText("1");
		((EditText) holiday.findViewById(R.id.endDay)).setText("8");
		((EditText) holiday.findViewById(R.id.endMonth)).setText("3");
		// startMonth is still empty, so confirming is refused with a toast and nothing is sent.
		holiday.findViewById(R.id.Device_List_Confirm).performClick();
		assertEquals("Please enter the holiday dates", ShadowToast.getTextOfLatestToast());
		assertFalse(holiday.isFinishing());
		((EditText) holiday.findViewById(R.id.startMonth)).setText("3");
		// Confirmed in the afternoon: the dates still start at noon.
		TimeZone local = TimeZone.getDefault();
		// Picks a whole-hour offset from -12 to +11 at which the local hour is 17 now. At 09 UTC,
		// floorMod(17 - 9 + 12, 24) - 12 = 8, and 09 + 8 = 17. At 02 UTC the result is -9, which
		// gives 17 on the previous day.
		ZoneOffset afternoon = ZoneOffset.ofHours(Math.floorMod(17 - ZonedDateTime.now(ZoneOffset.UTC).getHour() + 12, 24) - 12);
		TimeZone.setDefault(TimeZone.getTimeZone(afternoon));
		try {
			holiday.findViewById(R.id.Device_List_Confirm).performClick();
		} finally {
			// The default zone is restored even if the click throws, so later tests run in the
			// real zone.
			TimeZone.setDefault(local);
		}
		assertTrue(App.waitFor(10, () -> App.hubCommands().length() > later));
		String[] sent = App.hubCommands().substring(later).trim().split(",");
		assertEquals("hub1 SET", sent[0]);
		assertEquals("HOLIDAY", sent[1]);
		// The start must be noon on 1 March of the current year in that offset, not the 17:00 of
		// the click.
		assertEquals(LocalDate.now(afternoon).withMonth(3).withDayOfMonth(1).atTime(12, 0).toEpochSecond(afternoon),
				Long.parseLong(sent[2]));
		// Day 1 to day 8 is seven days, with a difference of up to an hour allowed either way.
		assertEquals(7 * 86400, Long.parseLong(sent[3]) - Long.parseLong(sent[2]), 3600);
	}
}
