package com.talverex.intuitionnew;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * Page with today's totals per transmitter; Main.Txadapter draws history rows for this list.
 */
public class Hist_Tx extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.hist_tx, container, false);
        ListView L1 = (ListView) rootView.findViewById(R.id.HistzoneList);
        L1.setAdapter(Main.Txadapter);
        return rootView;
    }
}
