/*
 * Shows another user's profile from intent extras only, with no network call, and forwards that
 * user's id when the follow or fans label is tapped. A back area closes the screen.
 */
package com.drametro.android.kone.nouse.activity.dynamic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drametro.android.kone.R;
import com.drametro.android.kone.holder.ImageLoaderHolder;
import com.drametro.android.kone.holder.SaveInfoHolder;

/**
 * 其他用户的主页：头像、昵称、签名，可查看他的关注和粉丝
 */
public class OtherUserActivity extends Activity implements View.OnClickListener {

	private String user_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_user);
		SaveInfoHolder.getSaveInfo(savedInstanceState);
		Intent intent = getIntent();
		// Kept for the follow and fans taps; it stays null if the extra is absent and is passed on
		// as is.
		user_id = intent.getStringExtra("key_Intent_user_id");
		// Avatar, nickname and sign are shown exactly as passed, and a missing text extra leaves
		// its label empty.
		ImageLoaderHolder.create().displayImageForUserAvatar(intent.getStringExtra("key_Intent_avatar"),
				(ImageView) findViewById(R.id.img_other_user_avatar));
		((TextView) findViewById(R.id.tv_other_user_nickname)).setText(intent.getStringExtra("key_Intent_nickname"));
		((TextView) findViewById(R.id.tv_other_user_sign)).setText(intent.getStringExtra("key_Intent_sign"));
		findViewById(R.id.layout_other_user_break).setOnClickListener(this);
		findViewById(R.id.tv_other_user_follow).setOnClickListener(this);
		findViewById(R.id.tv_other_user_fans).setOnClickListener(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		SaveInfoHolder.putSaveInfo(outState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_other_user_break:
			finish();
			break;
		case R.id.tv_other_user_follow:
		// Both labels share this branch; the tapped view's id alone picks the flag, and each tap
		// opens a fresh FansActivity with the same user_id.
		case R.id.tv_other_user_fans:
			// 1 = 关注列表，2 = 粉丝列表（FansActivity）
			Intent mIntent = new Intent(this, FansActivity.class);
			mIntent.putExtra("isFolloworFan", v.getId() == R.id.tv_other_user_follow ? 1 : 2);
			mIntent.putExtra("user_id", user_id);
			startActivity(mIntent);
			break;
		}
	}
}
