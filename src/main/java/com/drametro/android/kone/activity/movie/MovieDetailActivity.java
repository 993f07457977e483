/*
 * Shows one movie's details and lets the user order it for playback or for priority play on the
 * bound room device. The movie entity comes in through the intent and feeds two background loads:
 * a JSON detail load whose result reaches qiniuHandle and fills the text views through
 * setViewInfo, and a poster image load whose bitmap is blurred once, cached on disk and shown as
 * the backdrop through mHandler. Ordering first re-reads the movie from the local database by
 * DBID. It then either posts an HTTP push in 4G mode or opens a socket thread whose reply text
 * sodHandler turns into a toast. The three handlers are the only route from worker threads back to
 * the views.
 */
package com.drametro.android.kone.activity.movie;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.drametro.android.kone.Listener.OnPushListener;
import com.drametro.android.kone.R;
import com.drametro.android.kone.Runnable.DetailLoadFromDoubanRunnable;
import com.drametro.android.kone.Runnable.LoadJsonFormQiniuRunnable;
import com.drametro.android.kone.common.AboutPreferences;
import com.drametro.android.kone.common.value.AppConfig;
import com.drametro.android.kone.dao.localmovie.LocalMovieDao;
import com.drametro.android.kone.dialog.DialogCloudDownloadHolder;
import com.drametro.android.kone.holder.BindHodler;
import com.drametro.android.kone.holder.ImageLoaderHolder;
import com.drametro.android.kone.holder.SaveInfoHolder;
import com.drametro.android.kone.holder.SocketOperateHolder;
import com.drametro.android.kone.holder.ToControlHolder;
import com.drametro.android.kone.holder.YidianMusicHodler;
import com.drametro.android.kone.httputil.PushJsonUtil;
import com.drametro.android.kone.log.Logger;
import com.drametro.android.kone.model.viewing.LocalMovieEntity;
import com.drametro.android.kone.socket.UniversalSocketThread;
import com.drametro.android.kone.util.FileUtil;
import com.drametro.android.kone.util.ImageUtil;
import com.drametro.android.kone.util.Pinyin4jUtil;
import com.drametro.android.kone.util.ToastUtil;
import com.drametro.android.kone.util.ToolUtil;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;

public class MovieDetailActivity extends Activity {

	// 页面统计
	private final String mPageName = "MovieDetailActivity";

	private Context mContext;
	private Activity mView;
	private ImageView img_movie_detail, img_big_movie_detail;
	private LinearLayout layout_moviedetail_title_back,
			layout_moviedetail_pianming_background;
	private RelativeLayout layout_music_yidian;

	private LocalMovieEntity _LocalMovieEntity;
	private TextView tv_moviedetail_pianming;
	private TextView tv_moviedetail_leixing;
	private TextView tv_moviedetail_daoyan;
	private TextView tv_moviedetail_tv_zhuyan;
	private TextView tv_moviedetail_tv_yingpian_jianjie;
	private TextView tv_movie_name;
	private ScrollView sv_movie_detail;
	/** 点歌/插播 */
	private TextView tv_to_play, tv_to_first;

	private ImageLoaderHolder _imgLoader;
	private SocketOperateHolder socketOperateHolder;

	/**
	 * Suffix of the cached blurred backdrop file: for FILMID "123" the path is
	 * PERSIONAL_AVATAR_PATH + "123_moviedetail.png", which both the writer in
	 * judgeMakeBlurImageOrDisplay and the reader in updateView build the same way.
	 */
	private String tagBlur = "_moviedetail.png";
	private LocalMovieDao _LocalMovieDao;

	private UniversalSocketThread mSocketClient;

	/** 绑定服务器时的请求码 */
	private static final int requestCodeBindRoom = 1;

	/**
	 * Receives the replies of the socket threads started by sendMessages and picks the toast by
	 * searching the reply text for a marker.
	 */
	Handler sodHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int tWhat = msg.what;
			String tString = (String) msg.obj;
			switch (tWhat) {
			case -10418:
				// The ADD_OK_ check runs before INSERT_OK_, so a reply holding both gets the order
				// toast; a reply with neither gets the server failure toast.
				if (tString.contains("ADD_OK_")) {
					ToastUtil.showToastAndCancel(
							mContext,
							mContext.getString(R.string.control_order_song_success));
				} else if (tString.contains("INSERT_OK_")) {
					ToastUtil.showToastAndCancel(
							mContext,
							mContext.getString(R.string.control_priority_song_success));
				} else {
					ToastUtil.showToastAndCancel(mContext,
							mContext.getString(R.string.get_server_failed));
				}

				break;
			}
		}
	};

	/**
	 * Receives the results of the detail loaders started in InitView and here, on the main thread
	 * where views may be touched.
	 */
	Handler qiniuHandle = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1002:
				// The loaded entity replaces the one from the intent, so later orders and blur
				// file names use its DBID and FILMID.
				_LocalMovieEntity = (LocalMovieEntity) msg.obj;
				setViewInfo();
				break;

			case 1003:
				// Starts a second loader that gets the current entity and this same handler as its
				// target.
				new Thread(new DetailLoadFromDoubanRunnable(MovieDetailActivity.this.mContext,
						_LocalMovieEntity, qiniuHandle)).start();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Reads the cached blurred image for the given film ID and shows it as the large backdrop; if
	 * the file cannot be decoded the backdrop is left as it is.
	 */
	private void updateView(String ID) {
		Bitmap bitmap = BitmapFactory.decodeFile(AppConfig.PERSIONAL_AVATAR_PATH + ID + tagBlur);
		if (bitmap != null) {
			Bitmap rotaBitmap = Bitmap.createScaledBitmap(bitmap,
					bitmap.getWidth(), bitmap.getHeight(), false);
			img_big_movie_detail.setImageBitmap(rotaBitmap);
		}
	}

	/**
	 * Main thread side of the blur worker (100) and of the 4G push callback (30006).
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				// Uses the FILMID current at delivery time, which matches the file the worker
				// wrote only while the entity has not been replaced in between.
				updateView(_LocalMovieEntity.getFILMID());
				break;
			case 30006:
				ToastUtil.showToastAndCancel(
						mContext,
						mContext.getString(R.string.control_order_song_success));
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_moviedetail);

		mContext = this;
		mView = this;

		// InitData must run first because InitView reads _LocalMovieEntity and _imgLoader straight
		// away.
		InitData();

		InitView();

		new ToControlHolder(mContext, this);

		// Saved state is restored after the views are built and written back in
		// onSaveInstanceState, so values kept by SaveInfoHolder survive the activity being
		// recreated.
		SaveInfoHolder.getSaveInfo(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		SaveInfoHolder.putSaveInfo(outState);
	}

	private void InitData() {

		// The intent must carry a "moviedetail" extra, since InitView dereferences this entity
		// without a null check.
		_LocalMovieEntity = (LocalMovieEntity) getIntent().getSerializableExtra(
				"moviedetail");

		_imgLoader = ImageLoaderHolder.create();
		socketOperateHolder = new SocketOperateHolder();

	}

	private void InitView() {
		img_movie_detail = (ImageView) mView.findViewById(R.id.img_movie_detail);

		tv_moviedetail_pianming = (TextView) mView.findViewById(R.id.tv_moviedetail_pianming);
		tv_moviedetail_leixing = (TextView) mView.findViewById(R.id.tv_moviedetail_leixing);
		tv_moviedetail_daoyan = (TextView) mView.findViewById(R.id.tv_moviedetail_daoyan);
		tv_moviedetail_tv_zhuyan = (TextView) mView.findViewById(R.id.tv_moviedetail_tv_zhuyan);
		tv_moviedetail_tv_yingpian_jianjie = (TextView) mView
				.findViewById(R.id.tv_moviedetail_tv_yingpian_jianjie);
		layout_moviedetail_title_back = (LinearLayout) mView
				.findViewById(R.id.layout_moviedetail_title_back);
		tv_to_play = (TextView) mView.findViewById(R.id.tv_to_play);
		tv_to_play.setOnClickListener(new myclick());
		tv_to_first = (TextView) mView.findViewById(R.id.tv_to_first);
		tv_to_first.setOnClickListener(new myclick());
		img_big_movie_detail = (ImageView) mView.findViewById(R.id.img_big_movie_detail);
		tv_movie_name = (TextView) mView.findViewById(R.id.tv_movie_name);
		layout_moviedetail_pianming_background = (LinearLayout) mView
				.findViewById(R.id.layout_moviedetail_pianming_background);
		// Drawable alpha runs from 0 to 255, so 60 leaves the title strip about 24 percent opaque
		// over the backdrop.
		layout_moviedetail_pianming_background.getBackground().setAlpha(60);
		sv_movie_detail = (ScrollView) mView.findViewById(R.id.sv_movie_detail);
		// The listener returns false, so the scroll view still scrolls on its own.
		sv_movie_detail.setOnTouchListener(new MyTouchListener());

		// Starts the detail load now; its result arrives later through qiniuHandle and only then
		// are the text views filled.
		new Thread(new LoadJsonFormQiniuRunnable(MovieDetailActivity.this.mContext, _LocalMovieEntity, qiniuHandle)).start();
		String url = "http://images.movie-covers.example/"
				+ _LocalMovieEntity.getDBID() + ".jpg";
		// The poster URL is built from DBID, while the blurred cache file is keyed by FILMID.
		_imgLoader.displayImageForMovieDetailItem(url, myImageLoadingListener);

		layout_moviedetail_title_back.setOnClickListener(new myclick());
		layout_music_yidian = (RelativeLayout) mView
				.findViewById(R.id.layout_music_yidian);
		layout_music_yidian.setOnClickListener(new myclick());
	}

	private void setViewInfo() {
		// With the pinyin preference set, both title views show the first-letter spelling of the
		// film name instead of the name itself.
		if (AboutPreferences.getBooleanPreference("language_is_pinyin")) {
			String pinyin = Pinyin4jUtil.converterToFirstSpell(_LocalMovieEntity
					.getFILM());
			tv_movie_name.setText(pinyin);
			tv_moviedetail_pianming.setText(pinyin);
		} else {
			tv_movie_name.setText(_LocalMovieEntity.getFILM());
			tv_moviedetail_pianming.setText(_LocalMovieEntity.getFILM());
		}
		if (_LocalMovieEntity.getSummary() != null) {
			tv_moviedetail_tv_yingpian_jianjie.setText("\t\t"
					+ _LocalMovieEntity.getSummary());
		}

		// Genres are joined with a trailing space after each one, so ["Drama", "War"] shows as
		// "Drama War ".
		if (_LocalMovieEntity.getGenres() != null) {
			String genre = "";
			for (int i = 0; i < _LocalMovieEntity.getGenres().length; i++) {
				genre = genre + _LocalMovieEntity.getGenres()[i] + " ";
			}
			tv_moviedetail_leixing.setText(genre);
		}

		if (_LocalMovieEntity.getDirectorStr() != null) {
			String daoyanName = "";
			try {
				JSONArray jArray = new JSONArray(
						_LocalMovieEntity.getDirectorStr());
				// Only the first director's name is shown; an empty array or malformed JSON throws
				// JSONException and leaves the text empty.
				daoyanName = jArray.getJSONObject(0).getString("name") + " ";
			} catch (JSONException e) {
				e.printStackTrace();
			}
			tv_moviedetail_daoyan.setText(daoyanName);
		}

		if (_LocalMovieEntity.getCastsStr() != null) {
			String zhuyanName = "";
			try {
				JSONArray jArray = new JSONArray(
						_LocalMovieEntity.getCastsStr());
				// Same rule as directors: only the first cast member is shown, and a parse failure
				// shows an empty string.
				zhuyanName = jArray.getJSONObject(0).getString("name") + " ";
			} catch (JSONException e) {
				e.printStackTrace();
			}
			tv_moviedetail_tv_zhuyan.setText(zhuyanName);
		}

	}

	/**
	 * 大图的图片加载器
	 */
	private ImageLoadingListener myImageLoadingListener = new ImageLoadingListener() {
		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
		}

		// Shows the sharp poster in the small view and hands the same bitmap on for the blurred
		// backdrop.
		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			img_movie_detail.setImageBitmap(loadedImage);
			judgeMakeBlurImageOrDisplay(loadedImage);
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	};

	/**
	 * 判断是否已经制作了模糊图片，没有则制作，有则显示
	 * 
	 */
	private void judgeMakeBlurImageOrDisplay(final Bitmap bmp) {
		// Runs on a worker thread because blurring and writing the file are too slow for the main
		// thread; views are updated only by posting 100 to mHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String imgPath = AppConfig.PERSIONAL_AVATAR_PATH
						+ _LocalMovieEntity.getFILMID() + tagBlur;
				File file = new File(imgPath);

				// An existing file is reused, so each film is blurred at most once per cache
				// directory.
				if (file.exists()) {
					Logger.d("blurredImage is exist");
					mHandler.sendEmptyMessage(100);
				} else {
					// With no bitmap and no cached file nothing is posted and the backdrop stays
					// empty.
					if (bmp != null) {
						Bitmap rotaBitmap = ImageUtil.fastblur(mContext,
								bmp, 7);
						File file1 = new File(AppConfig.PERSIONAL_AVATAR_PATH
								+ _LocalMovieEntity.getFILMID() + tagBlur);
						// The directory is created before storing, as the first blurred image
						// would otherwise have nowhere to go.
						FileUtil.MakeDir(AppConfig.PERSIONAL_AVATAR_PATH);
						FileUtil.storeImage(rotaBitmap, file1);
						mHandler.sendEmptyMessage(100);
					}
				}
			}
		}).start();
	}

	/**
	 * Orders the movie for normal play. Nothing happens when the entity is null or when the local
	 * database has no row for its DBID.
	 */
	private void palyingMovie() {
		LocalMovieEntity localfilm = null;
		if (_LocalMovieEntity != null) {
			_LocalMovieDao = new LocalMovieDao(mContext);
			localfilm = _LocalMovieDao.GetLocalMovieListByID(_LocalMovieEntity
					.getDBID()); // 获取本地最新电影信息
		}
		if (localfilm != null) {
			// In 4G mode the order goes out as an HTTP push with action "ADD", and success shows
			// the order toast through mHandler; otherwise it goes over the socket.
			if (AppConfig.IS_GETUI_4G_MODE) {
				PushJsonUtil.postOrderJson("http://push.order-service.example/TP/Frontend//Weixin/Push",
						"ADD", localfilm.getFILMID(),
						new OnPushListener() {

							@Override
							public void SendOk() {
								Message msg = new Message();
								msg.what = 30006;
								mHandler.sendMessage(msg);
							}
						});
			} else {
				SendAddMessageToOrederMovie(localfilm);
			}
		}
	}

	/**
	 * Same flow as palyingMovie but with action "INSERT" for priority play; in 4G mode success
	 * still shows the order toast, not the priority toast.
	 */
	private void FirstMovie() {
		LocalMovieEntity localfilm = null;
		if (_LocalMovieEntity != null) {
			_LocalMovieDao = new LocalMovieDao(mContext);
			localfilm = _LocalMovieDao.GetLocalMovieListByID(_LocalMovieEntity
					.getDBID()); // 获取本地最新电影信息
		}

		if (localfilm != null) {
			if (AppConfig.IS_GETUI_4G_MODE) {
				PushJsonUtil.postOrderJson("http://push.order-service.example/TP/Frontend//Weixin/Push",
						"INSERT", localfilm.getFILMID(), new OnPushListener() {

							@Override
							public void SendOk() {
								Message msg = new Message();
								msg.what = 30006;
								mHandler.sendMessage(msg);
							}
						});
			} else {
				SendInsertMessageToOrederMovie(localfilm);
			}
		}

	}

	/**
	 * 插播电影
	 */
	private void SendInsertMessageToOrederMovie(LocalMovieEntity localfilm) {
		sendMessages(10418,
				socketOperateHolder.getPalyInssertMovieMsg(localfilm));
	}

	/**
	 * 点播电影
	 */
	private void SendAddMessageToOrederMovie(LocalMovieEntity localfilm) {
		sendMessages(10418,
				socketOperateHolder.getPalyMovieMsg(localfilm));
	}

	/**
	 * Each call starts a fresh socket thread and overwrites mSocketClient, so the field only
	 * points to the latest request; replies go to sodHandler.
	 */
	public void sendMessages(int what, String args) {
		mSocketClient = new UniversalSocketThread(sodHandler, what, args, "", true, false);
		mSocketClient.start();
	}

	/**
	 * Handles the back button, the music shortcut and the two order buttons of this screen.
	 */
	class myclick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_music_yidian:
				new YidianMusicHodler(mContext);
				break;
			case R.id.layout_moviedetail_title_back:
				finish();
				break;
			case R.id.tv_to_first:
				// A quick second tap is dropped before any visual or order step runs.
				if (ToolUtil.isFastDoubleClick()) {
					break;
				}
				// The button is highlighted in white and runnable restores both buttons to their
				// orange idle look 200 ms later.
				tv_to_first.setBackgroundResource(R.drawable.movie_detail_first_textvie_background);
				tv_to_first.setTextColor(Color.parseColor("#FFFFFF"));
				msHandle.postDelayed(runnable, 200);
				if (AppConfig.IS_BIND) {
					// LOCALPATH "0" opens the cloud download dialog instead of ordering. The
					// dialog calls back through MovieDownloadListener.
					if ("0".equals(_LocalMovieEntity.getLOCALPATH())) {
						new DialogCloudDownloadHolder(mContext,
								4, 0)
								.setDownloadMovieListener(new MovieDownloadListener());
					} else {
						FirstMovie();
					}
				} else {
					// Unbound devices get the bind dialog and break here, so only bound ones reach
					// the next case.
					new BindHodler(mContext).showDialog();
					break;
				}
				// 已绑定时继续执行点播按钮的处理
			case R.id.tv_to_play:
				if (ToolUtil.isFastDoubleClick()) {
					break;
				}
				tv_to_play.setBackgroundResource(R.drawable.movie_detail_first_textvie_background);
				tv_to_play.setTextColor(Color.parseColor("#FFFFFF"));
				msHandle.postDelayed(runnable, 200);
				// Order requires a bound device; with LOCALPATH "0" the download dialog is shown
				// instead, and its play callback comes back to palyingMovie.
				if (AppConfig.IS_BIND) {
					if ("0".equals(_LocalMovieEntity.getLOCALPATH())) {
						new DialogCloudDownloadHolder(mContext,
								3, 0)
								.setDownloadMovieListener(new MovieDownloadListener());
					} else {
						palyingMovie();
					}
				} else {
					new BindHodler(mContext).showDialog();
				}

				break;

			default:
				break;
			}

		}

	}

	/**
	 * Has no message handling of its own; it only serves to post the delayed button reset.
	 */
	Handler msHandle = new Handler() {
	};

	/**
	 * Resets both order buttons together, no matter which one was tapped.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			tv_to_first.setBackgroundResource(R.drawable.movie_detail_play_textvie_background);
			tv_to_play.setBackgroundResource(R.drawable.movie_detail_play_textvie_background);
			tv_to_first.setTextColor(Color.parseColor("#eb6100"));
			tv_to_play.setTextColor(Color.parseColor("#eb6100"));
		}
	};

	private class MyTouchListener implements View.OnTouchListener {
		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return false;
		}
	}

	/**
	 * Page tracking starts here and ends in onPause under the same mPageName, so the two calls
	 * must stay paired.
	 */
	@Override
	public void onResume() {
		super.onResume();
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
	 * 处理下载电影的自定义回调
	 */
	private class MovieDownloadListener implements DialogCloudDownloadHolder.DownloadMovieListener {

		/**
		 * Called by the download dialog when the user picks normal play; onMovieFirst below does
		 * the same for priority play, and the two music callbacks do nothing here.
		 */
		@Override
		public void onMoviePlay() {
			palyingMovie();
		}

		@Override
		public void onMovieFirst() {
			FirstMovie();
		}

		@Override
		public void onMusicChoiceOk(int position) {

		}

		@Override
		public void onMusicFirstOk(int position) {

		}

	}

}
