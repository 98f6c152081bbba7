package com.talverex.intuitionnew;

import android.util.Log;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the chart data from the hub's daily electricity history. Only the electricity chart
 * exists, so SolData and TriData stay null.
 */
public class GraphManager {
	public static BarData ElecData;
	public static BarData SolData;
	public static BarData TriData;

	/**
	 * Fetches the last days' electricity use off the main thread and replaces ElecData with it.
	 */
	public void GenerateData(final String hubId) {
		new Thread() {
			public void run() {
				String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
				String response = webRequestHelper.PostWebRequest(
						"http://history.example/api/electricity/history_daily.php",
						"nowl=" + hubId + "&clientdate=" + today);
				try {
					JSONObject jObj = new JSONObject(response);
					JSONArray days = jObj.getJSONArray("days");
					JSONArray kwh = jObj.getJSONArray("kwh");
					ArrayList<String> xVals = new ArrayList<String>();
					ArrayList<BarEntry> yVals = new ArrayList<BarEntry>();
					for (int i = 0; i < days.length(); i++) {
						xVals.add(days.getString(i));
						yVals.add(new BarEntry((float) kwh.getDouble(i), i));
					}
					ElecData = new BarData(xVals, new BarDataSet(yVals, "kWh"));
				} catch (JSONException e) {
					Log.i("baz", "JSON exception: " + e.toString());
				}
			}
		}.start();
	}
}
