/*
 * Pages through prebuilt emoji grids by reusing the guide-page adapter unchanged.
 */
package com.drametro.android.kone.adapter.chat;

import android.view.View;

import com.drametro.android.kone.adapter.main.GuideViewPagerAdapter;

import java.util.List;

/**
 * 表情分页：每页是一个已建好的表情网格（与引导页同样按页放入已建好的 View）
 */
public class FaceVPAdapter extends GuideViewPagerAdapter {

	public FaceVPAdapter(List<View> views) {
		super(views);
	}
}
