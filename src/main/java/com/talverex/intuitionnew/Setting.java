/*
 * Settings screen that keeps the screen on while a toggle is set, using a FULL_WAKE_LOCK and a
 * boolean stored under "prefdisplay" in the "display" preferences file. It opens account
 * management, localization and info screens. Reset clears the shared lists and saved login, then
 * opens Login on top of the cleared task. The lock is acquired on creation when the saved flag is
 * on, released when toggled off, and released again in onDestroy.
 */
package com.talverex.intuitionnew;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

public class Setting extends Activity implements View.OnClickListener {

	public CheckBox displayCheck;
	public ToggleButton displayToggle;
	public boolean displayOn;
	SharedPreferences pref;
	Button mng_acc;
	Context context;
	String userName;
	String passWord;
	TextView localize;
	TextView info;
	TextView reset;
	View view;
	
	public static final String PREF_DISPLAY = "prefdisplay";
	public static final String PREFSFILE_NAME = "com.org.intuition";
	public static final String PREF_POWER = "display";
	private static final String PREF_NAME = "prefIntuitionUsername";
	private static final String PREF_PASS = "prefIntuitionPassword";
	private static final String PREF_UID = "prefIntuitionBoilerId";
	protected PowerManager.WakeLock wl;

	SharedPreferences prefDisp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Wake locks count acquires by default, so each acquire needs its own release before the
		// screen may turn off.
		wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK,

		"My Tag");
		pref = getSharedPreferences(PREFSFILE_NAME, MODE_PRIVATE);
		prefDisp = getSharedPreferences(PREF_DISPLAY, MODE_PRIVATE);
		mng_acc = (Button) findViewById(R.id.mng_acc);
		mng_acc.setOnClickListener(this);
		// This second assignment is the one used: the flag is read from the "display" file under
		// "prefdisplay", the same file and key the toggle writes.
		prefDisp = getSharedPreferences(PREF_POWER, MODE_PRIVATE);
		if (prefDisp != null) {
			Log.i("appdev", "display check");
			displayOn = prefDisp.getBoolean(PREF_DISPLAY, false);
			System.out.println("display value " + displayOn);

		}
		displayToggle = (ToggleButton) findViewById(R.id.display_check);
		// The saved state is set before the listener is attached, so it does not trigger the
		// listener and the lock is acquired once, below.
		displayToggle.setChecked(displayOn);
		

		if (displayToggle.isChecked()) {

			wl.acquire();
		}

		displayToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				if (button.isChecked()) {
					wl.acquire();
					getSharedPreferences(PREF_POWER, MODE_PRIVATE).edit()
							.putBoolean(PREF_DISPLAY, true).commit();
					System.out.println("Acquired");
				} else {
					getSharedPreferences(PREF_POWER, MODE_PRIVATE).edit()
							.putBoolean(PREF_DISPLAY, false).commit();
					// Releasing a lock that is not held throws, so a failed release is ignored.
					try {
						wl.release();
					} catch (Exception e) {

					}
					System.out.println("Released");

				}
			}
		});
		localize = (TextView) findViewById(R.id.localization);
		localize.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Log.d("LOCALIZATION", "Starting Activity...");
				try {
					Intent intent = new Intent(getApplicationContext(), Localize.class);
					Setting.this.startActivity(intent);
				}
				catch (Error e){
					System.out.println(e.getStackTrace());
					Log.e("LOCALIZATION", "ERROR:");
					Log.e("LOCALIZATION", e.getMessage());
				}
				
			}
		});
		info = (TextView) findViewById(R.id.infoview);
		info.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getApplicationContext(), Info.class);
				Setting.this.startActivity(intent);
			}
		});
		reset =  (TextView) findViewById(R.id.reset);
		reset.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getApplicationContext(), Login.class);
	            // If Login is already in the task, the activities above it are closed and it comes
	            // to the front.
	            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            System.out.println("********here 2");
	            // Cleared before Login starts, so any screen reading the saved login sees blank
	            // values.
	            clearpreference();
	            Setting.this.finish();
				Setting.this.startActivity(intent);
			}
		});
	}
	
/**
 * mDeviceArray and mDeviceArray2 are static, so this empties the lists Main bound to its adapters;
 * the blank name and password make Main's splash route to Login.
 */
public void clearpreference(){
		
		Main.EZones.clear();
		Main.Zones.mDeviceArray.clear();
		Main.Zones.mDeviceArray2.clear();
		SharedPreferences pref =getSharedPreferences(PREFSFILE_NAME, MODE_PRIVATE) ;
		if(pref!=null)
		pref.edit().putString(PREF_NAME, "").putString(PREF_PASS, "").putString(PREF_UID, "").commit();

		
	 
}

	@Override
	public void onClick(View view) {
		// Only the manage-accounts button uses this listener; the other views have their own.
		switch (view.getId()) {
		case R.id.mng_acc:
			Intent intent = new Intent(this, ManageAccount.class);
			startActivity(intent);
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		// The lock may not be held if the toggle was off, so a failed release is logged rather
		// than thrown.
		try {
			wl.release();
		} catch (Exception e) {

			System.out.println("exception in releasing wakelock" + e.toString());
		}
		super.onDestroy();
	}

	

}
