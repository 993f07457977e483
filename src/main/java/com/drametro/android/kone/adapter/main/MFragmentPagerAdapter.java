/*
 * Backs a ViewPager with a caller's fragment list: page n is the fragment at index n, and the page
 * count is the list size.
 */
package com.drametro.android.kone.adapter.main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/*******************
 * MFragmentPagerAdapter: one page per fragment, in list order.
 ******************/
public class MFragmentPagerAdapter extends FragmentPagerAdapter {

	/**
	 * The caller's list is held by reference, not copied, so edits to it change what getItem and
	 * getCount return.
	 */
	private ArrayList<Fragment> fragmentsList;

	public MFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		this.fragmentsList = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragmentsList.get(position);
	}

	@Override
	public int getCount() {
		return fragmentsList.size();
	}
}
