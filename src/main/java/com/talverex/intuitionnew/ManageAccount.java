/*
 * Keeps up to six saved logins in a local database and shows their names in a list. Add reads the
 * name and password currently saved in preferences and stores them as a new row unless the name is
 * already listed. Tapping a row offers Switch, which clears the shared lists and saved login,
 * writes that row's credentials with every feature flag on and opens the main view, or Delete,
 * which removes the row and its name. The list positions are used as indexes into the rows
 * returned by the database, so both must stay in the same order.
 */
package com.talverex.intuitionnew;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

public class ManageAccount extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	ImageButton back;
	Button add_acc;
	ListView accountList;
	/**
	 * Row count read in afterLoginCheck; it gates the six-account limit.
	 */
	int totalAccounts;
	String userName;
	String passWord;
	/**
	 * Filled by requestLoginCheck from the JSON "result" field; it stays "" when the request or
	 * parse fails.
	 */
	String response = "";
	
	ArrayAdapter<String> arrayAdapter;
	ArrayList<String> list = new ArrayList<String>();
	
	ArrayList<User> au;
	User us;
	DatabaseManager dm = new DatabaseManager(this);
	Context context;
	
	private static final String PREF_NAME = "prefIntuitionUsername";
	private static final String PREF_PASS = "prefIntuitionPassword";
	private static final String PREF_UID = "prefIntuitionBoilerId";
	SharedPreferences pref;
	public static final String PREF_DISPLAY = "prefdisplay";
	public static final String PREFSFILE_NAME = "com.org.intuition";
	public static final String PREF_POWER = "display";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manageaccount);
		back = (ImageButton) findViewById(R.id.back_button2);
		back.setOnClickListener(this);

		add_acc = (Button) findViewById(R.id.add_btn);
		add_acc.setOnClickListener(this);

		accountList = (ListView) findViewById(R.id.acc_list);
		arrayAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, list);
		accountList.setOnItemClickListener(this);

		initializeList();

	}

	/**
	 * With no saved login, the preference defaults make the literal text "null" the name and
	 * password passed on to afterLoginCheck.
	 */
	public void showLoginDialog() {

		LayoutInflater layoutInflater = LayoutInflater.from(this);
		layoutInflater.inflate(R.layout.login_dialog, null);
		pref = getSharedPreferences(PREFSFILE_NAME, MODE_PRIVATE);
		userName = pref.getString(PREF_NAME,"null");
		passWord = pref.getString(PREF_PASS,"null");
		
				afterLoginCheck();
				System.out.println("response value :"+response);
				System.out.println("Run Called join thread");

	}

	/**
	 * Adds each row's name in database order; with zero rows the adapter is never attached here,
	 * so the list stays empty until afterLoginCheck attaches it.
	 */
	public void initializeList() {

		au = dm.getUserAccountItems();
		System.out.println("vlaue of user accounts" + au);
		System.out.println("Size of user accounts" + au.size());

		for (int i = 0; i < au.size(); i++)

		{

			list.add(au.get(i).username);

			accountList.setAdapter(arrayAdapter);

		}

	}

	/**
	 * Five rows pass the check and a sixth is added; at six rows the add is refused. The duplicate
	 * test is against the displayed names, and after the insert the name comes from the last row
	 * returned.
	 */
	public void afterLoginCheck() {
		au = dm.getUserAccountItems();
		totalAccounts = au.size();
		if (totalAccounts < 6) {
			if (!list.contains(userName)) {
				// Only a new name gets a row, so rows and list positions stay in step.
				dm.addAccountItem(userName, passWord);
				au = dm.getUserAccountItems();
				int size = au.size();
				System.out.println("get accounts " + au);
				list.add(au.get(size-1).username);
				arrayAdapter.notifyDataSetChanged();
				accountList.setAdapter(arrayAdapter);
				totalAccounts++;
				Toast.makeText(this, "Account Successfully Added",
						Toast.LENGTH_SHORT).show();
			}
			else{
				
				Toast.makeText(this, "Account already exists",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, "Only Six Accounts Can Be Added",
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Posts the form-encoded name and password and keeps the server's "result" string; any
	 * exception while parsing is only logged.
	 */
	public void requestLoginCheck() {
		String result = webRequestHelper
				.PostWebRequest(
						"https://www.smartmeter.example/api/system/user_exists.php",
						"username=" + formEncode(userName) + "&password=" + formEncode(passWord));
		Log.i("baz", "JSON: " + result);
		JSONObject json;
		try {
			json = new JSONObject(result);
			response = json.getString("result");
			Log.i("baz", "Authentication response " + response);
		} catch (Exception e) {
			Log.i("baz", "JSON exception: " + e.toString());
		}
	}

	/**
	 * String.valueOf turns null into "null" before encoding, and "a b&c" becomes "a+b%26c"; UTF-8
	 * is always supported, so the exception branch does not run in practice.
	 */
	private static String formEncode(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_button2:
			this.finish();
			break;
		// No break here: control falls into default, which only breaks.
		case R.id.add_btn:
			showLoginDialog();

		default:
			break;
		}
	}

	/**
	 * Keeps the given context in the field and builds the dialog with it rather than with this
	 * activity.
	 */
	public void showAlert(Context context, String alertMsg) {
		this.context = context;
		System.out.println("context=" + this.context);
		AlertDialog.Builder alertbox = new AlertDialog.Builder(this.context);
		alertbox.setTitle("Alert!");
		alertbox.setMessage(alertMsg).setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int which) {
					}
				});
		AlertDialog alert = alertbox.create();
		alert.show();
	}

	/**
	 * pos is final so the dialog callbacks can use it; each button reloads the rows and takes row
	 * pos, matching the list position tapped.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int pos,
			long id) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(ManageAccount.this);
		dialog.setTitle("Choose Options !");
		dialog.setNeutralButton("Switch", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int which) {
				
				au = dm.getUserAccountItems();
				String username = au.get(pos).username;
				String password = au.get(pos).password;
				System.out.println("username  :" + username);
				// Clears the shared lists and old login before the chosen account's values are
				// written.
				clearpreference();
				getSharedPreferences(PREFSFILE_NAME, MODE_PRIVATE).edit()
						.putString(PREF_UID, "").putString(PREF_NAME, username)
						.putString(PREF_PASS, password)
						.putBoolean("isElictricity", true)
						.putBoolean("isSolar", true)
						.putBoolean("isHeat", true)
						.putBoolean("isWater", true)
						.putBoolean("isThreePhase", true)
						.putBoolean("isMulti_Tx", true)
						.putBoolean("prefIntuitionBGService", false)
						.putBoolean("prefIntuitionBGNotifications", false)
						.commit();
				Log.i("intuition-android", "preferences Set");
				Log.i("intuition-android", "Switch SuccessFull");
				ManageAccount.this.finish();
				Intent intent = new Intent(ManageAccount.this, intuition.class);
				startActivity(intent);
			}
		});
		dialog.setPositiveButton("Delete", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				au = dm.getUserAccountItems();
				String username = au.get(pos).username;
				// remove(Object) drops the first equal name; afterLoginCheck keeps names unique,
				// so that is the tapped one.
				list.remove(au.get(pos).username);
				dm.deletePreviousAccount(username);
				arrayAdapter.notifyDataSetChanged();
				accountList.setAdapter(arrayAdapter);
			}
		});
		dialog.setNegativeButton("Cancel", null);

		dialog.setCancelable(true);
		AlertDialog dialoginit = dialog.create();
		dialoginit.show();
	}

	/**
	 * mDeviceArray and mDeviceArray2 are static, so these calls reach the same lists Main bound to
	 * its adapters whatever Zones holds. The blanked name and password trim to "", so Main's
	 * splash routes to Login.
	 */
	public void clearpreference() {
		Main.EZones.clear();
		Main.Zones.mDeviceArray.clear();
		Main.Zones.mDeviceArray2.clear();
		if (getSharedPreferences(PREFSFILE_NAME, MODE_PRIVATE) != null)
			getSharedPreferences(PREFSFILE_NAME, MODE_PRIVATE).edit()
					.putString(PREF_NAME, "").putString(PREF_PASS, "")
					.putString(PREF_UID, "").commit();

	}
}
