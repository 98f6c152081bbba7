/*
 * Fragment whose page is the solar layout, inflated without a parent and returned; it also builds
 * a SystemViewActivity field and declares a service field.
 */
package com.talverex.intuitionnew;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Solar extends Fragment {
	SystemViewActivity s =new SystemViewActivity();
	 private ElectricControlService mService;
	@Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {
		View SolarView= inflater.inflate(R.layout.solar, null, false);
		return SolarView;

	}
}
