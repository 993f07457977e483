/*
 * Acts as soon as it is built: without a binding it shows the bind dialog, otherwise it opens
 * YidianMusicActivity.
 */
package com.drametro.android.kone.holder;

import android.content.Context;
import android.content.Intent;

import com.drametro.android.kone.activity.music.YidianMusicActivity;
import com.drametro.android.kone.common.value.AppConfig;

public class YidianMovieHolder {

	private Context mContext;

	public YidianMovieHolder(Context context) {
		mContext = context;
		showDialog();
	}

	private void showDialog() {
		if (!AppConfig.IS_BIND) {
			new BindHodler(mContext).showDialog();
		} else {
			Intent mIntent = new Intent(mContext, YidianMusicActivity.class);
			// Page extra is 1 in single mode and 2 otherwise.
			if (AppConfig.IS_SINGLE)
				mIntent.putExtra("to_yidian_page", 1);
			else
				mIntent.putExtra("to_yidian_page", 2);
			mContext.startActivity(mIntent);
		}
	}
}
