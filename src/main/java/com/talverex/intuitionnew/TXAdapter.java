/*
 * Binds one list row per transmitter, each showing power readings for three channels. Row data
 * does not come from the adapter's own list. Each getView call copies Main.EZones into values and
 * reads the event at the row position, while the row count comes from the list passed to the
 * constructor. The parent ListView's id picks the mode: MultiTXList reuses recycled rows, shows
 * battery and signal icons and reads live values from phases. Any other list inflates a history
 * row and reads the todayPhase fields. In both modes row position p covers channel slots 3p to
 * 3p+2.
 */
package com.talverex.intuitionnew;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

@SuppressLint("SimpleDateFormat")
public class TXAdapter extends ArrayAdapter<ElectricityEvent> {

    DecimalFormat oneDecimal = new DecimalFormat("0.0");

    /**
     * Refilled from Main.EZones on every getView call; the constructor only reserves capacity in
     * it.
     */
    private ArrayList<ElectricityEvent> values = new ArrayList<ElectricityEvent>();
    /**
     * Passed as the inflate root with attachToRoot false, so it only supplies layout parameters
     * and rows are not added to it.
     */
    public ListView L;
    /**
     * Two-decimal format for kilowatt readings, e.g. 2500 W becomes 2.50.
     */
    public DecimalFormat f2 = new DecimalFormat("0.00");
    /**
     * Whole-number format for readings under 1000 W, e.g. 640.7 becomes 641.
     */
    DecimalFormat noDecimal = new DecimalFormat("0");

    public TXAdapter(Context context, ArrayList<ElectricityEvent> OBJECTS) {
        super(context, R.layout.multi_tx_layout, OBJECTS);
        values.ensureCapacity(OBJECTS.size());

    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater;
        double value = 0;
        String powerStr = "";
        // Reloaded each time so a row shows the latest shared readings; the row position indexes
        // this copy, not the adapter's list.
        values.clear();
        values.addAll(Main.EZones);

        if (parent.getId() == R.id.MultiTXList) {
            // Only the live list reuses a recycled row; when convertView is null a new
            // multi_tx_layout row is inflated.
            if (convertView == null) {
                inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.multi_tx_layout, L, false);
            }
            TextView transmitter = (TextView) convertView.findViewById(R.id.TransNo);
            TextView chan1 = (TextView) convertView.findViewById(R.id.chan1);
            TextView chan2 = (TextView) convertView.findViewById(R.id.chan2);
            TextView chan3 = (TextView) convertView.findViewById(R.id.chan3);


            ImageView batteryIcon = (ImageView) convertView.findViewById(R.id.batterymz);
            ImageView signalIcon = (ImageView) convertView.findViewById(R.id.signalmz);

            // The label is set before the empty check, so a row with no readings still shows its
            // number, e.g. position 0 shows "Transmitter 1".
            transmitter.setText("Transmitter " + (position + 1));

            if (values.size() == 0)
                return convertView;

            ElectricityEvent event = values.get(position);
            // Battery is treated as two-state here: below 1 shows the 20% icon, 1 or more the full
            // icon.
            Log.i("Heat-data", "heat_battery : " + event.batteryLevel);

            // update battery level
            if (event.batteryLevel < 1) {
                batteryIcon.setBackgroundResource(R.drawable.battery_level_20);
            } else if (event.batteryLevel >= 1) {
                batteryIcon.setBackgroundResource(R.drawable.battery_level_100);
            }
            // RSSI bands: below -90 gives 25%, -90 to -76 gives 50%, -75 to -61 gives 75%, -60 and
            // up full; e.g. -80 picks the 50% icon.
            Log.i("Heat-data", "heat_signal : " + event.signalRssi);
            // update signal strength

            if (event.signalRssi < -90) {
                signalIcon.setBackgroundResource(R.drawable.signal_strength_25);
            } else if (event.signalRssi >= -90 && event.signalRssi < -75) {
                signalIcon.setBackgroundResource(R.drawable.signal_strength_50);
            } else if (event.signalRssi >= -75 && event.signalRssi < -60) {
                signalIcon.setBackgroundResource(R.drawable.signal_strength_75);
            } else if (event.signalRssi >= -60) {
                signalIcon.setBackgroundResource(R.drawable.signal_strength_100);
            } else {
                Log.i("DEBUG", "msg");
            }

            // Each transmitter owns three consecutive phase slots, so position 1 reads phases[3]
            // to phases[5].
            int start = position * 3;
            int end = start + 2;

            for (int i = start; i <= end; i++) {
                value = event.phases[i];

                // 1000 W and up shows in kilowatts with two decimals, smaller positive values as
                // whole watts, zero or negative as "0.0 Watts"; e.g. 2500 gives "2.50 kW" and
                // 640.7 gives "641 Watts".
                if (value > 0.0) {
                    double kwValue = value / 1000.0;
                    Log.i("baz", "kw = " + Double.toString(kwValue));
                    if (value >= 1000.0) {
                        powerStr = f2.format(kwValue);
                        powerStr = powerStr + " kW";
                    } else {
                        powerStr = noDecimal.format(value);
                        powerStr = powerStr + " Watts";
                    }
                } else {
                    powerStr = "0.0 Watts";
                }


                // i % 3 maps the slot back to the row's first, second or third channel for any
                // position; the null checks skip a channel view the layout lacks.
                switch (i % 3) {
                    case 0:
                        if (chan1 != null)
                            chan1.setText(powerStr);
                        break;
                    case 1:
                        if (chan2 != null) {
                            chan2.setText(powerStr);
                        }
                        break;
                    case 2:
                        if (chan3 != null)
                            chan3.setText(powerStr);
                        break;
                }
            }
            Log.i("TEST", convertView.toString());
        } else {
            // History rows are inflated new on each call, ignoring any recycled view, and carry no
            // battery or signal icons.
            inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.hist_tx_layout, L, false);

            TextView transmitter = (TextView) convertView.findViewById(R.id.TransNo);
            TextView chan1 = (TextView) convertView.findViewById(R.id.chan1);
            TextView chan2 = (TextView) convertView.findViewById(R.id.chan2);
            TextView chan3 = (TextView) convertView.findViewById(R.id.chan3);

            transmitter.setText("Transmitter " + (position + 1));

            if (values.size() == 0)
                return convertView;

            ElectricityEvent event = values.get(position);

            int start = position * 3;
            int end = start + 2;

            for (int i = start; i <= end; i++) {
                // History values come from the todayPhase fields by absolute slot index; only
                // slots 0 to 5 have a case.
                switch (i) {
                    case 0:
                        value = event.todayPhase1;
                        break;
                    case 1:
                        value = event.todayPhase2;
                        break;
                    case 2:
                        value = event.todayPhase3;
                        break;
                    case 3:
                        value = event.todayPhase4;
                        break;
                    case 4:
                        value = event.todayPhase5;
                        break;
                    case 5:
                        value = event.todayPhase6;
                        break;
                }
                // Same watt and kilowatt formatting as the live branch.
                if (value > 0.0) {
                    double kwValue = value / 1000.0;
                    Log.i("baz", "kw = " + Double.toString(kwValue));
                    if (value >= 1000.0) {
                        powerStr = f2.format(kwValue);
                        powerStr += " kW";
                    } else {
                        powerStr = noDecimal.format(value);
                        powerStr += " Watts";
                    }
                } else {
                    powerStr = "0.0 Watts";
                }
                switch (i % 3) {
                    case 0:
                        if (chan1 != null)
                            chan1.setText(powerStr);
                        break;
                    case 1:
                        if (chan2 != null) {
                            chan2.setText(powerStr);
                        }
                        break;
                    case 2:
                        if (chan3 != null)
                            chan3.setText(powerStr);
                        break;
                }
            }
            Log.i("TEST", convertView.toString());
        }
        return convertView;

    }
}
