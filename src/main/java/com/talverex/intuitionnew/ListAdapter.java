/*
 * Backs a list view of users, with one deals_data_row row per User showing its username in
 * listtext1.
 */
package com.talverex.intuitionnew;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * This is the subclass used as a adapter for displaying data in the list.
 */
public class ListAdapter extends ArrayAdapter<User> {
	/**
	 * Kept to reach the layout inflater service in getView.
	 */
	Context context;
	ArrayList<User> userDetails;

	public ListAdapter(Activity context, int textViewResourceId,
			ArrayList<User> userDetails) {
		super(context, textViewResourceId, userDetails);
		System.out.println("***list adapter object created");
		this.context = context;
		this.userDetails = userDetails;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		System.out.println("******In get view");
		// A row is inflated only when no recycled view is supplied. Otherwise the old view is
		// reused, so a null user leaves the recycled row's previous text in place.
		if (convertView == null) {
			System.out.println("******In get view 1");
			convertView = ((LayoutInflater) (context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE)))
					.inflate(R.layout.deals_data_row, null);
		}

		User user = userDetails.get(position);

		if (user != null) {
			TextView txt1 = (TextView) convertView.findViewById(R.id.listtext1);
			txt1.setText(user.username);
		}
		return convertView;
	}
}
