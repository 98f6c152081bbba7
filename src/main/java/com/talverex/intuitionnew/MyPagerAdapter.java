package com.talverex.intuitionnew;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages the given fragments. A fragment that is no longer in the list is removed from the pager,
 * so after setData and notifyDataSetChanged the pager shows the new list.
 */
public class MyPagerAdapter extends PagerAdapter {
	private final FragmentManager mFragmentManager;
	private List<Fragment> fragments;
	private FragmentTransaction mCurTransaction = null;

	public MyPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		this.mFragmentManager = fm;
		this.fragments = fragments;
	}

	public void setData(List<Fragment> fragments) {
		this.fragments = fragments;
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public int getItemPosition(Object object) {
		int position = fragments.indexOf(object);
		return position < 0 ? POSITION_NONE : position;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if (mCurTransaction == null)
			mCurTransaction = mFragmentManager.beginTransaction();
		Fragment fragment = fragments.get(position);
		mCurTransaction.add(container.getId(), fragment);
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (mCurTransaction == null)
			mCurTransaction = mFragmentManager.beginTransaction();
		mCurTransaction.remove((Fragment) object);
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		if (mCurTransaction != null) {
			mCurTransaction.commitAllowingStateLoss();
			mCurTransaction = null;
			mFragmentManager.executePendingTransactions();
		}
		// The page views follow the page order, so a lookup by id across pages finds the
		// earlier page first, whatever order the fragment manager added them in.
		for (Fragment fragment : fragments) {
			View view = fragment.getView();
			if (view != null && view.getParent() == container)
				container.bringChildToFront(view);
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return ((Fragment) object).getView() == view;
	}

	@Override
	public Parcelable saveState() {
		return null;
	}
}
