/*
 * Turns a list of Device objects into selectable rows for Controls_Activity_Step2, each showing a
 * name, an ID and a checkbox. Taps on a row go to the hosting activity. For the BOOST command a
 * row starts ticked when the device's tempFlag has bit 0x04 set.
 */
package com.talverex.controls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.talverex.intuitionnew.R;

import java.util.ArrayList;

public class Controls_Adapter extends ArrayAdapter<Device> {

    ArrayList<Device> devices;
    String command;

    public Controls_Adapter(Context context, ArrayList<Device> list, String comm) {
        super(context, R.layout.select_device_menu, list);
        devices = list;
        command = comm;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // An empty list yields null instead of a row.
        if(getCount() <= 0)return null;
        View rowView;

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each call inflates a new row.
        rowView = inflater.inflate(R.layout.device_selection_layout, parent, false);

        TextView DeviceName = (TextView)rowView.findViewById(R.id.DeviceName);
        TextView DeviceID = (TextView)rowView.findViewById(R.id.DeviceID);
        CheckBox DeviceCheck = (CheckBox)rowView.findViewById(R.id.DeviceCheck);

        DeviceName.setText(devices.get(position).Name);
        DeviceID.setText(devices.get(position).ID);

        if(command.equalsIgnoreCase("BOOST")&&(devices.get(position).tempFlag & 0x04)!=0) {
            DeviceCheck.setChecked(true);
        }

        // The context must implement View.OnClickListener, as Controls_Activity_Step2 does; any
        // other context throws ClassCastException here.
        rowView.findViewById(R.id.Device).setOnClickListener((View.OnClickListener) getContext());

        return rowView;

    }

    /**
     * Asks the list to redraw its rows from the current devices.
     */
    public void process() {
        this.notifyDataSetChanged();
    }


}
