/*
 * Stand-in for MPAndroidChart's BarDataSet: the bar entries (the label is not drawn).
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet {
	private final List<BarEntry> yVals;

	public BarDataSet(List<BarEntry> yVals, String label) {
		this.yVals = yVals;
	}

	public List<BarEntry> getYVals() {
		return yVals;
	}
}
