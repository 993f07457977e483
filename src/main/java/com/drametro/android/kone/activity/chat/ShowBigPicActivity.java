/*
 * Shows one local image from the path extra full screen and closes when tapped.
 */
package com.drametro.android.kone.activity.chat;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.drametro.android.kone.R;
import com.drametro.android.kone.holder.ImageLoaderHolder;

/**
 * 描述：聊天里点开的照片，整屏显示，点击关闭
 */
public class ShowBigPicActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_big_pic);
		ImageView img_big_pic = (ImageView) findViewById(R.id.img_big_pic);
		// The path names a file on storage; if the extra is missing, getStringExtra gives null and
		// that is passed to the image loader.
		String path = getIntent().getStringExtra("path");
		ImageLoaderHolder.create().displayFromSDCard(path, img_big_pic);
		img_big_pic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
