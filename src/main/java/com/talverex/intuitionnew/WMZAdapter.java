/*
 * Binds one list row per hot-water tank sensor, showing its name, temperature, state, until time,
 * pending mark, battery and signal. process() must run before rows show data. It keeps only
 * TANK_SENSOR devices in values1 and refills the adapter's own list with the same entries, so the
 * row count and values1 line up. getView reads values1 at the row position and builds a fresh
 * waterzone_layout row. It takes the display name from Main.Zones.mDeviceArray2. Bits in tempFlag
 * override the state text, mark and until field for Away and Holiday modes.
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
public class WMZAdapter extends ArrayAdapter<Device> {


    /**
     * Inflate root with attachToRoot false; it only supplies layout parameters.
     */
    public ListView L;
    /**
     * Holds only tank sensors and is filled by process(); the constructor's list goes to the
     * superclass and only sizes this one.
     */
    private ArrayList<Device> values1 = new ArrayList<>();


    public WMZAdapter(Context context, ArrayList<Device> OBJECTS) {
        super(context, R.layout.waterzone_layout, OBJECTS);
        values1.ensureCapacity(OBJECTS.size());

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // An empty placeholder View is returned for a position past values1 or for a non-tank
        // device.
        View rtnView = new View(getContext());
        if (values1.size() <= position) return rtnView;
        Device event = values1.get(position);

        if (event.Type != DeviceType.TANK_SENSOR) return rtnView;
        // Indexed by device State 0 to 7; a higher State leaves the text "Unknown".
        String states[] = {"Off", "Running", "Diverting", "Cycling", "Off (Up To Temp)", "Running (Warm Up)", "Running (Cool Down)", "Off"};
        //set view
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on each call; a recycled convertView is replaced, not reused.
        convertView = inflater.inflate(R.layout.waterzone_layout, L, false);

        // get UI
        TextView label = (TextView) convertView.findViewById(R.id.ZoneLabelW);
        TextView currentTemperature = (TextView) convertView.findViewById(R.id.water_current);
        TextView currentState = (TextView) convertView.findViewById(R.id.water_status);
        TextView untill = (TextView) convertView.findViewById(R.id.water_untill);
        TextView Pendingzone = (TextView) convertView.findViewById(R.id.PendingText);
        ImageView batteryLevel = (ImageView) convertView.findViewById(R.id.battery1w);
        ImageView signalLevel = (ImageView) convertView.findViewById(R.id.signal1);
        ImageView Pending = (ImageView) convertView.findViewById(R.id.Pending);
        ImageView mark = (ImageView) convertView.findViewById(R.id.water_mark);
        // One decimal for both temperatures, shown only when both are positive, e.g. "55.0 °C
        // [60.0 °C]"; otherwise a zero placeholder is shown.
        DecimalFormat df = new DecimalFormat("0.0");
        String s = "";
        // Takes the name of the last shared-list entry whose ID matches under ==; with no match or
        // an empty name the label falls back to a number, e.g. position 0 gives "Hot Water Zone
        // 1".
        if (Main.Zones.mDeviceArray2 != null)
            for (Device dev : Main.Zones.mDeviceArray2)
                if (dev.ID == event.ID)
                    s = dev.Name;

        if (!TextUtils.isEmpty(s))
            label.setText(s);
        else
            label.setText("Hot Water Zone " + (position + 1));

        // update current temperature and required state
        if (event.currentHeat > 0 && event.requiredHeat > 0) {
            Log.i("Heat-data", "current : " + event.currentHeat);
            currentTemperature.setText(df.format(event.currentHeat) + " °C [" + df.format(event.requiredHeat) + " °C]");
        } else {
            currentTemperature.setText("0.0 °C [0.0°]");
        }

        Log.i("Heat-data", "heat_state : " + event.State);
        Log.i("Heat-data", "heat_flag : " + event.tempFlag);

        // update water state
        String currentStateTxt = "Unknown";
        // Precedence: bit 16 (Away) replaces the state text, then bit 32 (Holiday); only when
        // neither is set does bit 4 append " (Boost)", e.g. State 1 with flag 4 gives "Running
        // (Boost)".
        if (event.State <= 7)
            currentStateTxt = states[event.State];

        if ((event.tempFlag & 16) != 0) //Away
            currentStateTxt = "Away";

        else if ((event.tempFlag & 32) != 0)
            currentStateTxt = "Holiday";

        else if ((event.tempFlag & 4) != 0)
            currentStateTxt += " (Boost)";

        currentState.setText(currentStateTxt);

        // update mark and icon
        if ((event.tempFlag & 0x30) != 0) {
            // 0x30 tests the Away and Holiday bits together, so either one shows the disabled
            // mark; otherwise States 1, 5 and 7 show the running mark and the rest the off mark.
            mark.setBackgroundResource(R.drawable.waterdisabled);
        }else{
            if (event.State == 1 || event.State == 5 || event.State == 7)
                mark.setBackgroundResource(R.drawable.waterrunning);
            else
                mark.setBackgroundResource(R.drawable.wateroff);
        }


        //If the zone needs to be confirmed show the pend image
        if (event.pending) {
            Pending.setVisibility(View.VISIBLE);
            Pendingzone.setVisibility(View.VISIBLE);

        } else {
            Pending.setVisibility(View.GONE);
            Pendingzone.setVisibility(View.GONE);
        }

        // Away mode hides the until time; otherwise a positive tempUntill is shown as time and day
        // in GMT, and zero or less shows "-".
        if ((event.tempFlag & 0x10) != 0) {
            untill.setText("-");
        } else if (event.tempUntill > 0) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            formatter.setTimeZone(TimeZone.getTimeZone("GMT"));

            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            // tempUntill holds seconds, so it is scaled by 1000 to the milliseconds Calendar
            // expects.
            calendar.setTimeInMillis(event.tempUntill * 1000L);
            Log.i("Heat-data", "heat_until : " + event.tempUntill);

            Date date = calendar.getTime();
            Log.i("Heat-data", "heat_until : " + date.toGMTString());

            SimpleDateFormat s1 = new SimpleDateFormat("dd/MM/yyyy");
            SimpleDateFormat s2 = new SimpleDateFormat("dd");
            s2.setTimeZone(TimeZone.getTimeZone("GMT"));
            s1.setTimeZone(TimeZone.getTimeZone("GMT"));
            String format_date = s1.format(date);
            Log.i("Heat-data", "heat_format_date : " + format_date);

            SimpleDateFormat s3 = new SimpleDateFormat("HH:mm");
            s3.setTimeZone(TimeZone.getTimeZone("GMT"));
            String format_time = s3.format(date);

            Log.i("Heat-data", "heat_format_date : " + date.toGMTString());

            Date current = new Date();
            Log.i("Heat-data", "heat_format_date : " + current.toString());

            long unix_time = event.tempUntill * 1000L;
            // Both times are cut to whole GMT days by integer division by 86,400,000 ms; e.g.
            // until 176,400 s is day 2 at 01:00, and if now falls on day 1 the text reads "01:00,
            // Tomorrow".
            int days_from_differnce = (int) (unix_time / 86400000L);

            int days_from_today = (int) (current.getTime() / 86400000L);

            Log.i("Heat-data", "total days from date : " + days_from_differnce);
            Log.i("Heat-data", "total days from today : " + days_from_today);

            int total_days = days_from_differnce - days_from_today;
            Log.i("Heat-data", "total differnce : " + total_days);
            String holiday_format_date;

            // Differences of -1, 0 and 1 get words; any other shows the dd/MM/yyyy date.
            if (total_days == 0)
                holiday_format_date = "Today";
            else if (total_days == -1)
                holiday_format_date = "Yesterday";
            else if (total_days == 1)
                holiday_format_date = "Tomorrow";
            else
                holiday_format_date = format_date;


            untill.setText(format_time + ", " + holiday_format_date);
        } else {
            untill.setText("-");
        }


        // Battery uses raw reading bands: below 1800 is 20%, 1800 to 2099 is 40%, 2100 to 2499 is
        // 60%, 2500 to 2899 is 80%, 2900 and up full; e.g. 2300 shows 60%.
        Log.i("Heat-data", "heat_battery : " + event.batteryLevel);
        // update battery level
        if (event.batteryLevel < 1800) {
            batteryLevel.setBackgroundResource(R.drawable.battery_level_20);
        } else if (event.batteryLevel >= 1800 && event.batteryLevel < 2100) {
            batteryLevel.setBackgroundResource(R.drawable.battery_level_40);
        } else if (event.batteryLevel >= 2100 && event.batteryLevel < 2500) {
            batteryLevel.setBackgroundResource(R.drawable.battery_level_60);
        } else if (event.batteryLevel >= 2500 && event.batteryLevel < 2900) {
            batteryLevel.setBackgroundResource(R.drawable.battery_level_80);
        } else if (event.batteryLevel >= 2900) {
            batteryLevel.setBackgroundResource(R.drawable.battery_level_100);
        }
        // Signal bands here are narrower than in TXAdapter: below -80 is 25%, -80 to -71 is 50%,
        // -70 to -61 is 75%, -60 and up full.
        Log.i("Heat-data", "heat_signal : " + event.signalRssi);
        // update signal strength
        if (event.signalRssi < -80) {
            signalLevel.setBackgroundResource(R.drawable.signal_strength_w25);
        } else if (event.signalRssi >= -80 && event.signalRssi < -70) {
            signalLevel.setBackgroundResource(R.drawable.signal_strength_w50);
        } else if (event.signalRssi >= -70 && event.signalRssi < -60) {
            signalLevel.setBackgroundResource(R.drawable.signal_strength_w75);
        } else if (event.signalRssi >= -60) {
            signalLevel.setBackgroundResource(R.drawable.signal_strength_w100);
        }


        return convertView;

    }

    /**
     * Needs fresh device data before rows show anything; non-tank devices are dropped, and the
     * adapter list is cleared and refilled so the ListView row count matches values1.
     */
    public void process(ArrayList<Device> newData) {
        values1.clear();
        for (Device dev : newData)
            if (dev.Type == DeviceType.TANK_SENSOR)
                values1.add(dev);

        this.clear();
        this.addAll(values1);
    }
}
