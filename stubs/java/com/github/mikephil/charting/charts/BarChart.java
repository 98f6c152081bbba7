/*
 * Stand-in for MPAndroidChart's BarChart (not served): a plain view that draws one bar per entry
 * of its data, scaled to the largest value, with the x labels under the bars.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

public class BarChart extends View {
	private final Paint bar = new Paint();
	private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
	private BarData data;

	public BarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		bar.setColor(Color.rgb(42, 127, 212));
		text.setColor(Color.BLACK);
		text.setTextSize(10 * getResources().getDisplayMetrics().density);
	}

	public void setData(BarData data) {
		this.data = data;
		invalidate();
	}

	public BarData getData() {
		return data;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// No data draws nothing here, whereas MPAndroidChart shows its no-data text.
		if (data == null)
			return;
		List<BarEntry> entries = data.getDataSet().getYVals();
		float max = 0;
		for (BarEntry e : entries)
			max = Math.max(max, e.getVal());
		// Without a positive value nothing is drawn, whereas MPAndroidChart still draws its axes
		// and any negative bars.
		if (entries.isEmpty() || max <= 0)
			return;
		float slot = getWidth() / (float) entries.size();
		float base = getHeight() - text.getTextSize() * 1.5f;
		for (BarEntry e : entries) {
			float left = e.getXIndex() * slot;
			canvas.drawRect(left + slot * 0.15f, base - base * e.getVal() / max, left + slot * 0.85f, base, bar);
			canvas.drawText(data.getXVals().get(e.getXIndex()), left + slot * 0.15f, getHeight() - 2, text);
		}
	}
}
