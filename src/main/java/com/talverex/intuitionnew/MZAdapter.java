/*
 * Shows heating zones as list rows, one per room sensor, with a label, temperature and setpoint,
 * heating state, override end time, and battery and signal icons. process filters incoming devices
 * down to room sensors and refills both the private values list and the adapter's own items.
 * getView builds each row from values. Zone labels come from the static device list that
 * IntuitionZonePrivateData holds after private-data parsing, matched by device ID.
 */
package com.talverex.intuitionnew;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talverex.controls.Device;
import com.talverex.controls.DeviceType;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

@SuppressLint("SimpleDateFormat")
public class MZAdapter extends ArrayAdapter<Device> {
	/**
	 * Starts empty, since ensureCapacity adds no elements. Only process fills it, and getView
	 * indexes it by row position.
	 */
	private ArrayList<Device> values = new ArrayList<Device>();
	/**
	 * Parent passed to inflate so the row gets layout params; the row is not attached to it.
	 */
	public ListView L;

	public MZAdapter(Context context, ArrayList<Device> users) {
		super(context, R.layout.heatzone_layout, users);
		values.ensureCapacity(users.size());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a room sensor gets a real row; any other type returns this empty View.
		View rowView = new View(getContext());
		Device device = values.get(position);

		if (device.Type == DeviceType.ROOM_SENSOR) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.heatzone_layout, L, false);
			TextView ZoneLabel = (TextView) rowView.findViewById(R.id.ZoneLabel);
			TextView heat_current = (TextView) rowView.findViewById(R.id.heat_current);
			TextView heat_status = (TextView) rowView.findViewById(R.id.heat_status);
			TextView heatUntill = (TextView) rowView.findViewById(R.id.heat_untill);
			TextView PendingText = (TextView) rowView.findViewById(R.id.PendingText);
			ImageView batterymz = (ImageView) rowView.findViewById(R.id.batterymz);
			ImageView signalmz = (ImageView) rowView.findViewById(R.id.signalmz);
			ImageView Pending = (ImageView) rowView.findViewById(R.id.Pending);
			ImageView heat_mark = (ImageView) rowView.findViewById(R.id.heat_mark);

			DecimalFormat df = new DecimalFormat("0.0");
			String[] HS = { "Standby", "Comfort (Running)", "Diverting", "Cycling",
					"Comfort (Up To Temperature)", "Comfort (Warm Up)", "Comfort (Cool Down)",
					"Standby" };

			String X = "";
			if (IntuitionZonePrivateData.mDeviceArray != null) {
				for (Device aName : IntuitionZonePrivateData.mDeviceArray) {
					// Null-safe ID comparison; when several entries share the ID, the last one's
					// name wins.
					if (aName.ID == null ? device.ID == null : aName.ID.equals(device.ID))
						X = aName.Name;
				}
			}
			if (!TextUtils.isEmpty(X))
				ZoneLabel.setText(X);
			else {
				ZoneLabel.setText("Heating Zone " + (position + 1));
			}

			// Both readings must be positive to be shown; otherwise the row shows zero for both.
			if (device.currentHeat > 0 && device.requiredHeat > 0) {
				Log.i("Heat-data", "current : " + device.currentHeat);
				heat_current.setText(df.format(device.currentHeat) + " " + (char) 0x00B0 + "C" + " ["
						+ df.format(device.requiredHeat) + " " + (char) 0x00B0 + "C" + "]");
			} else {
				heat_current.setText(0.0 + " " + (char) 0x00B0 + "C" + " [" + 0.0 + ""
						+ (char) 0x00B0 + "]");
			}

			Log.i("Heat-data", "heat_state : " + device.State);
			Log.i("Heat-data", "heat_flag : " + device.tempFlag);

			String state = "Unknown";
			// State indexes HS, so 0 to 7 map to names and larger values show Unknown.
			if (device.State <= 7)
				state = HS[device.State];

			// tempFlag bit 4 (16) means away and wins over bit 5 (32), holiday. Only when neither
			// is set is bit 2 (4) read as boost. For example, State 1 with tempFlag 4 gives
			// "Comfort (Running) (Boost)", while tempFlag 20 gives "Away".
			if ((device.tempFlag & (1 << 4)) != 0)
				state = "Away";
			else if ((device.tempFlag & (1 << 5)) != 0)
				state = "Holiday";
			else {
				if ((device.tempFlag & (1 << 2)) != 0) {
					state += " (Boost)";

				}
			}
			heat_status.setText(state);

			// Away or holiday shows the disabled mark; otherwise states 1, 5 and 7 show it
			// running.
			if ((device.tempFlag & (1 << 5 | 1 << 4)) != 0)
				heat_mark.setBackgroundResource(R.drawable.heating_disabled);
			else if (device.State == 1 || device.State == 5 || device.State == 7)
				heat_mark.setBackgroundResource(R.drawable.heating_running);
			else
				heat_mark.setBackgroundResource(R.drawable.heating_off);

			if (device.pending) {
				Pending.setVisibility(View.VISIBLE);
				PendingText.setVisibility(View.VISIBLE);
			} else {
				Pending.setVisibility(View.GONE);
				PendingText.setVisibility(View.GONE);
			}
			// Away hides the end time. Otherwise a positive tempUntill is read as seconds since
			// the epoch and shown as a GMT time HH:mm and a GMT date.
			if ((device.tempFlag & (1 << 4)) != 0)
				heatUntill.setText("-");
			else if (device.tempUntill > 0) {

				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
				Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
				cal.setTimeInMillis(device.tempUntill * 1000);
				Log.i("Heat-data", "heat_until : " + device.tempUntill);

				Date currentLocalTime = cal.getTime();
				Log.i("Heat-data", "heat_until : " + currentLocalTime.toGMTString());
				SimpleDateFormat normal = new SimpleDateFormat("dd/MM/yyyy");
				SimpleDateFormat dateFormat = new SimpleDateFormat("dd");
				dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
				normal.setTimeZone(TimeZone.getTimeZone("GMT"));
				String dt = normal.format(currentLocalTime);
				Log.i("Heat-data", "heat_format_date : " + dt);
				SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
				timeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
				String TM = timeFormat.format(currentLocalTime);
				Log.i("Heat-data", "heat_format_date : " + currentLocalTime.toGMTString());
				Date currentTime = new Date();
				Log.i("Heat-data", "heat_format_date : " + currentTime.toString());
				// Dividing epoch milliseconds by 86,400,000 gives whole GMT day numbers, so diff
				// counts calendar days. With tempUntill 172800 (day 2) and now on day 1, diff is 1
				// and the date reads Tomorrow.
				int totalDays = (int) ((device.tempUntill * 1000) / (1000 * 60 * 60 * 24));
				Log.i("Heat-data", "total days from date : " + totalDays);
				int todayDays = (int) (currentTime.getTime() / (1000 * 60 * 60 * 24));
				Log.i("Heat-data", "total days from today : " + todayDays);
				int diff = totalDays - todayDays;
				Log.i("Heat-data", "total differnce : " + diff);
				if (diff == 0)
					dt = "Today";
				else if (diff == -1)
					dt = "Yesterday";
				else if (diff == 1)
					dt = "Tomorrow";
				heatUntill.setText(TM + ", " + dt);
			} else
				heatUntill.setText("-");
			Log.i("Heat-data", "heat_battery : " + device.batteryLevel);
			// Battery bands: e.g. 2300 falls in 2100 up to 2500 and shows the 60 icon.
			if (device.batteryLevel < 1800)
				batterymz.setBackgroundResource(R.drawable.battery_level_20);
			else if (device.batteryLevel >= 1800 && device.batteryLevel < 2100)
				batterymz.setBackgroundResource(R.drawable.battery_level_40);
			else if (device.batteryLevel >= 2100 && device.batteryLevel < 2500)
				batterymz.setBackgroundResource(R.drawable.battery_level_60);
			else if (device.batteryLevel >= 2500 && device.batteryLevel < 2900)
				batterymz.setBackgroundResource(R.drawable.battery_level_80);
			else if (device.batteryLevel >= 2900)
				batterymz.setBackgroundResource(R.drawable.battery_level_100);

			Log.i("Heat-data", "heat_signal : " + device.signalRssi);

			// RSSI bands: e.g. -75 falls in -80 up to -70 and shows the 50 icon.
			if (device.signalRssi < -80)
				signalmz.setBackgroundResource(R.drawable.signal_strength_w25);
			else if (device.signalRssi >= -80 && device.signalRssi < -70)
				signalmz.setBackgroundResource(R.drawable.signal_strength_w50);
			else if (device.signalRssi >= -70 && device.signalRssi < -60)
				signalmz.setBackgroundResource(R.drawable.signal_strength_w75);
			else if (device.signalRssi >= -60)
				signalmz.setBackgroundResource(R.drawable.signal_strength_w100);
			else
				Log.i("DEBUG", "msg");
		}
		return rowView;
	}

	public void process(ArrayList<Device> instances) {
		// values is refilled first, so the filter loop has finished before this.clear() empties
		// the adapter's items, which can be the very list passed in.
		values.clear();
		for (Device instance : instances) {
			if (instance.Type == DeviceType.ROOM_SENSOR)
				values.add(instance);
		}
		this.clear();
		// Afterwards, values and the adapter's items hold the same devices in the same order,
		// which getView needs because it reads values by position.
		this.addAll(values);
	}
}
