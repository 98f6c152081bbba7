package com.talverex.intuitionnew;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * Heating page: the single-zone panel, and the zone list through the shared Main.MZadapter.
 */
public class Heating extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.heat, null, false);
        ListView MZ = (ListView) rootView.findViewById(R.id.MultizoneList);
        MZ.setAdapter(Main.MZadapter);
        return rootView;
    }
}
