package com.talverex.intuitionnew;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the app as Android would under Robolectric, against the stand-ins that stubs/start
 * starts: the splash, the service (created, bound and started as the system does), and each
 * tab's activity started on its own, since Robolectric's TabHost does not start them.
 */
public class App {
	static ElectricControlService service;
	static final List<ActivityController<?>> started = new ArrayList<>();

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Idles the main looper until the condition holds; false after the timeout. */
	public static boolean waitFor(long seconds, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + seconds * 1000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.getAsBoolean())
				return true;
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}

	public static void idle(long seconds) {
		if (seconds == 0)
			shadowOf(Looper.getMainLooper()).idle();
		else
			waitFor(seconds, () -> false);
	}

	/** Main's splash, which sets up the shared lists and loads the currencies; returns where it routes. */
	public static Intent splash() {
		Main main = start(Main.class, null);
		waitFor(10, () -> Main.Currencies.size() > 0 && main.isFinishing());
		return shadowOf(main).getNextStartedActivity();
	}

	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		// The service exists before anything binds to it, as the system creates it on binding.
		if (service == null) {
			service = Robolectric.buildService(ElectricControlService.class).create().get();
			shadowOf(app()).setComponentNameAndServiceForBindService(
					new ComponentName(app(), ElectricControlService.class), service.onBind(null));
		}
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		started.add(controller);
		deliverStarts();
		return controller.get();
	}

	/** Hands the startService calls made so far on to the service. */
	public static void deliverStarts() {
		Intent intent;
		while ((intent = shadowOf(app()).getNextStartedService()) != null)
			service.onStartCommand(intent, 0, 1);
	}

	public static void storeCredentials(String user, String password) {
		app().getSharedPreferences(Main.PREFSFILE_NAME, Context.MODE_PRIVATE).edit()
				.putString("prefIntuitionUsername", user).putString("prefIntuitionPassword", password)
				.putString("prefIntuitionBoilerId", "").commit();
	}

	public static Intent tab(intuition home, String tag) {
		TabHost tabs = home.getTabHost();
		return shadowOf(tabs).getSpecByTag(tag) == null ? null
				: shadowOf(shadowOf(tabs).getSpecByTag(tag)).getContentAsIntent();
	}

	/**
	 * Signed in as Login leaves it: the splash opens intuition, whose Monitor tab activity starts
	 * and binds before the service connects. Returns the monitor.
	 */
	public static SystemViewActivity signIn(String user, String password) {
		storeCredentials(user, password);
		intuition home = start(intuition.class, splash());
		SystemViewActivity monitor = start(SystemViewActivity.class, tab(home, "Monitor"));
		idle(1);
		return monitor;
	}

	/** Signed in and with the hub's readings and history shown. */
	public static SystemViewActivity connected(String user, String password) {
		SystemViewActivity monitor = signIn(user, password);
		waitFor(20, () -> service.mBoilerOnline && service.mBoilerControl.getHyesterday() > 0
				&& service.mBoilerControl.getHeatcurrentHeat() > 0 && service.mBoilerControl.getWatercurrentHeat() > 0
				&& service.mBoilerControl.getXdayTotalWatts() > 0);
		idle(1);
		return monitor;
	}

	/** Stops the activities and the service, as leaving the app does. */
	public static void close() {
		for (int i = started.size() - 1; i >= 0; i--) {
			try {
				started.get(i).pause().stop().destroy();
			} catch (RuntimeException e) {
				// already finished
			}
		}
		started.clear();
		if (service != null)
			service.onDestroy();
		service = null;
	}

	/** The commands the hub stand-in has answered. */
	public static String hubCommands() {
		try {
			return Files.readString(Path.of("stubs/run/hub-commands.log"));
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Every shown text under a view, one per line. */
	public static String texts(View view) {
		StringBuilder out = new StringBuilder();
		if (view.getVisibility() != View.VISIBLE)
			return "";
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				out.append(texts(((ViewGroup) view).getChildAt(i)));
		return out.toString();
	}

	public static String texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}
}
