/*
 * Fragment whose view is the threephase layout, inflated without a parent and returned unchanged.
 */
package com.talverex.intuitionnew;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ThreePhase extends Fragment {


    ElectricControlService mService;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;

        rootView = inflater.inflate(R.layout.threephase, null, false);
        System.out.println("threePhase");

        return rootView;
    }
}
