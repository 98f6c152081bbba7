package com.talverex.intuitionnew;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * Hosts the hot-water zone list through the shared Main.WMZadapter.
 */
public class hotwater extends Fragment {



    ElectricControlService mService;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;

        rootView = inflater.inflate(R.layout.water, null, false);
        System.out.println("water");
        ListView WZ = (ListView) rootView.findViewById(R.id.MultizoneWaterList);
        // The splash creates the shared adapter on this same thread, so waiting for it would never
        // end; a page shown without it, in a process restored past the splash, creates it as Main does.
        if (Main.WMZadapter == null)
            Main.WMZadapter = new WMZAdapter(getActivity().getApplicationContext(), IntuitionZonePrivateData.mDeviceArray2);
        WZ.setAdapter(Main.WMZadapter);


        return rootView;
    }
}
