/*
 * Pages through a fixed list of prebuilt views, adding a page's view to the pager when it is shown
 * and removing it when it is destroyed.
 */
package com.drametro.android.kone.adapter.main;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/*******************
 * GuideViewPagerAdapter 引导页Adapter：每页是一个已建好的View
 ******************/
public class GuideViewPagerAdapter extends PagerAdapter {

	/** 数据 **/
	private List<View> mListViews;

	public GuideViewPagerAdapter(List<View> list) {
		this.mListViews = list;
	}

	@Override
	public int getCount() {
		return mListViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The view itself is returned as the page key, which isViewFromObject compares by
		// identity. A view can have only one parent, so destroyItem must remove it before the
		// pager adds it again.
		container.addView(mListViews.get(position));
		return mListViews.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Views are only detached, never rebuilt, so their state survives paging.
		container.removeView((View) object);
	}
}
