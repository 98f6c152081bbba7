/*
 * A fragment that shows the R.layout.first layout and nothing more.
 */
package com.talverex.intuitionnew;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Electricity extends Fragment {

    ElectricControlService mService;

     
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflates the view with no parent, and the fragment host attaches the returned view
        // itself.
        View rootView = inflater.inflate(R.layout.first, null,
                false);

        System.out.println("first1");
        return rootView;
    }
}
