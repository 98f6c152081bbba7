/*
 * Collects a username and password, stores them in the shared preferences file and hands over to
 * the intuition activity. The same commit resets the stored boiler id to empty, turns on every
 * meter type flag and turns off the background service and its notifications, so each login starts
 * from these defaults. The back key asks before sending the task to the background instead of
 * closing the screen. showDialog reports empty fields.
 */
package com.talverex.intuitionnew;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

public class Login extends Activity {
	public static final String PREFSFILE_NAME = "com.org.intuition";
	EditText username;
	EditText password;
	String usernamevalue;
	String passwordvalue;
	ImageButton login;
	SharedPreferences pref;
	private static final String PREF_NAME = "prefIntuitionUsername";
	private static final String PREF_PASS = "prefIntuitionPassword";
	private static final String PREF_UID = "prefIntuitionBoilerId";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.login);
		username = (EditText) findViewById(R.id.editText_username);
		password = (EditText) findViewById(R.id.editText_password);
		login = (ImageButton) findViewById(R.id.login_button);
		pref = getSharedPreferences(PREFSFILE_NAME, MODE_PRIVATE);
		System.out.println("this is value" + usernamevalue);
		System.out.println("this is value" + passwordvalue);
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both fields are checked after trimming, so input of only spaces counts as empty;
				// the stored values are trimmed too.
				if (username.getText().toString().trim().length() == 0) {
					showDialog("Please enter the UserName");
				} else if (password.getText().toString().trim().length() == 0) {
					showDialog("Please enter the Password");
				} else {
					usernamevalue = username.getText().toString().trim();
					passwordvalue = password.getText().toString().trim();
					// Same file as pref, opened again for this edit.
					SharedPreferences settings = getSharedPreferences(PREFSFILE_NAME, MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putString(PREF_UID,"");
					editor.putString(PREF_NAME, usernamevalue);
					editor.putString(PREF_PASS, passwordvalue);
					editor.putBoolean("isElictricity", true);
					editor.putBoolean("isSolar", true);
					editor.putBoolean("isThreePhase", true);
					editor.putBoolean("isHeat", true);
					editor.putBoolean("isWater", true);
					editor.putBoolean("prefIntuitionBGService", false);
					editor.putBoolean("prefIntuitionBGNotifications", false);
					// commit writes synchronously, so the values are stored before the next
					// activity starts.
					editor.commit();
					Log.i("intuition-android", "preferences Set");
					Toast.makeText(Login.this, "Logging In...", Toast.LENGTH_SHORT).show();
					// finish removes the login screen from the back stack once the next activity
					// is started.
					Login.this.finish();
					Intent i = new Intent(Login.this, intuition.class);
					startActivity(i);
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is not passed to super.onKeyDown, so on this path it only opens the exit dialog.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			showExitDialog();
			return false;
		} else
			return super.onKeyDown(keyCode, event);
	}

	public void showExitDialog() {
		AlertDialog.Builder alertbox = new AlertDialog.Builder(Login.this);
		alertbox.setTitle("Exit Warning");
		alertbox.setMessage("Are you sure you want to close the app?");
		alertbox.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				// moveTaskToBack keeps the task and this activity alive in the background instead
				// of finishing them.
				moveTaskToBack(true);
			}
		});
		alertbox.setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alertbox.create().show();
	}

	public void showDialog(String msg) {
		AlertDialog.Builder alertbox = new AlertDialog.Builder(Login.this);
		alertbox.setTitle("Alert");
		alertbox.setMessage(msg);
		// Both buttons only dismiss the dialog.
		alertbox.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
			}
		});
		alertbox.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alertbox.create().show();
	}
}
