/*
 * Lets the user describe and publish a record taken from the launching intent: they pick photos, a
 * cover image and visibility, then publishing hands everything to HttpLoadRecordService and shows
 * a waiting dialog. The photo grid adapter talks back through mhandle to open the picker or drop a
 * photo, and picker results come back in onActivityResult. The service's progress broadcast,
 * received by mLoadReceiver between onCreate and onDestroy, closes the dialog and the screen.
 */
package com.drametro.android.kone.nouse.activity;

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
import com.drametro.android.kone.common.AboutPreferences;
import com.drametro.android.kone.common.value.Constant;
import com.drametro.android.kone.holder.LoadStatusHolder;
import com.drametro.android.kone.holder.SaveInfoHolder;
import com.drametro.android.kone.model.kfriend.RecordEntity;
import com.drametro.android.kone.model.user.UserEntity;
import com.drametro.android.kone.service.HttpLoadRecordService;
import com.drametro.android.kone.util.CityUtil;
import com.drametro.android.kone.util.DialogUtil;
import com.drametro.android.kone.view.NoScrollableGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑作品的Activity
 * 
 */
public class EditWorkActivity extends Activity {
	private LinearLayout layout_edit_work_back;// 返回
	private TextView tv_send_work;// 发布作品
	private ImageView img_visible_to_me;// 职能自己可见
	private TextView tv_edit_work_usre_area;// 发布人的区域信息
	private EditText et_edit_work_description;// 添加描述信息
	private NoScrollableGridView gv_work_photo;// 照片列表
	private ThePotoAdapter mThePotoAdapter;// 照片适配器
	/**
	 * Request codes tell onActivityResult which screen answered: REQUEST_PICK for the photo
	 * picker, REQUEST_CODE_LOCAL for the cover chooser.
	 */
	private static final int REQUEST_PICK = 10;// 跳转到选择照片处
	public static final int REQUEST_CODE_LOCAL = 19;

	/**
	 * Grid data: index 0 holds a placeholder string for the add item, followed by the real paths,
	 * which tempphotoList holds without the placeholder; so photoList index i is tempphotoList
	 * index i-1.
	 */
	private List<String> photoList = new ArrayList<String>();
	private ArrayList<String> tempphotoList = new ArrayList<String>();
	private DisplayImageOptions options;
	private ImageLoader loader;
	private ImageView img_work_cover;// 显示封面
	private TextView tv_modify_cover;// 修改封面
	private Context mContext;
	private SharedPreferences mPrefs;
	private CityUtil _CityUtil;
	private UserEntity mUserEntity;
	private RecordEntity _tempEntity;
	/**
	 * Empty until a cover is chosen, and sent as is to the upload service.
	 */
	private String coverPhotoPath = "";
	private Dialog mDialog;// 等待上传的dialog
	private String tomestatus = "1";// 表示"1"所有人可见,"0"表示自己可见

	private void initRegisterBroadCast() {
		IntentFilter _intentfilter = new IntentFilter();
		_intentfilter.addAction("broadcast_action_upload_record_progress");
		// Not exported (from API 33): other apps cannot send this action to it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mContext.registerReceiver(mLoadReceiver, _intentfilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mContext.registerReceiver(mLoadReceiver, _intentfilter);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_work);
		// Paired with putSaveInfo in onSaveInstanceState to carry SaveInfoHolder state across
		// re-creation.
		SaveInfoHolder.getSaveInfo(savedInstanceState);
		mContext = this;
		_CityUtil = CityUtil.getInstance();
		mUserEntity = AboutPreferences.getUser(mContext);
		// The record being published; updataPhoto fills in its area, likes and description, so it
		// must be present in the intent.
		_tempEntity = (RecordEntity) getIntent().getSerializableExtra("key_recordentity");
		mPrefs = mContext.getSharedPreferences("kone_config",
				MODE_PRIVATE);
		// InitView reads mPrefs and passes mContext to the adapter, so it must run after both are
		// set.
		InitView();// 初始化界面
		loader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_picture_loading)
				.showImageForEmptyUri(R.drawable.ic_picture_loading)
				.showImageOnFail(R.drawable.ic_picture_loading)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// Registered here and unregistered in onDestroy; the two must stay paired, or the receiver
		// leaks or unregisterReceiver throws.
		initRegisterBroadCast();
	}

	/**
	 * One shared switch handles every clickable view in this layout, keyed by view id; InitView
	 * attaches a new instance to each.
	 */
	private class Myonclick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_edit_work_back:// 返回
				finish();
				break;
			case R.id.img_visible_to_me://
				// The image's selected state is the toggle itself; tomestatus follows it and is
				// sent with the upload.
				if (img_visible_to_me.isSelected()) {
					img_visible_to_me.setSelected(false);
					tomestatus = "1";// 所有人可见
				} else {
					img_visible_to_me.setSelected(true);
					tomestatus = "0";// 只有自己可见
				}
				break;
			case R.id.tv_send_work:// 发布作品
				// Starts the upload before the dialog appears; the dialog is built once, reused on
				// later taps, and closed by mLoadReceiver when the service reports progress.
				updataPhoto();
				if (mDialog == null) {
					mDialog = DialogUtil.obtianWaitingProgressDialog(mContext,
							mContext.getString(R.string.record_uploading));
				}
				mDialog.setCanceledOnTouchOutside(false);
				mDialog.show();

				break;
			case R.id.tv_modify_cover:
				Intent _Intent = new Intent(mContext,
						ChatAllPhotoActivity.class);
				_Intent.putExtra("to_photo_from_where", 1);
				startActivityForResult(_Intent, REQUEST_CODE_LOCAL);
				break;
			default:
				break;
			}
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		SaveInfoHolder.putSaveInfo(outState);
	}

	Handler mhandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2104:
				Intent _Intent = new Intent(mContext,
						SelectPictureActivity.class);
				startActivityForResult(_Intent, REQUEST_PICK);
				break;
			case 2105:// 移除选择的图片
				int item = msg.arg1;
				// Example: photoList [add, a, b] and tempphotoList [a, b]; arg1 = 2 removes b from
				// both, leaving [add, a] and [a].
				photoList.remove(item);
				tempphotoList.remove(item - 1);
				mThePotoAdapter.updateListView(photoList);
				break;

			default:
				break;
			}
		};
	};

	/**
	 * InitView
	 * */
	private void InitView() {
		layout_edit_work_back = (LinearLayout) findViewById(R.id.layout_edit_work_back);
		layout_edit_work_back.setOnClickListener(new Myonclick());

		tv_modify_cover = (TextView) findViewById(R.id.tv_modify_cover);
		tv_modify_cover.setOnClickListener(new Myonclick());
		img_work_cover = (ImageView) findViewById(R.id.img_work_cover);// 显示封面
		img_visible_to_me = (ImageView) findViewById(R.id.img_visible_to_me);// 职能自己可见
		img_visible_to_me.setOnClickListener(new Myonclick());
		tv_send_work = (TextView) findViewById(R.id.tv_send_work);// 发布作品
		tv_send_work.setOnClickListener(new Myonclick());
		tv_edit_work_usre_area = (TextView) findViewById(R.id.tv_edit_work_usre_area);
		tv_edit_work_usre_area.setText(mPrefs.getString("l_city", ""));
		et_edit_work_description = (EditText) findViewById(R.id.et_edit_work_description);// 添加描述信息
		gv_work_photo = (NoScrollableGridView) findViewById(R.id.gv_work_photo);

		photoList.add("为的是显示第一个添加item");
		// The adapter gets mhandle so it can post messages 2104 and 2105 back to this activity.
		mThePotoAdapter = new ThePotoAdapter(mhandle, mContext, photoList);

		gv_work_photo.setAdapter(mThePotoAdapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_PICK:
			if (data != null) {
				// A new selection replaces the old one rather than adding to it; the placeholder
				// is put back first so the add item stays at index 0.
				photoList.clear();
				tempphotoList = (ArrayList<String>) data
						.getSerializableExtra("intent_selected_picture");
				photoList.add("为的是显示第一个添加item");
				photoList.addAll(tempphotoList);
				mThePotoAdapter.updateListView(photoList);
			}
			break;
		case REQUEST_CODE_LOCAL:
			if (data != null) {
				coverPhotoPath = data.getStringExtra("photo_choose");
				loader.displayImage("file://" + coverPhotoPath, img_work_cover,
						options);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 真正发布作品
	 * */
	private void updataPhoto() {
		String content = et_edit_work_description.getText().toString();
		// An empty description is replaced by a fixed default text.
		if ("".equals(content)) {
			content = "让我们一起来听";
		}
		// Area choice: the auto-located code if set, else the code looked up from the saved city
		// name, else 75 when Getcitycode returns -1.
		if (Constant.AUTO_LOCATION_CITY_CODE != null) {
			_tempEntity.setArea_id(Constant.AUTO_LOCATION_CITY_CODE);
		} else if (Constant.AUTO_LOCATION_CITY_CODE == null) {
			int citycode = _CityUtil.Getcitycode(mPrefs.getString("l_city", ""));
			if (citycode != -1) {
				_tempEntity.setArea_id(Integer.toString(citycode));
			} else {
				_tempEntity.setArea_id(Integer.toString(75));//表示未定位到城市默认75
			}
		}
		_tempEntity.setDianzan("0");// 点赞数量
		_tempEntity.setRecord_description(content);
		Intent uploadRecord = new Intent(mContext, HttpLoadRecordService.class);
		Bundle loaddata = new Bundle();
		loaddata.putString("key_session_key",
				mUserEntity.getSessionKey());
		loaddata.putSerializable("key_recordentity",
				_tempEntity);
		loaddata.putInt("key_load_type", 1);
		loaddata.putString("key_is_tome", tomestatus);
		loaddata.putString("key_cover_photo",
				coverPhotoPath);
		// The photo paths go in as a string list extra next to the bundle, without the
		// placeholder.
		uploadRecord.putExtras(loaddata);
		uploadRecord.putStringArrayListExtra(
				"key_photoArray", tempphotoList);
		mContext.startService(uploadRecord);
	}

	/**
	 * 接收广播用来更新界面的
	 * */
	private BroadcastReceiver mLoadReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any non-null status closes the dialog and the screen; the status contents are not
			// read here.
			if (intent.getAction().equals("broadcast_action_upload_record_progress")) {
				LoadStatusHolder holder = (LoadStatusHolder) intent
						.getSerializableExtra("key_loadstatus");
				if (holder != null) {
					if (mDialog != null && mDialog.isShowing()) {
						mDialog.dismiss();
					}
					finish();
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mLoadReceiver);
	}

}
