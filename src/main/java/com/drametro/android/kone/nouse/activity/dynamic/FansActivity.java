/*
 * Shows either the users someone follows or that user's fans, chosen by the intent extra
 * "isFolloworFan" (1 for follows, 2 for fans). onCreate builds the views and adapter, then asks
 * UserCenterHttpUtil for the matching list, passing mHandle so the result arrives as a Message.
 * The handler swaps that result into fanslist and the adapter. Tapping a row opens
 * OtherUserActivity for that user, taking the id from a field that depends on the mode.
 */
package com.drametro.android.kone.nouse.activity.dynamic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drametro.android.kone.R;
import com.drametro.android.kone.common.value.HandleWhatConfig;
import com.drametro.android.kone.holder.SaveInfoHolder;
import com.drametro.android.kone.httputil.UserCenterHttpUtil;
import com.drametro.android.kone.model.kfriend.FansEntity;
import com.drametro.android.kone.nouse.adapter.dynamic.FansAdapter;

import java.util.ArrayList;
import java.util.List;

public class FansActivity extends Activity {

	/**
	 * 上下文
	 */
	private Context mContext;
	private FansAdapter mFansAdapter;

	/**
	 * 关注，粉丝列表
	 */
	private List<FansEntity> fanslist = new ArrayList<FansEntity>();
	/**
	 * 是关注表单还是粉丝表单
	 */
	private int isFolloworFan;
	/**
	 * 标题
	 */
	private TextView tv_follow_fans_title;
	/**
	 * ListView实现关注的朋友页面
	 */
	private ListView lv_user_info;
	/**
	 * 返回
	 */
	private LinearLayout layout_fans_break;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fans);
		SaveInfoHolder.getSaveInfo(savedInstanceState);
		// The default of 0 matches neither branch below, so no request is made, the title keeps
		// its layout text and the list stays empty.
		isFolloworFan = getIntent().getIntExtra("isFolloworFan", 0);
		user_id = getIntent().getStringExtra("user_id");
		mContext = this;
		// Must run before the request, because mHandle calls mFansAdapter when the response
		// message comes in.
		InitView();
		if (isFolloworFan == 1) {
			/** 关注列表 */
			UserCenterHttpUtil.geFollowList(mHandle, user_id);
			tv_follow_fans_title.setText(mContext
					.getString(R.string.show_string_follow_user));
		} else if (isFolloworFan == 2) {
			/** 粉丝列表 */
			UserCenterHttpUtil.geFansList(mHandle, user_id);
			tv_follow_fans_title.setText(mContext
					.getString(R.string.show_string_user_fans));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		SaveInfoHolder.putSaveInfo(outState);
	}

	@SuppressWarnings("unchecked")
	Handler mHandle = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HandleWhatConfig.GET_THIS_USRE_FOLLOW_WHO_LIST:
				// Reassigning the field, not only updating the adapter, keeps the click listener's
				// fanslist.get(position) in step with the rows just shown.
				fanslist = (List<FansEntity>) msg.obj;
				mFansAdapter.updateListView(fanslist);
				break;
			case HandleWhatConfig.GET_THIS_USRE_WHO_FANS_LIST:
				fanslist = (List<FansEntity>) msg.obj;
				mFansAdapter.updateListView(fanslist);
				break;
			}
		}

	};
	private String user_id;

	private void InitView() {
		tv_follow_fans_title = (TextView) findViewById(R.id.tv_follow_fans_title);
		lv_user_info = (ListView) findViewById(R.id.lv_user_info);
		mFansAdapter = new FansAdapter(mContext, fanslist);
		lv_user_info.setAdapter(mFansAdapter);

		layout_fans_break = (LinearLayout) findViewById(R.id.layout_fans_break);
		layout_fans_break.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});

		lv_user_info.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				FansEntity ul = fanslist.get(position);
				Intent mIntent = new Intent(mContext, OtherUserActivity.class);
				mIntent.putExtra("key_Intent_avatar",
						ul.getAvatar());
				// In follow mode a row's user is held in rel_user_id; in fans mode it is user_id.
				// In any other mode no user id extra is put at all.
				if (isFolloworFan == 1) {
					mIntent.putExtra("key_Intent_user_id",
							ul.getRel_user_id());
				} else if (isFolloworFan == 2) {
					mIntent.putExtra("key_Intent_user_id",
							ul.getUser_id());
				}

				mIntent.putExtra("key_Intent_nickname",
						ul.getNickname());
				// The signature is always passed as an empty string.
				mIntent.putExtra("key_Intent_sign", "");
				mContext.startActivity(mIntent);
			}
		});
	}

}
