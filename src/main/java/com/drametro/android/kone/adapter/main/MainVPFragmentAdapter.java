package com.drametro.android.kone.adapter.main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;

/*******************
 * MainVPFragmentAdapter: the three pages of the main pager (K-friends, music, K-space), one page
 * per fragment in list order.
 ******************/
public class MainVPFragmentAdapter extends MFragmentPagerAdapter {

	public MainVPFragmentAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm, fragments);
	}
}
