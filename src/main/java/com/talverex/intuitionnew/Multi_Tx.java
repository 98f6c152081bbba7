package com.talverex.intuitionnew;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Page listing Main.EZones through Main's shared Txadapter.
 */
public class Multi_Tx extends Fragment {
		ElectricControlService mService;
		@Override
	    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
	    {
			View Multi = inflater.inflate(R.layout.multi_tx, container, false);
			System.out.println("multi-tx");
			ListView L1=(ListView)Multi.findViewById(R.id.MultiTXList);
			// Main sets these up on this same thread, so waiting for them would never end; a page
			// shown without them, in a process restored past the splash, sets them up as Main does.
			if(Main.EZones==null) {
				Main.EZones = new ArrayList<ElectricityEvent>();
				Main.Txadapter = new TXAdapter(getActivity().getApplicationContext(), Main.EZones);
			}
			// Reuses the adapter created in Main.onCreate, so entries added to EZones anywhere
			// show up here.
			L1.setAdapter(Main.Txadapter);
			return Multi;
			
			}
	   
	
	}
