package com.talverex.intuitionnew;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTabActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric's TabActivity shadow hands out a TabHost of its own, not the one in the layout;
 * this one returns the layout's, as Android does (robolectric.properties names it).
 */
@Implements(TabActivity.class)
public class RealTabActivity extends ShadowTabActivity {
	@RealObject
	private TabActivity real;

	@Implementation
	@Override
	protected TabHost getTabHost() {
		return reflector(TabActivityReflector.class, real).getTabHost();
	}

	@ForType(TabActivity.class)
	interface TabActivityReflector {
		@Direct
		TabHost getTabHost();
	}
}
