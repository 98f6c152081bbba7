/*
 * Draws a row of circles, one per page of a bound ViewPager, filling the circle at mCurrentPage
 * and outlining the rest. The indicator registers itself as the pager's change listener and passes
 * every callback on to an optional second listener, so callers that need page events must register
 * through setOnPageChangeListener here. mCurrentPage follows drags unless snap is on, and follows
 * selections always; each change ends in invalidate so onDraw repaints. setViewPager must come
 * before setCurrentItem or notifyDataSetChanged, since both use the pager.
 */
package com.talverex.intuitionnew;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * One circle per page of the bound ViewPager, the current one filled. With snap on, the filled
 * circle moves only when a page is selected, not while it is dragged.
 */
public class CirclePageIndicator extends View implements PageIndicator {
	private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mRadius;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrentPage;
	private boolean mSnap;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The radius is 4 dp converted to pixels; the stroke width and the circle spacing are both
		// derived from it.
		mRadius = 4 * getResources().getDisplayMetrics().density;
		mPaintStroke.setStyle(Paint.Style.STROKE);
		mPaintStroke.setColor(Color.DKGRAY);
		mPaintStroke.setStrokeWidth(mRadius / 3);
		mPaintFill.setStyle(Paint.Style.FILL);
		mPaintFill.setColor(Color.DKGRAY);
	}

	public void setSnap(boolean snap) {
		mSnap = snap;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mViewPager == null || mViewPager.getAdapter() == null)
			return;
		int count = mViewPager.getAdapter().getCount();
		float step = mRadius * 3;
		// Circles sit three radii apart and are centred as a block; left is the centre of the
		// first one. With radius 8, five pages and width 200: (200 - 120) / 2 + 8 = 48, so the
		// centres fall at 48, 72, 96, 120 and 144.
		float left = (getWidth() - step * count) / 2 + mRadius;
		float cy = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * step, cy, mRadius, i == mCurrentPage ? mPaintFill : mPaintStroke);
		}
	}

	@Override
	public void setViewPager(ViewPager view) {
		mViewPager = view;
		mViewPager.setOnPageChangeListener(this);
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		mViewPager.setCurrentItem(item);
		mCurrentPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		// Clamps the page into the new range; an empty adapter gives max(0, -1) = 0, so the page
		// becomes 0.
		mCurrentPage = Math.min(mCurrentPage, Math.max(0, mViewPager.getAdapter().getCount() - 1));
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (!mSnap) {
			// Past the halfway point the next page is marked: position 2 at offset 0.6 shows page
			// 3.
			mCurrentPage = positionOffset > 0.5f ? position + 1 : position;
			invalidate();
		}
		if (mListener != null)
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPage = position;
		invalidate();
		if (mListener != null)
			mListener.onPageSelected(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null)
			mListener.onPageScrollStateChanged(state);
	}
}
