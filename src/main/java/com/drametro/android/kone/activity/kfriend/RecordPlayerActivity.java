/*
 * Plays one voice record and shows its author, description, praise count, comments and sharing. A
 * record arrives either as one entry of a list passed in the intent or by id, and then its data
 * comes from the server. onCreate reads the extras first, sets up the social SDK only for
 * non-local records, and then builds the views. In list mode playback starts at once: from a local
 * file through a normal MediaPlayer, or as a stream through RecordStreamBiz. The fields player,
 * isExist and pausePosition are shared by the play button, the seek bar and onDestroy to decide
 * between starting, pausing and resuming.
 */
package com.drametro.android.kone.activity.kfriend;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.socialization.Comment;
import cn.sharesdk.socialization.CommentFilter;
import cn.sharesdk.socialization.CommentListPage;
import cn.sharesdk.socialization.CommentListener;
import cn.sharesdk.socialization.QuickCommentBar;
import cn.sharesdk.socialization.Socialization;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mob.tools.utils.UIHandler;
import com.umeng.analytics.MobclickAgent;
import com.drametro.android.kone.R;
import com.drametro.android.kone.activity.user.LoginActivity;
import com.drametro.android.kone.activity.user.MyPlatform;
import com.drametro.android.kone.business.RecordStreamBiz;
import com.drametro.android.kone.common.AppConfig;
import com.drametro.android.kone.common.Constant;
import com.drametro.android.kone.holder.ImageLoaderHolder;
import com.drametro.android.kone.holder.ShareSDKHolder;
import com.drametro.android.kone.model.kfriend.RecordEntity;
import com.drametro.android.kone.model.user.UserEntity;
import com.drametro.android.kone.util.HttpGetPostUtil;
import com.drametro.android.kone.util.ServerUtil;
import com.drametro.android.kone.util.ToastUtil;
import com.drametro.android.kone.util.ToolUtil;
import com.drametro.android.kone.view.BaseProgressDialog;
import com.drametro.android.kone.view.CircleImageView;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <strong>录音播放页面。</strong>
 *
 */
public class RecordPlayerActivity extends Activity implements Handler.Callback, View.OnClickListener {

	/**
	 * Page name reported to MobclickAgent in onResume and onPause.
	 */
	private final String mPageName = "RecordPlayerActivity";

	private Context mContext;

	/** 顶部控件 */
	private LinearLayout llTitleBack;
	/**
	 * Width matches the parent; height is the saved "kone_screen_width" value, or 720 when none is
	 * stored.
	 */
	private RelativeLayout.LayoutParams params;
	private TextView tvUsername, tvTimePassed, tvTimeLeave;
	private ImageView ivHeadImage;
	/** 进度条 */
	private ImageView ivPlayerPlayOrPause;
	private SeekBar sbPlayerProgress;
	private RecordStreamBiz recordStreamBiz;

	/** 底部控件 */
	private TextView tvRecordPraise, tvRecordComment, tvRecordShare;
	private CircleImageView civSingerImage;
	private TextView tvUserSignature;
	private TextView tvRecordDescription;
	private TextView tvRecordTime;
	private SharedPreferences mPrefs;
	// 数据
	private Intent intent;
	/**
	 * Filled only in list mode, from extras keyed "0" to "length-1", so the index position selects
	 * the record to play.
	 */
	private List<RecordEntity> recordEntities = new ArrayList<RecordEntity>();
	private RecordEntity recordEntity;

	/**
	 * For a local file this is the normal player from recordStreamBiz; for a stream it is copied
	 * from getStreamMediaPlayer when the user toggles, drags or leaves.
	 */
	private MediaPlayer player;
	private int position, length;
	/**
	 * -1 means local playback has not started. It is set to 0 at the first local start, then to
	 * the millisecond position saved by a pause or a seek-bar drag, and it is the seek target on
	 * every resume.
	 */
	private int pausePosition = -1;
	// 录音文件是否,存在
	private boolean isExist;
	private boolean isFromKone = true;// 是否来自KOne列表，如果不是，则来自好友列表或其它
	/**
	 * Intent extra "isLocal", true by default. When true, the social SDK is not set up, the
	 * comment panel is hidden and list mode asks the server for nothing.
	 */
	private Boolean islocal=true;
	// 分享
	private ShareSDKHolder mShare;
	private UserEntity mUserEntity;
	private OnekeyShare oks;
	/**
	 * Used only when not opened from a list; -1 if the extra is missing.
	 */
	private int recordId;
	private BaseProgressDialog mBaseProgressDialog;
	/**
	 * what of the message UIHandler sends back to handleMessage(Message) once the SDK is
	 * registered.
	 */
	private static final int INIT_SDK = 1;
	private HashMap<String, Object> topicCommentOutline;

	private CommentFilter _filter;
	private QuickCommentBar qcBar;
	private RelativeLayout _rl_comment_panel;
	private ImageLoaderHolder imageLoaderHolder;

	/**
	 * Only posts the progress refresh and seek-bar runnables; its handleMessage adds nothing to
	 * the base class.
	 */
	private static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_record_player);
		mContext = this;
		mShare = new ShareSDKHolder(this);
		mPrefs = getSharedPreferences("kone_config", MODE_PRIVATE);
		// Must run before the islocal check and initViews, which both read the flags it sets;
		// mPrefs is set before it because initViews reads the screen width.
		GetIntent();
		if (!islocal) {
			InitShareSDK();
		}
		initViews();
	}

	/**
	 * 初始化传过来的数据
	 */
	private void GetIntent() {

		// May be null when nobody is logged in; getRecordInfoFromServer checks this before
		// fetching.
		mUserEntity = AppConfig.getUser(this);
		imageLoaderHolder = ImageLoaderHolder.create();
		intent = getIntent();
		isFromKone = intent.getBooleanExtra("isFromKone", true);
		islocal=intent.getBooleanExtra("isLocal", true);
		if (isFromKone) {

			position = intent.getIntExtra("position", 0);
			length = intent.getIntExtra("length", 0);
			Constant.canChangeRecord = true;
			for (int i = 0; i < length; i++) {
				recordEntities.add((RecordEntity) intent
						.getSerializableExtra("" + i));
			}
		} else {
			recordId = intent.getIntExtra("recordId", -1);
			// Only id mode creates the dialog, so the reply handler checks it for null before
			// dismissing.
			mBaseProgressDialog = new BaseProgressDialog(this, "");
		}
	}

	private void InitShareSDK() {

		// 如果需要使用自定义平台，则调用此方法即可
		ShareSDK.initSDK(this);
		// Registers the socialization service and gives it this app's custom platform before the
		// comment bar is built.
		ShareSDK.registerService(Socialization.class);
		Socialization service = ShareSDK.getService(Socialization.class);
		service.setCustomPlatform(new MyPlatform(this));

		// 启动线程发送消息来初始化
		new Thread() {
			public void run() {
				UIHandler.sendEmptyMessageDelayed(INIT_SDK, 100,
						RecordPlayerActivity.this);
			}
		}.start();

		// Reports comment success, failure or error as toasts.
		Socialization.setCommentListener(mRecordCommentListener);
	}

	private void initViews() {

		llTitleBack = (LinearLayout) this
				.findViewById(R.id.activity_myrecord_area_title_back_ll);
		llTitleBack.setOnClickListener(this);

		tvUsername = (TextView) this
				.findViewById(R.id.myrecord_face_record_singer);// 用户名
		tvTimePassed = (TextView) this
				.findViewById(R.id.myrecord_seekbar_played_time);// 已播放时间
		tvTimeLeave = (TextView) this
				.findViewById(R.id.myrecord_seekbar_leave_time); // 剩余时间

		ivHeadImage = (ImageView) this.findViewById(R.id.myrecord_user_image);// 用户头像
		params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, mPrefs.getInt(
						"kone_screen_width", 720));
		ivHeadImage.setLayoutParams(params);

		ivPlayerPlayOrPause = (ImageView) this
				.findViewById(R.id.player_play_or_pause);// 播放暂停图片
		ivPlayerPlayOrPause.setOnClickListener(this);

		sbPlayerProgress = (SeekBar) this.findViewById(R.id.player_seekbar);
		sbPlayerProgress.setOnSeekBarChangeListener(new PlaySeekbarChangeListener());
		// Handed the seek bar and both time views for stream playback, while local playback
		// updates them here.
		recordStreamBiz = new RecordStreamBiz(this, sbPlayerProgress,
				tvTimePassed, tvTimeLeave);

		/** 底部控件 */
		tvRecordPraise = (TextView) this.findViewById(R.id.player_praise);// 赞多少
		tvRecordComment = (TextView) this.findViewById(R.id.player_comment);// 评论哈
		tvRecordShare = (TextView) this.findViewById(R.id.player_share);// 分享

		tvRecordPraise.setOnClickListener(mRecordCommenClickListener);
		tvRecordComment.setOnClickListener(mRecordCommenClickListener);
		tvRecordShare.setOnClickListener(mRecordCommenClickListener);

		civSingerImage = (CircleImageView) this
				.findViewById(R.id.myrecord_face_record_singer_image);// 用户头像
		tvUserSignature = (TextView) this
				.findViewById(R.id.myrecord_face_record_singer_signature);// 用户签名

		tvRecordDescription = (TextView) this
				.findViewById(R.id.myrecord_face_record_description);

		tvRecordTime = (TextView) this
				.findViewById(R.id.myrecord_face_record_time);

		_rl_comment_panel = (RelativeLayout) this
				.findViewById(R.id.rl_comment_panel);
		// Local records have no comment panel.
		if (islocal) {
			_rl_comment_panel.setVisibility(View.GONE);
		}

		tvTimeLeave.setText("00:00");
		tvTimePassed.setText("00:00");

		// List mode shows and plays the chosen record at once. For an online record the server is
		// asked for fresh data, and its reply refreshes only the praise count and comment topic.
		// Id mode waits for the server and does not autoplay.
		if (isFromKone) {
			recordEntity = recordEntities.get(position);

			if (!islocal) {
				ServerUtil su = new ServerUtil(this, getRecordInfoHandler);
				su.getRecordInfo(Integer.valueOf(recordEntity.getId()));
			}

			updateView();
			directPlay();
		} else {
			getRecordInfoFromServer();
		}
	}

	/**
	 * 更新
	 */
	@SuppressWarnings("deprecation")
	private void updateView() {

		// With no record yet nothing is filled, and isExist keeps its old value.
		if (recordEntity != null) {
			tvUsername.setText(recordEntity.getNickname());

			tvUserSignature.setText(recordEntity.getUser_signature());

			// Both an empty and a null description show the placeholder text.
			if ("".equals(recordEntity.getRecord_description())
					|| recordEntity.getRecord_description() == null) {
				tvRecordDescription.setText("太懒了，没有相关描述");
			} else {
				tvRecordDescription
						.setText(recordEntity.getRecord_description());
			}

			// add_time holds seconds; appending "000" turns it into milliseconds, e.g.
			// "1400000000" becomes 1400000000000.
			tvRecordTime.setText(ToolUtil.getTimeFull(Long.valueOf(recordEntity
					.getAdd_time() + "000")));

			// The same avatar is shown in the large header image and in the round singer image.
			imageLoaderHolder.displayImageForKFriend("http://kone.example"
					+ recordEntity.getAvatar(), ivHeadImage);
			imageLoaderHolder.displayImageForKFriend("http://kone.example"
					+ recordEntity.getAvatar(), civSingerImage);

				// Decides, through isExists, whether directPlay and the play button use the local
				// file or the stream.
				isExist = recordStreamBiz.isExistsRecordLocal(recordEntity
						.getLocal_name());
		}
	}

	private void setDianzanView() {
		// Called after each server reply, so a successful praise shows the new count once the
		// record is re-fetched.
		tvRecordPraise.setText("赞(" + recordEntity.getDianzan() + ")");
	}

	/**
	 * 直接播放
	 */
	private void directPlay() {

		// 判断是否存储到本地
		if (!isExist) {
			// No stream player means the stream has not begun, so the first call starts it; later
			// calls toggle pause and resume.
			if (recordStreamBiz.getStreamMediaPlayer() == null) {
				startStreamingAudio();
			} else {
				player = recordStreamBiz.getStreamMediaPlayer();
				if (player.isPlaying()) {
					playerPause();
				} else {
					ivPlayerPlayOrPause
							.setImageResource(R.drawable.player_pause);
					// Resumes at the last paused or dragged position.
					player.seekTo(pausePosition);
					player.start();
					recordStreamBiz.updateStreamPlayProgress();
				}
			}
		} else if (pausePosition == -1 && isExist && player == null) {

			// Marks local playback as started, so later taps on the play button toggle instead of
			// preparing again.
			pausePosition = 0;

			// A failed setDataSource or prepare is only printed; playback is still attempted right
			// after.
			try {
				player = recordStreamBiz.getNormalMediaPlayer();
				player.setDataSource(AppConfig.RECORDS_PATH + recordEntity.getLocal_name());
				player.prepare();

			} catch (Exception e) {
				e.printStackTrace();
			}
			StartPlayerPlay();
		}
	}

	/**
	 * 获取录音信息
	 */
	private void getRecordInfoFromServer() {

		if (mUserEntity == null || mUserEntity.getSessionKey().equals("")) {

			// No user (getUser gives null) or an empty session key sends the user to login instead of fetching. Login type 8213 is
			// passed through unchanged.
			Intent loginIntent = new Intent(this, LoginActivity.class);
			loginIntent.putExtra("loginType", 8213);
			startActivity(loginIntent);

		} else {
			// Dismissed by getRecordInfoHandler when any reply arrives.
			mBaseProgressDialog.show();
			ServerUtil su = new ServerUtil(this, getRecordInfoHandler);
			su.getRecordInfo(recordId);
		}

	}

	/**
	 * 获取录音信息，来自服务器
	 */
	@SuppressLint("HandlerLeak")
	private Handler getRecordInfoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed for every reply, success or error.
			if (mBaseProgressDialog != null && mBaseProgressDialog.isShowing()) {
				mBaseProgressDialog.dismiss();
			}

			switch (msg.what) {
			case 1:

				recordEntity = new RecordEntity();
				Gson gson = new Gson();
				// The parsed JSON replaces the current record, so later praise, comment and share
				// taps use the server's data.
				recordEntity = gson.fromJson(((JSONObject) msg.obj).toString(),
						RecordEntity.class);
				// Opened by recordId, this is the first record the page has: updateView fills the
				// views and checks for a local file. Otherwise only the praise count and the comment
				// topic are refreshed; the other views keep what updateView showed.
				if (!isFromKone) {
					updateView();
				}
				setDianzanView();
				if (qcBar != null) {
					qcBar.setTopic(recordEntity.getId(), recordEntity.getTitle(), "", "");
				}
				break;
			// -1 is the failure reply; a toast shows the network error string.
			case -1:
				ToastUtil
				.showToastAndCancel(
						RecordPlayerActivity.this,
						RecordPlayerActivity.this
								.getApplicationContext().getString(
										R.string.network_error), true);
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// 标题返回
		case R.id.activity_myrecord_area_title_back_ll:
			finish();
			break;
		case R.id.player_play_or_pause:
				// Three states: no local file toggles or starts the stream; a local file not yet
				// started is prepared and played from 0; a started local file toggles between
				// pause and play.
				if (!isExist) {
					if (recordStreamBiz.getStreamMediaPlayer() == null) {
						startStreamingAudio();
					} else {
						player = recordStreamBiz.getStreamMediaPlayer();
						if (player.isPlaying()) {
							playerPause();
						} else {
							ivPlayerPlayOrPause
									.setImageResource(R.drawable.player_pause);
							player.seekTo(pausePosition);
							player.start();
							recordStreamBiz.updateStreamPlayProgress();
						}
					}
				} else if (pausePosition == -1 && isExist) {
					// A local file is only prepared once; while pausePosition is -1 and a player
					// exists, the tap does nothing.
					if (player == null) {
						pausePosition = 0;
						try {

							player = recordStreamBiz.getNormalMediaPlayer();
							player.setDataSource(AppConfig.RECORDS_PATH + recordEntity.getLocal_name());
							player.prepare();
						} catch (Exception e) {
							e.printStackTrace();
						}
						playerPlay();
					}

				} else if (pausePosition != -1 && isExist) {
					if (player.isPlaying()) {
						playerPause();
					} else {
						playerPlay();
					}
				}
			break;
		}
	}

	/** 从暂停位置继续播放 */
	private void playerPlay() {

		ivPlayerPlayOrPause.setImageResource(R.drawable.player_pause);
		// Seeks to the saved position so a resume continues where the pause or drag left it.
		player.seekTo(pausePosition);
		player.start();
		updateNormalPlayProgress();
	}

	private void StartPlayerPlay() {

		ivPlayerPlayOrPause.setImageResource(R.drawable.player_pause);
		player.seekTo(pausePosition);
		player.start();
		updateNormalPlayProgress();
	}

	private void playerPause() {

		ivPlayerPlayOrPause.setImageResource(R.drawable.player_play);
		// Saved before pausing so the next resume can seek back to it.
		pausePosition = player.getCurrentPosition();
		player.pause();
	}

	/**
	 * Runs only while playing and re-posts itself every second. It stops once the player pauses or
	 * finishes, and playerPlay restarts it.
	 */
	public void updateNormalPlayProgress() {
		if (player.isPlaying()) {
			// Fraction played, e.g. 30000 ms of 120000 ms gives 0.25, shown as 25 on a 0–100 bar.
			float progress = ((player.getCurrentPosition() / 1000f) / (player
					.getDuration() / 1000f));
			sbPlayerProgress.setProgress((int) (progress * 100));

			int pos = player.getCurrentPosition();
			int duration = player.getDuration();
			tvTimePassed.setText(ToolUtil.getTime(pos));
			// Remaining time gets a leading minus, e.g. 120000 − 30000 shows 90000 ms left.
			tvTimeLeave.setText("-" + ToolUtil.getTime(duration - pos));

			Runnable notification = new Runnable() {

				public void run() {
					updateNormalPlayProgress();
				}
			};
			handler.postDelayed(notification, 1 * 1000);
		}
	}

	/**
	 * 以流方式播放录音
	 */
	private void startStreamingAudio() {
		try {
			// The pause icon is set before streaming starts, so it stays even if startToStream
			// throws, which is only printed.
			ivPlayerPlayOrPause.setImageResource(R.drawable.player_pause);
			recordStreamBiz.startToStream(recordEntity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Acts only when a drag ends: it turns the bar position into a time and seeks there.
	 */
	private class PlaySeekbarChangeListener implements SeekBar.OnSeekBarChangeListener {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Posted to the static handler so the seek runs on the main looper after the touch
			// ends.
			Runnable dragNotify = new Runnable() {
				public void run() {

					// The local file player is used for a record on the phone. Otherwise the current
					// stream player is adopted, if one has started. With neither, the drag is ignored.
					if (isExist && player != null) {
						updateDragProgress();
					} else if (recordStreamBiz.getStreamMediaPlayer() != null) {
						player = recordStreamBiz.getStreamMediaPlayer();
						updateDragProgress();
					}
				}

				private void updateDragProgress() {
					final int maxProgress = 100;
					int progress = sbPlayerProgress.getProgress();
					// The bar is treated as 0–100, e.g. duration 200000 ms at progress 40 gives
					// 80000 ms.
					pausePosition = (player.getDuration() * progress)
							/ maxProgress;
					tvTimePassed.setText(ToolUtil.getTime(pausePosition));
					// Otherwise the player seeks, even while paused, so the next resume starts
					// from the dragged position.
					if (!player.isPlaying() && pausePosition == -1) {
						sbPlayerProgress.setProgress(0);
					} else {
						player.seekTo(pausePosition);
					}

				}
			};
			handler.post(dragNotify);
		}
	}

	/**
	 * Handles the like request. On success the record is re-fetched so the handler's first case
	 * refreshes the praise count. On a refusal, error code 999 shows a toast and other codes are
	 * ignored.
	 */
	class DianzanJsonResponseHandler extends JsonHttpResponseHandler{
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			try {
				boolean result = response.getBoolean("result");
				if (!result) {
					JSONObject jsonObject = response.getJSONObject("data");
					// error_code is expected as an integer; another type throws
					// ClassCastException, which this catch does not handle.
					int code = (Integer) jsonObject.get("error_code");
					if (code == 999) {
						Toast.makeText(RecordPlayerActivity.this, "已结点过赞了",
								Toast.LENGTH_SHORT).show();
					}
				} else if (result) {
					ServerUtil su = new ServerUtil(RecordPlayerActivity.this,
							getRecordInfoHandler);
					su.getRecordInfo(Integer.valueOf(recordEntity.getId()));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			// Both failure forms, JSON or plain text body, show the same network error toast.
			ToastUtil.showToastAndCancel(RecordPlayerActivity.this,
					getString(R.string.network_error));
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			ToastUtil.showToastAndCancel(RecordPlayerActivity.this,
					getString(R.string.network_error));

		}

		@Override
		public void onFinish() {
			super.onFinish();
		}
		
	};

	@Override
	public boolean handleMessage(Message msg) {
		// Runs when UIHandler delivers INIT_SDK. The share object is built before the comment bar,
		// because the bar is given it. Returns false whatever message arrives.
		switch (msg.what) {
		case INIT_SDK: // 初始化sdk之后再初始化评论框
			Socialization service = ShareSDK.getService(Socialization.class);
			service.setCustomPlatform(new MyPlatform(this));
			initOnekeyShare();
			initQuickCommentBar();
			break;
		}
		return false;
	}

	/**
	 * 处理一键分享
	 */
	private void initOnekeyShare() {

		// SSO is turned off for authorization, and the content callback leaves share params
		// unchanged.
		oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {

			}
		});
	}

	/**
	 * 处理评论
	 */
	private void initQuickCommentBar() {

		// Built after the SDK delay, so comment taps do nothing until then.
		qcBar = (QuickCommentBar) findViewById(R.id.qcBar);
		// Opened by recordId, the record may not have arrived yet: its reply sets the topic then.
		if (recordEntity != null) {
			qcBar.setTopic(recordEntity.getId(), recordEntity.getTitle(), "", "");
		}
		qcBar.getBackButton().setOnClickListener(this);
		qcBar.setAuthedAccountChangeable(false);

		// The first filter returns true for null, empty or blank text, or text equal to "null" in
		// any case after trimming. The second returns true when toWordText, given a limit of 140,
		// changes the length of the trimmed text.
		CommentFilter.Builder builder = new CommentFilter.Builder();
		builder.append(new CommentFilter.FilterItem() {

			@Override
			public boolean onFilter(String comment) {
				return !TextUtils.isEmpty(comment) ? comment.trim().length() <= 0
						|| comment.trim().toLowerCase().equals("null")
						: true;
			}

			@Override
			public int getFilterCode() {
				return 0;
			}
		});
		builder.append(new CommentFilter.FilterItem() {

			@Override
			public boolean onFilter(String comment) {
				if (comment != null) {
					String pureComment = comment.trim();
					String wordText = com.mob.tools.utils.R.toWordText(
							pureComment, 140);
					return wordText.length() != pureComment.length() ? true
							: false;
				}
				return false;
			}

			@Override
			public int getFilterCode() {
				return 0;
			}
		});

		_filter = builder.build();

		qcBar.setCommentFilter(_filter);
		// The bar shares the same OnekeyShare that the comment list page uses.
		qcBar.setOnekeyShare(oks);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always finishes the page; other keys get default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// In stream mode player may never have been set from the stream, so it is fetched here
		// before stopping.
		if (!isExist) {
			player = recordStreamBiz.getStreamMediaPlayer();
		}
		if (player != null && player.isPlaying()) {
			player.stop();
		}
		// Removes every ".dat" file in the app cache directory; listFiles can return null, which
		// is checked.
		deleteCaches();
		ShareSDK.unregisterService(Socialization.class);
		super.onDestroy();
	}

	// 删除下载文件
	private void deleteCaches() {
		// 删除文件
		File cacheDir = getCacheDir();
		File[] cacheFiles = cacheDir.listFiles(new FileFilter() {

			@Override
			public boolean accept(File pathname) {
				return pathname.getName().endsWith(".dat");
			}
		});
		if (null != cacheFiles) {
			for (File file : cacheFiles) {
				file.delete();
			}
		}
	}

	@Override
	public void onResume() {
		//录音详情页面
		if (!isFromKone) {
			getRecordInfoFromServer();
		}
		super.onResume();
		// Page and session tracking start here and end in onPause.
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(mContext);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(mContext);
	}

	// ---------------分享是回调----------------
	private View.OnClickListener mRecordCommenClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Opened by recordId, the record may not have arrived, or the web may not have it.
			if (recordEntity == null) {
				return;
			}
			switch (v.getId()) {
			case R.id.player_praise:

				// Liking needs AppConfig.IS_LOGIN and sends the session key with the record id.
				if (!AppConfig.IS_LOGIN) {
					Toast.makeText(RecordPlayerActivity.this, "需要登录", Toast.LENGTH_SHORT).show();
				} else {
					RequestParams requestParams=new RequestParams();
					
					requestParams.put("key", mUserEntity.getSessionKey());
					requestParams.put("id", recordEntity.getId());
					
					HttpGetPostUtil.post("https://kone.example/api/likeAudio", requestParams, new DianzanJsonResponseHandler());
				}
				break;
			case R.id.player_comment:

				// Opens the comment list only after INIT_SDK has built the filter and share
				// object, so local records, and online ones before setup, ignore the tap.
				if (_filter != null && oks != null) {
					CommentListPage page = new CommentListPage();

					page.setTopic(recordEntity.getId(),
							recordEntity.getTitle(), "", "");

					page.setCommentFilter(_filter);
					page.setOnekeyShare(oks);
					page.show(RecordPlayerActivity.this, null);
				}
				break;
			case R.id.player_share:

				// This local OnekeyShare comes from ShareSDKHolder and hides the field used by the
				// comment bar.
				OnekeyShare oks = mShare.getRecordShareObject(recordEntity);
				oks.show(RecordPlayerActivity.this);

				break;
			}
		}
	};

	/**
	 * Registered in InitShareSDK, so it only receives comment results for online records.
	 */
	private CommentListener mRecordCommentListener = new CommentListener() {

		@Override
		public void onSuccess(Comment comment) {
			ToastUtil.showToastAndCancel(getApplicationContext(), "评论成功！", true);
		}

		@Override
		public void onFail(Comment comment) {
			ToastUtil.showToastAndCancel(getApplicationContext(), "评论失败！", true);

		}

		@Override
		public void onError(Throwable t) {
			ToastUtil.showToastAndCancel(getApplicationContext(), t.getMessage(), true);
		}
	};
}
