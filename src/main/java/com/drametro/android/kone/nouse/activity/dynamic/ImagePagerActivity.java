/*
 * Shows a full-screen pager of images from the intent, starting at the requested page and keeping
 * a counter label in step. onCreate reads the list and the start index, wires the adapter and a
 * page listener, and then sets the page. The inner adapter builds one ImageView per page on demand
 * and removes it when the pager drops it. Tapping any image closes the screen.
 */
package com.drametro.android.kone.nouse.activity.dynamic;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drametro.android.kone.R;
import com.drametro.android.kone.holder.SaveInfoHolder;

import java.util.ArrayList;

/**
 * 查看大图：左右滑动浏览 image_urls 中的图片，从 image_index 开始
 */
public class ImagePagerActivity extends Activity {

	/** 图片路径集合，非图片文件为 "NotImagePhoto" */
	private ArrayList<String> urls;
	private ViewPager vp_image_pager;
	private TextView tv_image_pager_index;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_pager);
		SaveInfoHolder.getSaveInfo(savedInstanceState);
		// A missing extra becomes an empty list, so getCount and the counter never touch null.
		urls = (ArrayList<String>) getIntent().getSerializableExtra("image_urls");
		if (urls == null) {
			urls = new ArrayList<String>();
		}
		int index = getIntent().getIntExtra("image_index", 0);

		tv_image_pager_index = (TextView) findViewById(R.id.tv_image_pager_index);
		vp_image_pager = (ViewPager) findViewById(R.id.vp_image_pager);
		vp_image_pager.setAdapter(new ImagePagerAdapter());
		vp_image_pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
		vp_image_pager.setCurrentItem(index);
		// Reads back the page the pager actually holds, because no page-change event fires when
		// the pager was already on that page; with 5 urls and index 2 the label reads 3/5.
		showIndex(vp_image_pager.getCurrentItem());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		SaveInfoHolder.putSaveInfo(outState);
	}

	private void showIndex(int position) {
		tv_image_pager_index.setText((position + 1) + "/" + urls.size());
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return urls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page object is the ImageView itself, so identity is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView image = new ImageView(ImagePagerActivity.this);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			String url = urls.get(position);
			if ("NotImagePhoto".equals(url)) {
				// 非图片文件显示默认文件图标
				image.setImageResource(R.drawable.img_up_user_file);
			} else {
				Glide.with(ImagePagerActivity.this).load(url).into(image);
			}
			// 点击大图返回
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			// The view is added at full size before it is returned; that returned view is the
			// object destroyItem later removes.
			container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
