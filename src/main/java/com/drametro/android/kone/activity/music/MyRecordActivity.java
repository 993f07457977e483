/*
 * Hosts two tabs: index 0 lists recordings fetched through KTVControlHolder
 * (VodRecordlistFragment), and index 1 lists the logged-in user's recordings stored in the local
 * database (MyRecordFragment). PlaylistFragmentSwitch adds the first tab that the "recordtype"
 * extra selects, then swaps tabs on header clicks, sliding the cursor and reloading the target
 * tab's data. For a logged-in user, LoadDataThread fetches the cloud list, inserts records whose
 * id is not yet local, then reads that user's rows and posts them to loadHandler on the main
 * thread. Back navigation either returns to MainActivity while HttpLoadRecordService still has
 * tasks, or finishes and stops that service.
 */
package com.drametro.android.kone.activity.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.drametro.android.kone.R;
import com.drametro.android.kone.activity.kfriend.MyRecordFragment;
import com.drametro.android.kone.activity.main.BaseActivity;
import com.drametro.android.kone.activity.main.BindActivity;
import com.drametro.android.kone.activity.main.MainActivity;
import com.drametro.android.kone.activity.user.LoginActivity;
import com.drametro.android.kone.common.AppConfig;
import com.drametro.android.kone.dao.kfriend.RecordMusicDao;
import com.drametro.android.kone.holder.FTPDownloadRecordManager;
import com.drametro.android.kone.holder.KTVControlHolder;
import com.drametro.android.kone.log.Logger;
import com.drametro.android.kone.model.kfriend.RecordEntity;
import com.drametro.android.kone.model.kfriend.VODRecordEntity;
import com.drametro.android.kone.model.user.UserEntity;
import com.drametro.android.kone.service.HttpLoadRecordService;
import com.drametro.android.kone.util.DialogUtil;
import com.drametro.android.kone.util.HttpGetPostUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyRecordActivity extends BaseActivity {
	/**
	 * Tab indices: they index listFraments and are stored in NOW_FRAGMENT_FRAG, so they must match
	 * the add order in initView.
	 */
	private static final int AlREADY_RECORD_LIST_FRAG = 0;
	private static final int MYRecord_LIST_FRAG = 1;
	private EditText mEditText;
	private TextView alreadyRecordCountTV, myRecordCountTV;
	private LinearLayout backLL, searchLL,
			playlistButton_LL/** 我的点歌按钮/界面 */
			, recordlistButton_LL/** 已录歌曲列表 */
	;
	private View orderListCursor;
	private PlaylistFragmentSwitch playlistFragmentSwitch;
	/**
	 * Half the cursor parent's width; moveCursor multiplies it by a tab index to get an X offset.
	 */
	private int cursorOffset;
	private MyRecordFragment mMyRecordFragment;
	private UserEntity mUserEntity;
	/**
	 * Replaced as a whole by LoadDataThread and switchFragment; read by loadHandler and the count
	 * receiver.
	 */
	private List<RecordEntity> recrodDatas = new ArrayList<RecordEntity>();
	private RecordMusicDao mRecordMusicDao;
	/** 这个用来保存所有点歌界面的fragment */
	private List<Fragment> listFraments = new ArrayList<Fragment>();
	// 从ui发起请求的类型
	private int myRecordtype = -1;
	public static final int WHAT_LOAD_DATA = 1;
	private final String mPageName = "MyRecordActivity";
	private Context mContext;
	private KTVControlHolder mKTVControlHolder;
	private MyRecordActivity mActivity;
	/**
	 * 是否有新的录音进来
	 */
	public volatile static boolean HAS_NEW_RECORD = false;
	private VodRecordlistFragment vodRecordlistFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_record);
		mContext = this;
		Intent comandIntent = getIntent();
		// 获取点歌的入口类型
		if (comandIntent != null) {
			// A missing extra falls back to 8215, which opens tab 0.
			myRecordtype = comandIntent.getIntExtra("recordtype",
					8215);
		} else {
			myRecordtype = 8215;
		}
		initView();
		// Registered here and unregistered in onDestroy; the pair must stay balanced, because
		// unregistering a receiver that was never registered throws IllegalArgumentException.
		receiver = new MyBroadcastReciver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("broadcast_action_update_myrecord_count");
		registerReceiver(receiver, intentFilter);
	}

	/**
	 * Order matters: both fragments must be in listFraments and mKTVControlHolder created before
	 * the PlaylistFragmentSwitch constructor runs, since that constructor adds a fragment and may
	 * call getRecordList. mGson and mRecordMusicDao must exist before LoadDataThread starts.
	 */
	private void initView() {
		mActivity = this;
		HAS_NEW_RECORD = false;
		mUserEntity = AppConfig.getUser(this);
		// 滚动条初始化
		cursorOffset = getResources().getDimensionPixelSize(
				R.dimen.order_list_option_cursor_parent_witdh) / 2;
		orderListCursor = findViewById(R.id.point_option_cursor);
		backLL = (LinearLayout) findViewById(R.id.myrecord_back_ll);
		playlistButton_LL = (LinearLayout) findViewById(R.id.point_pointed_ll);
		recordlistButton_LL = (LinearLayout) findViewById(R.id.point_recorded_ll);
		alreadyRecordCountTV = (TextView) findViewById(R.id.record_count_tv);
		myRecordCountTV = (TextView) findViewById(R.id.point_count_tv);
		mKTVControlHolder = new KTVControlHolder(this);
		// 设置监听器
		backLL.setOnClickListener(onClickListener);
		playlistButton_LL.setOnClickListener(onClickListener);
		recordlistButton_LL.setOnClickListener(onClickListener);

		// Without a stored user, the fragment gets an empty session key.
		if (mUserEntity == null) {
			mMyRecordFragment = MyRecordFragment.newInstance("");
		} else {
			mMyRecordFragment = MyRecordFragment.newInstance(mUserEntity
					.getSessionKey());
		}
		vodRecordlistFragment=new VodRecordlistFragment();
		vodRecordlistFragment.setKtvControlHolder(mKTVControlHolder);
		// 每个界面都加进去标记，这样来控制前进后退的动画
		listFraments.add(vodRecordlistFragment);// 已录列表
		listFraments.add(mMyRecordFragment);// 我的录制
		// 界面中的fragment
		playlistFragmentSwitch = new PlaylistFragmentSwitch(mActivity);
		mGson = new Gson();
		mRecordMusicDao = new RecordMusicDao(this);
		// 如果登录了从云端获取数据
		if (mUserEntity != null) {
			// 云端将本地没有的数据添加到本地，不全
			LoadDataThread loadDataThread = new LoadDataThread();
			loadDataThread.start();
		}
		// The listener fills tab 0 and its count whenever the record list arrives.
		mKTVControlHolder.setRecordListListener(mRecordListListener);
	}


	/**
	 * 搜索框改变时查询
	 * 
	 * @param nowFragment
	 * @param isSearch
	 * @param keywords
	 */
	private void onSearchChanged(Fragment nowFragment, boolean isSearch,
			String keywords) {
		MyRecordFragment fragment = (MyRecordFragment) nowFragment;
		if (isSearch) {
			fragment.matchSearchSongs(keywords);
		} else {
			fragment.cancelSearchRecord();
		}
	}

	/**
	 * 移动游标，初始在0位置
	 * 
	 * @param nowIndex
	 * @param intentIndex
	 */
	private void moveCursor(int nowIndex, int intentIndex) {
		Logger.i("cursorOffset=" + cursorOffset + "nowIndex=" + nowIndex
				+ ",intentIndex=" + intentIndex);
		// 定义平移动画，从现在的位置，移动到传入的位置
		Animation animation = new TranslateAnimation(cursorOffset
				* nowIndex, cursorOffset * intentIndex, 0, 0);
		// Because the cursor stays at its end position, the next animation starts from
		// cursorOffset * nowIndex. NOW_FRAGMENT_FRAG must therefore track the visible tab.
		animation.setFillAfter(true);// true:图片停在动画结束位置
		animation.setDuration(300);// 动画播放时间
		orderListCursor.startAnimation(animation);
	}
	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * 每个按钮的点击事件，在这里进行跳转
	 */
	private android.view.View.OnClickListener onClickListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			// 跳转到已录列表的fragment
			case R.id.point_recorded_ll:
				Logger.d("otherClickLisner point_recorded_ll");
				playlistFragmentSwitch
						.switchFragment(AlREADY_RECORD_LIST_FRAG);
				break;

			// 跳转到我的录制的fragment
			case R.id.point_pointed_ll:
				Logger.d("otherClickLisner point_pointed_ll");
				playlistFragmentSwitch.switchFragment(MYRecord_LIST_FRAG);
				break;
			case R.id.myrecord_back_ll:// 返回
				// When any download or upload is pending, the activity stays alive and
				// MainActivity is brought forward. Otherwise it finishes and stops the service.
				// onKeyDown applies the same rule, so keep both in step.
				if (HttpLoadRecordService.getDownloadTaskSize() > 0 || HttpLoadRecordService.getUploadTaskSize() > 0) {
					Logger.d("有下载或上传未完成");
					Intent mainIntent = new Intent(mActivity, MainActivity.class);
					mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mActivity.startActivity(mainIntent);
					Logger.d("MyRecordActivity back  startActivity");
				}else {
					mActivity.finish();
					Intent stopIntent=new Intent(mActivity, HttpLoadRecordService.class);
					mActivity.stopService(stopIntent);
					Logger.d("MyRecordActivity back  stopService");
				}
				break;

			default:
				break;
			}
		}
	};

	@SuppressWarnings("deprecation")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (HttpLoadRecordService.getDownloadTaskSize() > 0 || HttpLoadRecordService.getUploadTaskSize() > 0) {
				Logger.d("有下载或上传未完成");
				Intent mainIntent = new Intent(mActivity, MainActivity.class);
				mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mActivity.startActivity(mainIntent);
			}else {
				mActivity.finish();
				Intent stopIntent=new Intent(mActivity, HttpLoadRecordService.class);
				mActivity.stopService(stopIntent);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 用来区分跳转Fragment
	 */
	class PlaylistFragmentSwitch {
		private FragmentActivity fragmentActivity;
		
	    /**
	     * Handles the bind dialog's reply. A message with what 1 and arg1 1 opens BindActivity;
	     * any other value is ignored.
	     */
	    private Handler dialogHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				int what = msg.what;
				int arg1 = msg.arg1;
				switch (what) {
				case 1:// 绑定
					if (arg1 == 1) {
						mActivity.startActivity(new Intent(mActivity,BindActivity.class));
					}
					break;
				}
			}
		};

		/**
		 * For 8215 it adds tab 0, shows the bind dialog when neither IS_BIND nor IS_SINGLE is set,
		 * and requests the record list only while FTPDownloadRecordManager has no download tasks.
		 * For 8211 it adds tab 1 and moves the cursor from 0 to 1. Any other value adds nothing,
		 * and an empty transaction is committed.
		 */
		public PlaylistFragmentSwitch(FragmentActivity fragmentActivity) {
			this.fragmentActivity = fragmentActivity;

			FragmentTransaction ft = fragmentActivity
					.getSupportFragmentManager().beginTransaction();
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			// myrecordtype默认判断
			if (myRecordtype == 8215) {
				ft.add(R.id.myrecord_fragment_container,
						listFraments.get(AlREADY_RECORD_LIST_FRAG));
				NOW_FRAGMENT_FRAG = AlREADY_RECORD_LIST_FRAG;
				// 还没连接设备
				if (!AppConfig.IS_BIND && !AppConfig.IS_SINGLE) {
					DialogUtil
							.showDefaultThemeDialog(
									mActivity,
									R.drawable.setting_bind_room,
									mActivity
											.getString(R.string.bind_room),
									mActivity
											.getString(R.string.bind_room_content_remind),
									mActivity
											.getString(R.string.bind_room_confirm),
									mActivity
											.getString(R.string.setting_bind_dialog_no),
									dialogHandler, 1);
				}
				//没有下载转码时才获取
				if (FTPDownloadRecordManager.getDownloadTaskSize()==0) {
					mKTVControlHolder.getRecordList(false);
				}
				
			} else if (myRecordtype == 8215
					|| myRecordtype == 8211) {
				ft.add(R.id.myrecord_fragment_container,
						listFraments.get(MYRecord_LIST_FRAG));
				NOW_FRAGMENT_FRAG = MYRecord_LIST_FRAG;
				moveCursor(0, 1);
			}
			ft.commit();
		}

		/**
		 * Opening tab 0 while unbound and not single only shows the bind dialog, returning before
		 * the cursor or NOW_FRAGMENT_FRAG changes. Otherwise the current tab is paused, and the
		 * target is resumed if already added or added if not. Then the target tab's data is
		 * reloaded.
		 */
		public void switchFragment(int intentFragmentId) {
			if (intentFragmentId==AlREADY_RECORD_LIST_FRAG) {
				if (!AppConfig.IS_BIND && !AppConfig.IS_SINGLE) {
					DialogUtil.showDefaultThemeDialog(mActivity, R.drawable.setting_bind_room,mActivity.getString(R.string.bind_room),
							mActivity.getString(R.string.bind_room_content_remind),mActivity.getString(R.string.bind_room_confirm),
							mActivity.getString(R.string.setting_bind_dialog_no),dialogHandler, 1);
					return;
				}
			}
			Logger.d("switchFragment fragmentId=" + intentFragmentId);
			moveCursor(NOW_FRAGMENT_FRAG, intentFragmentId);
			FragmentTransaction ft = obtainFragmentTransaction(intentFragmentId);

			// 显示目标fragment，隐藏其他fragment
			for (int i = 0; i < listFraments.size(); i++) {
				Fragment fragment = listFraments.get(i);
				if (i == intentFragmentId) {
					getCurrentFragment().onPause(); // 暂停当前tab
					if (fragment.isAdded()) {
						fragment.onResume(); // 启动目标tab的onResume()
					} else {
						ft.add(R.id.myrecord_fragment_container, fragment);
					}
					ft.commit();
				}

				if (intentFragmentId == i) {
					ft.show(fragment);
				} else {
					ft.hide(fragment);
				}
			}

			switch (intentFragmentId) {
			case AlREADY_RECORD_LIST_FRAG:
				// 没有下载转码时才获取
				if (FTPDownloadRecordManager.getDownloadTaskSize()==0) {
					mKTVControlHolder.getRecordList(false);
				}							
				break;
			case MYRecord_LIST_FRAG:
				// 我的录制界面需要登录
				if (!AppConfig.IS_LOGIN) {
					Intent intentLogin = new Intent(MyRecordActivity.this, LoginActivity.class);
					intentLogin.putExtra("loginType", 8210);
					startActivity(intentLogin);
					MyRecordActivity.this.finish();
					break;
				}
				// While HttpLoadRecordService has any pending task, the list is not reread.
				// Otherwise the user's rows are read and WHAT_LOAD_DATA is posted.
				if (HttpLoadRecordService.getDownloadTaskSize()>=1 || HttpLoadRecordService.getUploadTaskSize()>=1) {
					//正在下载/上传中
				}else{
					recrodDatas = mRecordMusicDao.getRecordFromWhere(
							"user_id =?", new String[] { mUserEntity
									.getUserId() });
					loadHandler.sendEmptyMessage(WHAT_LOAD_DATA);
				}
				break;
			default:
				break;
			}

			// Updated last, because moveCursor, obtainFragmentTransaction and getCurrentFragment
			// above all need the previous tab.
			NOW_FRAGMENT_FRAG = intentFragmentId;
		}

		/**
		 * 获取界面切换动画
		 * 
		 * @param index
		 *            分配给各个fragment的Id,值越大在list中越靠后
		 * @return
		 */
		private FragmentTransaction obtainFragmentTransaction(int index) {
			// Example: current tab 1 and target 0 gives 0 < 1, so the push-left animations run;
			// target 1 from 0 gives push-right.
			FragmentTransaction ft = fragmentActivity
					.getSupportFragmentManager().beginTransaction();

			// 设置切换动画
			if (index < NOW_FRAGMENT_FRAG) {
				ft.setCustomAnimations(R.anim.default_push_left_in,
						R.anim.default_push_left_out);
			} else {
				ft.setCustomAnimations(R.anim.default_push_right_in,
						R.anim.default_push_right_out);
			}
			return ft;
		}

		/**
		 * 获取当前的fragmnet
		 * 
		 * @return
		 */
		public Fragment getCurrentFragment() {
			// Relies on NOW_FRAGMENT_FRAG staying in 0..1, the size of listFraments.
			return listFraments.get(NOW_FRAGMENT_FRAG);
		}
	}

	private Gson mGson;
	/**
	 * Static, so the value outlives a single activity instance. The constructor overwrites it for
	 * types 8215 and 8211.
	 */
	private static int NOW_FRAGMENT_FRAG = MYRecord_LIST_FRAG;
	// 每页条数
	private static final int LIMIT = Integer.MAX_VALUE;

	@Override
	public void onResume() {
		super.onResume();
		// The page statistics start here and end in onPause under the same mPageName, so the two
		// calls must stay paired.
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(mContext);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(mContext);
	}
	/**
	 * 從雲端加載數據
	 */
	class LoadDataThread extends Thread {
		@Override
		public void run() {
			// 获取云端数据
			RequestParams requestParams = new RequestParams();
			requestParams.put("limit", LIMIT + "");
			requestParams.put("page", "1");
			if (mUserEntity == null) {
				requestParams.put("key", "");
			} else {
				requestParams.put("key", mUserEntity.getSessionKey());
			}
			// The local read at the end of run happens after this call returns, whatever the
			// request's outcome.
			HttpGetPostUtil.getSync("http://api.example/api/get_audio_list",
					requestParams, new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							// 这里要根据数据的id判断有没有在本地库里，要加到本地数据库
							try {
								// When "result" is false, nothing is inserted. A JSONException is
								// caught and printed, and the local read still follows.
								boolean result = response.getBoolean("result");
								if (result) {
									JSONArray jsonArray = response
											.getJSONArray("data");
									ArrayList<RecordEntity> tempRecordEntities = mGson
											.fromJson(
													jsonArray.toString(),
													new TypeToken<ArrayList<RecordEntity>>() {
													}.getType());
									// 云端有数据
									int tempSize = tempRecordEntities.size();
									if (tempSize > 0) {
										// Loads every local row with a non-null id, whatever its
										// user, and matches ids by string equality. Example: cloud
										// ids a, b, c against local a inserts b and c.
										ArrayList<RecordEntity> localRecords = (ArrayList<RecordEntity>) mRecordMusicDao
												.getRecordFromWhere(
														"id IS NOT NULL ",
														null);

										for (RecordEntity cloudRecordEntity : tempRecordEntities) {
											String cloudId = cloudRecordEntity
													.getId();
											boolean isNew = true;
											for (RecordEntity localRecordEntity : localRecords) {
												String localId = localRecordEntity
														.getId();
												//本地已存在
												if (cloudId.equals(localId)) {
													isNew = false;
													break;
												} 
											}
											//新的
											if (isNew) {
												mRecordMusicDao.insertOneRecordMusic(cloudRecordEntity);
											}
										}
									}
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
						}

						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onFinish() {
							super.onFinish();
						}
					});
			// 本地
			recrodDatas = mRecordMusicDao.getRecordFromWhere("user_id =?",
					new String[] { mUserEntity.getUserId() });
			loadHandler.sendEmptyMessage(WHAT_LOAD_DATA);
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may update views.
	 */
	private Handler loadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_LOAD_DATA:
				//从本地加载出数据
				mMyRecordFragment.updateRecordData(recrodDatas);
				myRecordCountTV.setText(recrodDatas.size() + "");
				break;
			default:
				break;
			}
		}
	};
	private BroadcastReceiver receiver;

	// 用于更新我的录制数量的广播接收器
	private class MyBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Shows the size of the last loaded list without querying the database again.
			myRecordCountTV.setText(recrodDatas.size() + "");
		}
	}
	private KTVControlHolder.RecordListListener mRecordListListener=new KTVControlHolder.RecordListListener() {

		@Override
		public void callbackResult(List<VODRecordEntity> recordListEntities) {
			alreadyRecordCountTV.setText(recordListEntities.size()
					+ "");
			vodRecordlistFragment
					.updateListContent(recordListEntities);
			vodRecordlistFragment.setEmptyShow();
		}
	};
}
