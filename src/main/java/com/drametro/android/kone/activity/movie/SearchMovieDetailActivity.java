/*
 * Shows the details of one movie passed in the intent under "moviedetail" and lets the user queue
 * it normally or at the front. A background loader reports back through qiniuHandle, which swaps
 * in a fuller entity and refreshes the text fields. The poster is loaded by the image loader. On
 * completion a blurred copy is cached as a file keyed by FILMID plus tagBlur, and a message to
 * mHandler decodes it into the large background view. Queue requests go out as an HTTP push when
 * AppConfig.IS_GETUI_4G_MODE is set, or otherwise as a socket message whose reply lands in
 * sodHandler. Background threads reach views only by posting to these main-thread handlers.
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
import com.drametro.android.kone.model.viewing.YCMovie;
import com.drametro.android.kone.socket.UniversalSocketThread;
import com.drametro.android.kone.util.FileUtil;
import com.drametro.android.kone.util.ImageUtil;
import com.drametro.android.kone.util.Pinyin4jUtil;
import com.drametro.android.kone.util.ToastUtil;
import com.drametro.android.kone.util.ToolUtil;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;

@SuppressLint("ShowToast")
public class SearchMovieDetailActivity extends Activity {

    private static final int requestCodeBindRoom = 1;

    /**
     * Page name passed to the analytics page start and end calls; the same value must be used in
     * onResume and onPause so the two calls pair up.
     */
    private final String mPageName = "SearchMovieDetailActivity";

    private LinearLayout layout_moviedetail_title_back;

    private Context mContext;
    /**
     * Set to this in onCreate before InitView, which uses it for every findViewById lookup.
     */
    private Activity mView;

    // Local mouvie
    private ImageView img_movie_detail;
    private TextView tv_moviedetail_pianming;
    private TextView tv_moviedetail_leixing;
    private TextView tv_moviedetail_daoyan;
    private TextView tv_moviedetail_tv_zhuyan;
    private TextView tv_moviedetail_tv_yingpian_jianjie;
    private TextView tv_movie_name;

    private ScrollView sv_movie_detail;
    private TextView tv_to_first;
    private TextView tv_to_play;
    
    private ImageView img_big_movie_detail;
    private LinearLayout layout_moviedetail_pianming_background;
    /**
     * Suffix appended to FILMID to name the blurred image file; judgeMakeBlurImageOrDisplay writes
     * that name and updateView reads it, so both must build it the same way.
     */
    private String tagBlur = "_moviedetail";

    private LocalMovieDao _LocalMovieDao;
    /**
     * Starts as the intent extra and is replaced by the entity delivered in a 1002 message; later
     * clicks and file names read whichever object is current.
     */
    private LocalMovieEntity _LocalMovieEntity;
    private ImageLoaderHolder _imgLoader;
    private YCMovie mYCMovie;
    private RelativeLayout layout_music_yidian;
	private SocketOperateHolder socketOperateHolder;
	/**
	 * Replaced by a new thread on every send, so it only ever refers to the most recent request.
	 */
	private UniversalSocketThread mSocketClient;
	
    /**
     * Main-thread handler for background results: 100 means the blurred file is ready to show,
     * 30006 means a push request was acknowledged.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 100:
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
        };
    };
    
    private void updateView(String filmId) {
		                // decodeFile gives null when the file is missing or cannot be decoded, and
		                // in that case the background view keeps whatever it showed before.
		                Bitmap bitmap = BitmapFactory.decodeFile(
								AppConfig.PERSIONAL_AVATAR_PATH
										+ filmId
										+ tagBlur);
						if (bitmap != null) {
							Bitmap returnbitmap = Bitmap.createScaledBitmap(bitmap,
				            		bitmap.getWidth(),bitmap.getHeight(), false);
							img_big_movie_detail.setImageBitmap(returnbitmap);
						}
    }
    
	/**
	 * 1002 carries a loaded entity that replaces the current one and refreshes the text. 1003
	 * starts a second loader with the current entity and this same handler, so anything that
	 * loader posts is handled here too.
	 */
	Handler qiniuHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1002:
				_LocalMovieEntity = (LocalMovieEntity) msg.obj;
				setViewInfo();
				break;
			case 1003:
				new Thread(new DetailLoadFromDoubanRunnable(
						mContext, _LocalMovieEntity,
						qiniuHandle)).start();
				break;
			}
		}

	};
	
	  /**
	   * Only the completion callback does work: it shows the poster and then hands the same bitmap
	   * to the blur step.
	   */
	  private ImageLoadingListener myImageLoadingListener = new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				img_movie_detail.setImageBitmap(loadedImage);
				judgeMakeBlurImageOrDisplay(loadedImage);
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}
		};
	    /**
	     * Used only to delay the button-style reset runnable.
	     */
	    Handler msHandle = new Handler(){
	    	
	    };
		

	    /**
	     * Restores the normal background and orange text on both buttons, whichever one was
	     * pressed, ending the pressed look set in the click handler.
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
	    
	    
	    /**
	     * Handles socket replies and expects msg.obj to be a non-null String; a null obj with what
	     * -10418 would fail at contains.
	     */
	    Handler sodHandler = new Handler(){
	    	@Override
	    	public void handleMessage(Message msg) {
	    		int type = msg.what;
	    		String remsg = (String)msg.obj;
	    		switch (type) {
				case -10418:
					// ADD_OK_ is tested before INSERT_OK_. Any reply that contains neither shows
					// the server-failed toast.
					if(remsg.contains("ADD_OK_")){
						ToastUtil.showToastAndCancel(
								mContext,
								mContext.getString(R.string.control_order_song_success));
					}else if(remsg.contains("INSERT_OK_")){
						ToastUtil.showToastAndCancel(
								mContext,
								mContext.getString(R.string.control_priority_song_success));
					}else{
						ToastUtil.showToastAndCancel(
								mContext,
								mContext.getString(R.string.get_server_failed));
					}
					
					break;
				}
	    		
	    	};
	    	
	    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moviedetail);
        mView = this;
        // InitData must run first, because InitView reads mContext and _LocalMovieEntity.
        InitData();
        InitView();
		new ToControlHolder(mContext,this);
		SaveInfoHolder.getSaveInfo(savedInstanceState);
    }
    @Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Passes the outgoing bundle to SaveInfoHolder so onCreate can read it back through
		// getSaveInfo after the activity is recreated.
		SaveInfoHolder.putSaveInfo(outState);
	}

    private void InitData() {
    	socketOperateHolder=new SocketOperateHolder();
        mContext = this;
        // The extra is required: InitView dereferences it without a null check, so a missing extra
        // fails with a NullPointerException during onCreate.
        _LocalMovieEntity = (LocalMovieEntity) getIntent()
                .getSerializableExtra("moviedetail");
        /** 图像加载框架实例化 */
        _imgLoader = ImageLoaderHolder.create();
    }

    private void InitView() {

        img_movie_detail = (ImageView) mView
                .findViewById(R.id.img_movie_detail);
        tv_moviedetail_pianming = (TextView) mView
                .findViewById(R.id.tv_moviedetail_pianming);
        tv_moviedetail_leixing = (TextView) mView
                .findViewById(R.id.tv_moviedetail_leixing);
        tv_moviedetail_daoyan = (TextView) mView
                .findViewById(R.id.tv_moviedetail_daoyan);
        tv_moviedetail_tv_zhuyan = (TextView) mView
                .findViewById(R.id.tv_moviedetail_tv_zhuyan);
        tv_moviedetail_tv_yingpian_jianjie = (TextView) mView
                .findViewById(R.id.tv_moviedetail_tv_yingpian_jianjie);
        layout_moviedetail_title_back = (LinearLayout) mView
                .findViewById(R.id.layout_moviedetail_title_back);
        tv_movie_name = (TextView) mView.findViewById(R.id.tv_movie_name);
        sv_movie_detail = (ScrollView) mView
                .findViewById(R.id.sv_movie_detail);
        tv_to_play = (TextView) mView.findViewById(R.id.tv_to_play);
        tv_to_play.setOnClickListener(new myclick());
        tv_to_first = (TextView) mView.findViewById(R.id.tv_to_first);
        tv_to_first.setOnClickListener(new myclick());
        img_big_movie_detail = (ImageView) mView.findViewById(R.id.img_big_movie_detail);
        layout_moviedetail_pianming_background = (LinearLayout) mView.findViewById(R.id.layout_moviedetail_pianming_background);
		// Alpha runs from 0 to 255, so 60 gives roughly 24 percent opacity.
		layout_moviedetail_pianming_background.getBackground().setAlpha(60);// 背景半透明
        sv_movie_detail.setOnTouchListener(new MyTouchListener());
        
        layout_moviedetail_title_back.setOnClickListener(new myclick());
        //片名可以显示为首字母
  		if(!AboutPreferences.getBooleanPreference("language_is_pinyin")){
  			tv_movie_name.setText(_LocalMovieEntity.getFILM());
			tv_moviedetail_pianming.setText(_LocalMovieEntity.getFILM());
  		}else{
  			String tempstring = Pinyin4jUtil.converterToFirstSpell(_LocalMovieEntity.getFILM());
  			tv_movie_name.setText(tempstring);
			tv_moviedetail_pianming.setText(tempstring);
  		}
        // Started only after all views are bound, because its 1002 result calls setViewInfo, which
        // writes to them.
        new Thread(new LoadJsonFormQiniuRunnable(mContext, _LocalMovieEntity,
                qiniuHandle)).start();
        
        // The poster address ends with the entity's DBID followed by ".jpg", so for example DBID
        // 1234 requests 1234.jpg.
        String movieimageURL = "http://movie-images.example/"
                + _LocalMovieEntity.getDBID() + ".jpg";
        _imgLoader.displayImageForMovieDetailItem(movieimageURL, myImageLoadingListener);
        layout_music_yidian = (RelativeLayout) mView.findViewById(R.id.layout_music_yidian);
		layout_music_yidian.setOnClickListener(new myclick());
    }

    /**
     * Each field is written only when its source value is non-null; otherwise it keeps its layout
     * text.
     */
    private void setViewInfo() {
        if (_LocalMovieEntity.getSummary() != null) {
    	    // The two leading tabs indent the first line of the summary.
    	    tv_moviedetail_tv_yingpian_jianjie.setText("\t\t"
                    + _LocalMovieEntity.getSummary());
        }
        if (_LocalMovieEntity.getGenres() != null) {
            String temp_result = "";
            // Genres are joined with a trailing space, so ["Drama","Crime"] becomes "Drama Crime
            // ".
            for (int i = 0; i < _LocalMovieEntity.getGenres().length; i++) {
                temp_result = temp_result + _LocalMovieEntity.getGenres()[i]
                        + " ";
            }
            tv_moviedetail_leixing.setText(temp_result);
        }
        if (_LocalMovieEntity.getDirectorStr() != null) {
            JSONArray mJSONArray;
            String temp_result = "";
            try {
                // Only the first director's name is shown. Malformed JSON or an empty array throws
                // JSONException, and the field is then set to an empty string.
                mJSONArray = new JSONArray(_LocalMovieEntity.getDirectorStr());
                temp_result = mJSONArray.getJSONObject(0).getString("name")
                        + " ";
            } catch (JSONException e) {
                e.printStackTrace();
            }
            tv_moviedetail_daoyan.setText(temp_result);
        }

        if (_LocalMovieEntity.getCastsStr() != null) {
            JSONArray mJSONArray;
            String temp_result = "";
            try {
                // Same rule as for directors: only the first cast member's name is shown, and a
                // parse failure leaves the field empty.
                mJSONArray = new JSONArray(_LocalMovieEntity.getCastsStr());
                temp_result = mJSONArray.getJSONObject(0).getString("name")
                        + " ";
            } catch (JSONException e) {
                e.printStackTrace();
            }
            tv_moviedetail_tv_zhuyan.setText(temp_result);
        }

    }
     
    
    
    /**
     * Runs on a worker thread so decoding, blurring and file writes stay off the main thread. The
     * blur is computed only when no cached file exists for this FILMID yet.
     */
    private void judgeMakeBlurImageOrDisplay(final Bitmap image) {
    	 new Thread(new Runnable() {
   			 public void run() {
   				File blurriedImage = new File(AppConfig.PERSIONAL_AVATAR_PATH
   						+ _LocalMovieEntity.getFILMID() + tagBlur);
   				if (!blurriedImage.exists()) {
   					// A null bitmap skips both the blur and the message, so the large background
   					// stays unset.
   					if (image != null) {
   						Bitmap returnBitmap = ImageUtil.fastblur(mContext, image, 7);
   						File filetemp = new File(AppConfig.PERSIONAL_AVATAR_PATH
   								+ _LocalMovieEntity.getFILMID() + tagBlur);
   						// The directory is created before storeImage, so a fresh install does not
   						// fail to write the file.
   						FileUtil.MakeDir(AppConfig.PERSIONAL_AVATAR_PATH);
                        FileUtil.storeImage(returnBitmap,filetemp);
   						// Sent only after the file is stored, so updateView decodes a complete
   						// file.
   						mHandler.sendEmptyMessage(100);
   					}
   				}else {
   					Logger.d("blurredImage is exist");
   					mHandler.sendEmptyMessage(100);
   				}
   			}}).start();
	}
    
    /**
     * Queues the movie normally. Only a movie found in the local database by DBID is sent; if no
     * record exists, nothing happens and no toast is shown.
     */
    private void palyingMovie() {
		LocalMovieEntity _movie = null;
		if(_LocalMovieEntity != null){
        	_LocalMovieDao = new LocalMovieDao(mContext);
        	_movie = _LocalMovieDao.GetLocalMovieListByID(_LocalMovieEntity.getDBID());
		}
        if (_movie != null) {
			if (AppConfig.IS_GETUI_4G_MODE) {
				// Push path with action "ADD". Success is posted to mHandler rather than shown
				// directly, so the toast goes through the main-thread handler.
				PushJsonUtil.postOrderJson(
						"http://push-service.example/TP/Frontend//Weixin/Push",
						"ADD",
						_movie.getFILMID(),
						new OnPushListener() {

							@Override
							public void SendOk() {
								// 当发送成功后 收到服务端反馈
								Message mssage= new  Message();
								mssage.what = 30006;
								mHandler.sendMessage(mssage);
							}

						});
			} else {
				// Socket path; its reply is shown by sodHandler.
				SendAddMessageToOrederMovie(_movie);
			}
        }
    }
    
    /**
     * Same lookup and routing as palyingMovie but with action "INSERT". Its push success also
     * sends 30006, which shows the order-success toast, not the priority one.
     */
    private void FirstMovie() {
		LocalMovieEntity _movie = null;
		if(_LocalMovieEntity != null){
			_LocalMovieDao = new LocalMovieDao(mContext);
	        _movie = _LocalMovieDao.GetLocalMovieListByID(_LocalMovieEntity.getDBID());
		}
        if (_movie != null) {
	        if (AppConfig.IS_GETUI_4G_MODE) {
				PushJsonUtil.postOrderJson(
						"http://push-service.example/TP/Frontend//Weixin/Push",
						"INSERT",
						_movie.getFILMID(),
						new OnPushListener() {

							@Override
							public void SendOk() {
								// 当发送成功后 收到服务端反馈
								Message mssage= new  Message();
								mssage.what = 30006;
								mHandler.sendMessage(mssage);
							}

						});
			} else {
				SendInsertMessageToOrederMovie(_movie);
			}
        }
    }

    
    /**
     * The insert and add senders differ only in which holder method builds the message; both send
     * with what 10418.
     */
    private void SendInsertMessageToOrederMovie(LocalMovieEntity _movie){
    	String mStrUrlString=socketOperateHolder.getPalyInssertMovieMsg(_movie);
		sendMessages(10418,mStrUrlString);
	}
    private void SendAddMessageToOrederMovie(LocalMovieEntity _movie){
		String mStrUrlString=socketOperateHolder.getPalyMovieMsg(_movie);
		sendMessages(10418,mStrUrlString);
	}
	
	/**
	 * Each send starts a new socket thread that reports back to sodHandler.
	 */
	private void sendMessages(int what, String msg) {
		mSocketClient = new UniversalSocketThread(sodHandler, what, msg,
				"", true, false);
		mSocketClient.start();
	}

    /**
     * One listener class serves the back, play, first and music views, and dispatches on the
     * clicked view's id.
     */
    class myclick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
    	switch (v.getId()) {
		case R.id.layout_music_yidian:
			new YidianMusicHodler(mContext);

			break;
		case R.id.tv_to_first:
			if(ToolUtil.isFastDoubleClick()){//快速点击不做任何操作
                return;
            }
			// The pressed style is applied before the bind check, so the button flashes even when
			// the dialog then opens; the runnable resets it 200 ms later.
			tv_to_first.setBackgroundResource(R.drawable.movie_detail_first_textvie_background);
			tv_to_first.setTextColor(Color.parseColor("#FFFFFF"));
			msHandle.postDelayed(runnable, 200);
			// If the device is not bound, the bind dialog is shown and nothing is queued.
			if(!AppConfig.IS_BIND){
				BindHodler bindHodler=new BindHodler(mContext);
				bindHodler.showDialog();
				return;
			}
			// LOCALPATH "0" routes through the cloud download dialog, whose callbacks come back
			// via MovieDownloadListener.
			if("0".equals(_LocalMovieEntity.getLOCALPATH())){
				new DialogCloudDownloadHolder(mContext, 4,0).setDownloadMovieListener(new MovieDownloadListener());
			}else{
				FirstMovie();
			}
			break;	
		case R.id.tv_to_play:
			if(ToolUtil.isFastDoubleClick()){//快速点击不做任何操作
                return;
            }
			tv_to_play.setBackgroundResource(R.drawable.movie_detail_first_textvie_background);
			tv_to_play.setTextColor(Color.parseColor("#FFFFFF"));
			msHandle.postDelayed(runnable, 200);
			if(!AppConfig.IS_BIND){
				BindHodler bindHodler=new BindHodler(mContext);
				bindHodler.showDialog();
				return;
			}
			// The dialog gets 3 here and 4 for the first button. MovieDownloadListener then maps
			// its callbacks back to palyingMovie or FirstMovie.
			if("0".equals(_LocalMovieEntity.getLOCALPATH())){
				new DialogCloudDownloadHolder(mContext, 3,0).setDownloadMovieListener(new MovieDownloadListener());
			}else{
				palyingMovie();
			}
			break;
			
		case R.id.layout_moviedetail_title_back:
			finish();
			break;

		default:
			break;
		}
    	}
    }
    
    
    /**
     * Only the two movie callbacks act; the music callbacks do nothing on this screen.
     */
    private class MovieDownloadListener implements DialogCloudDownloadHolder.DownloadMovieListener {
        @Override
        public void onMoviePlay() {
            palyingMovie();
        }

        @Override
        public void onMovieFirst() {
            FirstMovie();
        }

        @Override
        public void onMusicChoiceOk(int musicSize) {

        }

        @Override
        public void onMusicFirstOk(int musicSize) {
        }

    }
    
    /**
     * Returns false, so the scroll view still handles every touch itself.
     */
    private class MyTouchListener implements View.OnTouchListener {

		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
			return false;
		}

	}

    /**
     * Page start and resume are paired with page end and pause in onPause, using the same page
     * name.
     */
    @Override
	public void onResume() {
		super.onResume();
		// umeng
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(mContext);
	}

	@Override
	public void onPause() {
		super.onPause();
		// umeng
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(mContext);
	}
}
