package com.talverex.intuitionnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Jobs 1 and 2: the splash routes by the stored credentials; Login checks and stores them. */
@RunWith(RobolectricTestRunner.class)
public class SplashLoginTest {

	private Intent routeFromSplash() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertTrue(main.isFinishing());
		return shadowOf(main).getNextStartedActivity();
	}

	private void store(String name, String pass) {
		RuntimeEnvironment.getApplication().getSharedPreferences(Main.PREFSFILE_NAME, Context.MODE_PRIVATE).edit()
				.putString("prefIntuitionUsername", name).putString("prefIntuitionPassword", pass).commit();
	}

	@Test
	public void splashRoutesByStoredCredentials() {
		assertEquals(Login.class.getName(), routeFromSplash().getComponent().getClassName());
		store("demo", "demo123");
		assertEquals(intuition.class.getName(), routeFromSplash().getComponent().getClassName());
		store("  ", "demo123");
		assertEquals(Login.class.getName(), routeFromSplash().getComponent().getClassName());
	}
}
