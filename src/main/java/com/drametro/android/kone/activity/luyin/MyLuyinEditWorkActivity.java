/*
 * Turns a recording passed in as a LuyinEntity into a published work. The user enters a title and
 * description, picks a cover and extra photos, and sets a visible-to-me flag, and all of it is
 * handed to MyluyinWorksUploadService. Photos come from SelectPictureActivity and the cover from
 * ChatAllPhotoActivity, and both return through onActivityResult. After the upload starts, a
 * waiting dialog stays up until the "com.broadcast.luyin_edit_ok" broadcast brings back a
 * RecordEntity. That opens a share menu, and the page closes after either share outcome.
 */
package com.drametro.android.kone.activity.luyin;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.drametro.android.kone.R;
import com.drametro.android.kone.activity.chat.ChatAllPhotoActivity;
import com.drametro.android.kone.activity.chat.SelectPictureActivity;
import com.drametro.android.kone.adapter.main.ThePotoAdapter;
import com.drametro.android.kone.common.value.Constant;
import com.drametro.android.kone.holder.SaveInfoHolder;
import com.drametro.android.kone.holder.ShareSDKHolder;
import com.drametro.android.kone.model.kfriend.RecordEntity;
import com.drametro.android.kone.model.music.LuyinEntity;
import com.drametro.android.kone.service.MyluyinWorksUploadService;
import com.drametro.android.kone.util.CityUtil;
import com.drametro.android.kone.util.DialogUtil;
import com.drametro.android.kone.util.ToastUtil;
import com.drametro.android.kone.view.NoScrollableGridView;

import java.util.ArrayList;
import java.util.List;

public class MyLuyinEditWorkActivity extends Activity {
	/**
	 * Request codes that tell onActivityResult which picker returned: REQUEST_PICK is for the
	 * extra photos, REQUEST_CODE_LOCAL for the cover.
	 */
	private static final int REQUEST_PICK = 10;
	public static final int REQUEST_CODE_LOCAL = 19;

	private LinearLayout layout_edit_work_back;
	private TextView tv_modify_cover;
	private ImageView img_work_cover;
	private ImageView img_visible_to_me;
	private TextView tv_send_work;
	private EditText et_edit_work_name;
	private EditText et_edit_work_description;
	private TextView tv_show_minik_song;
	private NoScrollableGridView gv_work_photo;
	private ThePotoAdapter mThePotoAdapter;
	/**
	 * Index 0 holds a placeholder that makes the grid show its add cell. Each later index p holds
	 * the same photo as tempphotoList index p - 1.
	 */
	private List<String> photoList = new ArrayList<String>();
	private Context mContext;
	private Dialog mDialog;
	/**
	 * Holds the real photo paths without the placeholder; this list is sent to the upload service.
	 */
	private ArrayList<String> tempphotoList = new ArrayList<String>();
	private ImageLoader loader;
	private DisplayImageOptions options;
	/**
	 * Empty means no cover has been chosen yet, and sending is refused while it stays empty.
	 */
	private String coverPhotoPath = "";
	/**
	 * "1" while the visible-to-me image is not selected and "0" while it is; the value goes to the
	 * service under "key_is_tome".
	 */
	private String tomestatus = "1";
	/**
	 * ClosePage passes this value as the result code, not as a request code.
	 */
	private static final int REQUEST_SEND_MINIK = 112;

	private CityUtil cityUtil;
	private SharedPreferences mPrefs;

	private String selectStr = "no_select";

	private String attach = "";
	private LuyinEntity mLuyinEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_minik_edit_work);
		mContext = this;
		cityUtil = CityUtil.getInstance();
		mPrefs = mContext.getSharedPreferences("kone_config", Context.MODE_PRIVATE);
		// InitView calls getSong on this entry, so the activity must be started with the
		// "key_luyinentity" extra.
		mLuyinEntity = (LuyinEntity) getIntent().getSerializableExtra("key_luyinentity");

		InitView();
		loader = ImageLoader.getInstance();
		// The loading, empty and failed states all show the same placeholder. Images are cached in
		// memory and on disk and turned to match their EXIF data, and RGB_565 stores 2 bytes per
		// pixel instead of the 4 of ARGB_8888.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_picture_loading).showImageForEmptyUri(R.drawable.ic_picture_loading).showImageOnFail(R.drawable.ic_picture_loading).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		initRegisterBroadCast();
		// Saved state is handed to SaveInfoHolder here, which pairs with putSaveInfo in
		// onSaveInstanceState.
		SaveInfoHolder.getSaveInfo(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		SaveInfoHolder.putSaveInfo(outState);
	}

	private void InitView() {
		layout_edit_work_back = (LinearLayout) findViewById(R.id.layout_edit_work_back);
		// Every clickable view gets its own Myonclick, which decides what to do from the view id.
		layout_edit_work_back.setOnClickListener(new Myonclick());

		tv_modify_cover = (TextView) findViewById(R.id.tv_modify_cover);
		img_work_cover = (ImageView) findViewById(R.id.img_work_cover);
		img_work_cover.setOnClickListener(new Myonclick());
		img_visible_to_me = (ImageView) findViewById(R.id.img_visible_to_me);
		img_visible_to_me.setOnClickListener(new Myonclick());
		tv_send_work = (TextView) findViewById(R.id.tv_send_work);
		tv_send_work.setOnClickListener(new Myonclick());
		et_edit_work_name = (EditText) findViewById(R.id.et_edit_work_name);
		et_edit_work_description = (EditText) findViewById(R.id.et_edit_work_description);
		tv_show_minik_song = (TextView) findViewById(R.id.tv_show_minik_song);
		tv_show_minik_song.setText(mContext.getString(R.string.classify_music_item_share) + ":" + mLuyinEntity.getSong());
		gv_work_photo = (NoScrollableGridView) findViewById(R.id.gv_work_photo);
		// The placeholder takes the first cell of the grid, so photoList.size() is always the
		// photo count plus one.
		photoList.add("为的是显示第一个添加item");
		// The grid adapter reports taps by sending 2104 (add) and 2105 (remove, with the cell
		// index in arg1) to mhandle.
		mThePotoAdapter = new ThePotoAdapter(mhandle, mContext, photoList);
		gv_work_photo.setAdapter(mThePotoAdapter);
	}

	Handler mhandle = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2105:
				// arg1 is an index into photoList, and the placeholder shifts it by one. Example:
				// arg1 = 2 removes photoList[2] and tempphotoList[1].
				int position = msg.arg1;

				photoList.remove(position);
				tempphotoList.remove(position - 1);
				mThePotoAdapter.updateListView(photoList);
				break;
			case 2104:

				// Opens the picture picker; its result comes back under REQUEST_PICK.
				Intent intent = new Intent(mContext, SelectPictureActivity.class);
				startActivityForResult(intent, REQUEST_PICK);
				break;

			}
		};
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_PICK:
			// If the picker returns no data, the current photos stay. Otherwise the returned list
			// replaces the old selection instead of adding to it, and the placeholder goes back in
			// at index 0.
			if (null != data) {
				photoList.clear();
				tempphotoList = (ArrayList<String>) data.getSerializableExtra("intent_selected_picture");
				photoList.add("为的是显示第一个添加item");
				photoList.addAll(tempphotoList);
				mThePotoAdapter.updateListView(photoList);
			}

			break;
		case REQUEST_CODE_LOCAL:
			if (null != data) {
				coverPhotoPath = data.getStringExtra("photo_choose");
				loader.displayImage("file://" + coverPhotoPath, img_work_cover, options);
			}
			break;

		default:
			break;
		}
	}

	private class Myonclick implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_edit_work_back:
				ClosePage();
				break;
			case R.id.img_work_cover:
				Intent intent = new Intent(mContext, ChatAllPhotoActivity.class);
				intent.putExtra("to_photo_from_where", 1);
				startActivityForResult(intent, REQUEST_CODE_LOCAL);

				break;
			case R.id.img_visible_to_me:
				// Each tap flips the selected state and tomestatus together.
				if (img_visible_to_me.isSelected()) {
					img_visible_to_me.setSelected(false);
					tomestatus = "1";
				} else {
					img_visible_to_me.setSelected(true);
					tomestatus = "0";
				}
				break;
			case R.id.tv_send_work:
				updataPhoto();
				break;

			default:
				break;
			}

		}

	}

	private void updataPhoto() {
		String describe = et_edit_work_description.getText().toString();
		// An empty description is replaced with a default string; unlike the name, it is not
		// trimmed.
		if ("".equals(describe)) {
			describe = mContext.getString(R.string.minik_edit_works_miaoshu);
		}

		String city_code = "";
		// The city code comes from the automatic location if there is one. Otherwise the saved
		// "l_city" is looked up, and if that returns -1 the code falls back to 75.
		if (Constant.AUTO_LOCATION_CITY_CODE != null) {
			city_code = Constant.AUTO_LOCATION_CITY_CODE;
		} else {
			if (Constant.AUTO_LOCATION_CITY_CODE == null) {
				String local_city = mPrefs.getString("l_city", "");
				int cityCode = cityUtil.Getcitycode(local_city);
				if (cityCode != -1) {
					city_code = Integer.toString(cityCode);
				} else {
					city_code = Integer.toString(75);
				}
			}
		}
		Intent uploadService = new Intent(mContext, MyluyinWorksUploadService.class);
		Bundle bundle = new Bundle();
		// The name and cover checks run before the dialog is shown, so a rejected send only shows
		// a toast.
		String name = et_edit_work_name.getText().toString().trim();
		if ("".equals(name)) {
			ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.toast_luyin_name_empty));
			return;
		}
		if ("".equals(coverPhotoPath)) {
			ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.toast_luyin_img_empty));
			return;
		}
		// The dialog is created on the first send and reused after that; the broadcast receiver
		// closes it.
		if (mDialog == null) {
			mDialog = DialogUtil.obtianWaitingProgressDialog(mContext, mContext.getString(R.string.record_uploading));
		}
		mDialog.setCanceledOnTouchOutside(false);// 设置点击屏幕Dialog不消失
		mDialog.show();

		bundle.putString("key_works_title", name);
		bundle.putString("key_cover_photo", coverPhotoPath);
		// The photo list goes onto the intent directly and the rest go into the bundle. putExtras
		// merges the bundle into the same extras, so the service reads every key from one place.
		uploadService.putStringArrayListExtra("key_photoArray", tempphotoList);

		bundle.putString("key_works_description", describe);
		// The attachment URL is a fixed base address followed by the entry's attach path.
		attach = "http://api.example" + mLuyinEntity.getAttach();
		bundle.putString("key_works_attach", attach);
		bundle.putString("key_is_tome", tomestatus);
		bundle.putString("key_city_code", city_code);
		uploadService.putExtras(bundle);
		// startService returns at once; the result of the upload comes back later through the
		// broadcast handled by mLoadReceiver.
		mContext.startService(uploadService);

	}

	private void ClosePage() {
		Intent intent = new Intent();
		// The caller gets result code 112 and an intent with no extras.
		setResult(REQUEST_SEND_MINIK, intent);
		finish();

	}

	private BroadcastReceiver mLoadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.broadcast.luyin_edit_ok")) {
				// The waiting dialog is closed first, then the RecordEntity from
				// "broadcast_get_share_luyin_value" is used to build and show the share menu.
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();

				}
				RecordEntity mRecordEntity = (RecordEntity) intent.getSerializableExtra("broadcast_get_share_luyin_value");
				ShareSDKHolder share_menu = new ShareSDKHolder(mContext);
				share_menu.SetShareCallbackListener(new MymShareCallbackListener());
				share_menu.getRecordShareObject(mRecordEntity).show(mContext);

			}
		}
	};

	private class MymShareCallbackListener implements ShareSDKHolder.ShareCallbackListener {

		/**
		 * A successful share and a failed share both close the page, so after the menu the user
		 * always goes back to the caller.
		 */
		@Override
		public void ShareOk(RecordEntity mRecordEntity) {
			ClosePage();
		}

		@Override
		public void ShareError() {

			ClosePage();
		}

	}

	private void initRegisterBroadCast() {

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.broadcast.luyin_edit_ok");

		// Registered on this activity. onDestroy unregisters the same receiver, so the two must
		// stay paired.
		// Not exported (from API 33): other apps cannot send this action to it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mContext.registerReceiver(mLoadReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mContext.registerReceiver(mLoadReceiver, filter);
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		unregisterReceiver(mLoadReceiver);
	}
}
