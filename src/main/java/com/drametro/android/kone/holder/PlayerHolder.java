/*
 * Plays one audio stream from a URL through a single MediaPlayer and reports progress to a
 * playerListener. StartPlayer starts a PlayMovie thread that resets the player and calls
 * prepareAsync while holding the holder's lock. When the stream is ready, PreparedOk starts it,
 * seeks to the requested second and begins a one-second progress loop on the static Main_handler.
 * onDestroy takes the same lock to release the player and set it to null. The listener must be set
 * before playback, since progress and pause updates call it without a null check.
 */
package com.drametro.android.kone.holder;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/***
 * 控制播放器播放
 *
 *
 */
public class PlayerHolder {

	/**
	 * Set to null by onDestroy; PlayMovie and PreparedOk check for that before using it.
	 */
	private MediaPlayer _MediaPlayer; // 播放器
	/**
	 * Holds the pending progress tick so that it can be cancelled by removeCallbacks.
	 */
	private Runnable notification;

	private playerListener mplayerListener;// 自定义接口，用于更新界面
    /**
     * A position in milliseconds, worked out by setProgressSeekTo.
     */
    private int pausePosition;
    
    private int postSize = 0;
    /**
     * Kept so that a seek while paused can restart the same stream.
     */
    private String mPlayerUrl;
	
	public PlayerHolder() {
		_MediaPlayer = new MediaPlayer();
		
		_MediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		_MediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer arg0) {
			}
		});

		_MediaPlayer.setOnErrorListener(new myError());
		
	}

	/**
	 * Static, so it is shared by every instance and bound to the looper of the thread that first
	 * initializes the class.
	 */
	private static Handler Main_handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
		}
	};

	/**
	 * 更新正常播放状态的播放进度条
	 */
	public void updateNormalPlayProgress() {
		if (_MediaPlayer.isPlaying()) {
			// Progress is a fraction of the duration: at 30000 ms of 120000 ms it is 0.25.
			float progress = (_MediaPlayer.getCurrentPosition() / 1000f)
					/ (_MediaPlayer.getDuration() / 1000f);

			int currentTime=_MediaPlayer.getCurrentPosition();
			int totalTime=_MediaPlayer.getDuration();
			mplayerListener.updateProgress(progress,currentTime,totalTime);

			// The old tick is removed before a new one is posted, so at most one stays pending;
			// the loop ends once the player stops playing.
			Main_handler.removeCallbacks(notification);
			notification = new Runnable() {

				@Override
				public void run() {

					updateNormalPlayProgress();
				}
			};
			Main_handler.postDelayed(notification, 1000);
		}
	}

	private PlayMovie mPlayMovie;

	class PreparedOk implements MediaPlayer.OnPreparedListener {
		int mPostSize;

		/**
		 * post is in seconds.
		 */
		public PreparedOk(int post) {
			mPostSize = post;
		}

		public void onPrepared(MediaPlayer arg0) {
			if (_MediaPlayer != null) {
				_MediaPlayer.start();
				// Converts seconds to milliseconds; for example, 45 becomes 45000.
				_MediaPlayer.seekTo(mPostSize * 1000);
				updateNormalPlayProgress();
			}

		}

	}


	/**
	 * 启动播放器播放
	 */
	public void StartPlayer(int post,String pPlayerUrl) {
		mPlayerUrl = pPlayerUrl;
		// Every call starts a new thread, and the field keeps only the latest one, for onDestroy.
		mPlayMovie = new PlayMovie(post, pPlayerUrl);
		mPlayMovie.start();
	}

	public class PlayMovie extends Thread {

		int post = 0;
		String playerUrl = "";

		public PlayMovie(int post_i, String url) {
			post = post_i;
			playerUrl = url;
		}

		public void run() {
			try {
				// Locks on the holder, as onDestroy does, so that resetting and preparing cannot
				// interleave with release; a destroyed player ends the thread.
				synchronized (PlayerHolder.this) {
					if (_MediaPlayer == null) {
						return;
					}
					_MediaPlayer.reset();
					_MediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					_MediaPlayer.setDataSource(playerUrl);
					_MediaPlayer.setOnPreparedListener(new PreparedOk(post));
					// Returns at once; PreparedOk starts playback when the stream is ready.
					_MediaPlayer.prepareAsync();
				}
			} catch (Exception e) {
				// A bad URL or data-source failure is only logged.
				Log.e("hck", e.toString());
				Log.e("hck", "此视频加载出错，加载下一曲");
			}
			super.run();
		}
	}

	private class myError implements MediaPlayer.OnErrorListener {
		public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
			// Returning false makes MediaPlayer call its OnCompletionListener after the error.
			return false;
		}
	}

	/***
	 * 暂停与播放
	 */
	public void playerOrPause() {
		if (_MediaPlayer.isPlaying()) {
			_MediaPlayer.pause();
			mplayerListener.ispause();
		} else {
			_MediaPlayer.start();
			updateNormalPlayProgress();
			mplayerListener.isstart();
		}
	}

	/**
	 * 播放器前进或者后退
	 * @param percent
	 */
	public void setProgressSeekTo(int percent) {

		// percent is on a 0 to 100 scale: with a 200000 ms duration, 40 gives 80000 ms.
		pausePosition = _MediaPlayer.getDuration() * percent / 100;

		if (_MediaPlayer.isPlaying()) {
			// While playing, the player seeks in place and only the time is reported.
			_MediaPlayer.seekTo(pausePosition);

			int currentTime=_MediaPlayer.getCurrentPosition();
			int totalTime=_MediaPlayer.getDuration();
			mplayerListener.updateTime(currentTime,totalTime);
		} else {
			// StartPlayer expects seconds, pausePosition is in milliseconds
			StartPlayer(pausePosition / 1000,mPlayerUrl);
		}
	}
	
	public void onDestroy() {
		// The pending tick is cancelled first so that it cannot run against a released player.
		Main_handler.removeCallbacks(notification);
		synchronized (this) {
			_MediaPlayer.stop();
			_MediaPlayer.release();
			_MediaPlayer = null;
		}
		try {
			// Any exception here is swallowed, including the one thrown when no playback thread
			// was ever started.
			mPlayMovie.stop();
		} catch (Exception e) {
		}
	}



	/**
	 * 更新界面接口
	 */
	public interface playerListener {
		/**
		 * pProgress is a fraction from 0 to 1; both times are in milliseconds.
		 */
		public void updateProgress(float pProgress,int pCurrentTime,int pTotalTime);
		public void updateTime(int pCurrentTime,int pTotalTime);
		public void isstart();
		public void ispause();
	}

	public void setplayerListener(playerListener pnameplayer) {
		mplayerListener = pnameplayer;
	}

}
