/*
 * Lets the user choose a currency from Main.Currencies and stores its list index under CurrCode in
 * the shared preferences file. onCreate starts the background download, then polls every 100 ms on
 * the UI thread until the list is non-empty and builds the choices with FetchedSymbols. Buttons go
 * four to a horizontal RadioGroup row, and switchGroup keeps only one choice checked across all
 * rows. Submit turns the checked row and column back into a list index.
 */
package com.talverex.intuitionnew;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class Localize extends Activity {
	public static final String PREFSFILE_NAME = "com.org.intuition";
	LinearLayout Linear;
	RadioGroup RG;
	Button Submit;
	SharedPreferences pref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			this.setContentView(R.layout.localize);
			Linear = (LinearLayout) findViewById(R.id.Currency);
			Submit = (Button) this.findViewById(R.id.Submit);
			pref = getSharedPreferences(PREFSFILE_NAME, MODE_PRIVATE);
			// Show the choices once the currency list has been loaded, without holding up the screen;
			// the list is requested here too when the splash has not loaded it.
			requestTariffSymbols();
			Linear.post(new Runnable() {
				@Override
				public void run() {
					if (Main.Currencies.size() == 0)
						Linear.postDelayed(this, 100);
					else
						FetchedSymbols();
				}
			});
		} catch (Error e) {
			System.out.println(e.getStackTrace());
		}
	}

	public void FetchedSymbols() {
		RadioGroup RG = new RadioGroup(this);
		for (int i = 0; i < Main.Currencies.size(); i++) {
			// rem is the column within the current row; a new row group starts at indices 0, 4, 8
			// and so on.
			int rem = i % 4;
			if (rem == 0) {
				RadioGroup.LayoutParams rprms = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, 70);
				rprms.gravity = Gravity.CENTER_HORIZONTAL;
				RG = new RadioGroup(this);
				RG.setLayoutParams(rprms);
				RG.setOrientation(LinearLayout.HORIZONTAL);
				// Row ids are Linear's id plus the row's first index plus one, e.g. +1, +5, +9, so
				// switchGroup can find each group with findViewById.
				RG.setId(Linear.getId() + (i + 1));
				Linear.addView(RG);
			}
			android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
					0,
					android.widget.LinearLayout.LayoutParams.FILL_PARENT, 1);
			RadioButton rb = new RadioButton(Localize.this);
			rb.setText(Main.Currencies.get(i).Name);
			rb.setTextColor(Color.BLACK);
			rb.setLayoutParams(params);

			RG.addView(rb);
			// With no saved CurrCode, the first currency is checked.
			if (i == pref.getInt("CurrCode", 0))
				RG.check(RG.getChildAt(rem).getId());
			final int RGXID = RG.getId();
			// Set again for each button added to the row; the listener only carries the row's id.
			RG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup arg0, int arg1) {
					switchGroup(RGXID);
				}
			});
		}
		Submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View srg) {
				// Stays 1 when no row has a checked button.
				int check = 1;
				for (int i = 0; i < Linear.getChildCount(); i++) {
					RadioGroup RB = ((RadioGroup) Linear.getChildAt(i));
					int CR = RB.getCheckedRadioButtonId();
					if (CR != -1) {
						check = RB.indexOfChild(RB.findViewById(CR));
						// Adding four times the row index restores the currency index, e.g. the
						// second button in the third row gives 1 + 4*2 = 9.
						check += 4 * i;
						break;
					}
				}
				pref.edit()
						.putInt("CurrCode", check)
						.commit();
				Log.i("intuition-android", "preferences Set");
				Toast.makeText(Localize.this, "Setting Saved." + check, Toast.LENGTH_SHORT)
						.show();
				Localize.this.finish();
			}
		});
	}

	public void switchGroup(int id) {
		RadioGroup RG = (RadioGroup) findViewById(id);
		for (int i = 0; i < Linear.getChildCount(); i++) {
			RadioGroup RB = (RadioGroup) Linear.getChildAt(i);
			if (RB.getId() != RG.getId()) {
				// The listener is removed while clearing, so clearCheck does not call switchGroup
				// for this row and clear the row just chosen.
				RB.setOnCheckedChangeListener(null);
				RB.clearCheck();
				RB.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switchGroup(group.getId());
					}
				});
			}
		}
	}

	public static void requestTariffSymbols() {
		new Thread() {
			public void run() {
				// Returns at once when an earlier request has already filled the list.
				if (Main.Currencies.size() > 0)
					return;
				String Response = webRequestHelper.PostWebRequest(
						"http://beta.metering.example/api/electricity/Currencies.php", "");
				JSONArray jArray;
				ArrayList<Currency> currencies = new ArrayList<Currency>();
				try {
					jArray = new JSONArray(Response);
					for (int i = 0; i < jArray.length(); i++) {
						// Each array element is a comma-separated string whose first field is
						// passed last to the Currency constructor. A two-field entry passes an
						// empty middle value.
						String[] array = jArray.getString(i).split(",");
						if (array.length == 2)
							currencies.add(new Currency(array[1], "", array[0]));
						else
							currencies.add(new Currency(array[1], array[2], array[0]));
					}
				} catch (JSONException e) {
					Log.i("baz", "JSON exception: " + e.toString());
					// On unparseable JSON the list falls back to one pound entry, so the polling
					// in onCreate still ends.
					currencies.add(new Currency("\u00a3", "p", "GBP"));
				}
				// Published whole, so the other threads see the complete list or none of it.
				Main.Currencies = currencies;
			}
		}.start();
	}
}
