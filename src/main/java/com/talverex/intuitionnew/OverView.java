/*
 * Fragment whose page is the "second" layout, inflated with no parent and returned; it also builds
 * a SystemViewActivity with new as a field.
 */
package com.talverex.intuitionnew;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class OverView extends Fragment {
	 SystemViewActivity s =new SystemViewActivity();
	@Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {
		View OverView= inflater.inflate(R.layout.second, null, true);
		
		
		return OverView;
		
		
		
	}
}
