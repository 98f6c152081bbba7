package com.talverex.intuitionnew;

import android.app.Activity;
import android.os.Bundle;

/**
 * The info screen opened from Settings.
 */
public class Info extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info);
	}
}
