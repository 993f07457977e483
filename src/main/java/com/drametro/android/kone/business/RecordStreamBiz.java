/*
 * Streams a recording over HTTP into a cache file and plays it while the download is still
 * running. startToStream waits for any earlier download thread to end and then starts a new thread
 * that runs downloadByUrl. Each chunk appended to downloadingMedia.dat posts work to the handler,
 * which starts a MediaPlayer once enough data is buffered. When playback comes within one second
 * of the buffered end, the handler copies the grown file to a new playingMedia snapshot and swaps
 * in a fresh player at the same position. At end of stream the file is copied into the records
 * directory and its database row is updated. The download thread and the handler share the flags,
 * counters and player fields.
 */
package com.drametro.android.kone.business;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.widget.SeekBar;
import android.widget.TextView;

import com.drametro.android.kone.R;
import com.drametro.android.kone.common.AppConfig;
import com.drametro.android.kone.common.Constant;
import com.drametro.android.kone.dao.kfriend.RecordMusicDao;
import com.drametro.android.kone.log.Logger;
import com.drametro.android.kone.model.kfriend.RecordEntity;
import com.drametro.android.kone.util.FileUtil;
import com.drametro.android.kone.util.ToastUtil;
import com.drametro.android.kone.util.ToolUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.apache.commons.io.FileUtils;

public class RecordStreamBiz {

	private Context context;
	private RecordEntity recordEntity;
	private File downloadingMediaFile;
	private File downloadedFile;
	private boolean isContinueDownload;
	private SeekBar sbProgress;
	private TextView tvTimeLeave;
	private TextView tvTimePassed;
	/**
	 * Created at class initialization with the no-argument constructor, so it binds to the looper
	 * of the thread that first loads this class, and every runnable posted below runs there, one
	 * at a time, in posting order.
	 */
	private static final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
	
	private MediaPlayer streamMediaPlayer;
	private MediaPlayer normalMediaPlayer;
	private String recordPath;
	/**
	 * Taken as kilobits per second to estimate the duration from the byte count, e.g. 1,920,000
	 * bytes * 8 / 128,000 = 120 seconds.
	 */
	private int recordBit = 128;
	/**
	 * Suffix of the current playingMedia snapshot file; it is reset to 0 whenever the stream
	 * player is dropped.
	 */
	private int counter;
	/**
	 * Counted in thousands of bytes, so 61,440 bytes read gives 61, which passes the start
	 * threshold below.
	 */
	private int totalReadInKB = 0;
	private Thread threadDownload;
	private volatile URLConnection downloadConnection;//正在下载的连接，换录音时断开
	private final static int INTIAL_KB_BUFFER = 60;
	private long recordLengthInKB;//本文件的总长度KB
	private long recordLengthInSeconds;//播放这个文件时间的总长度
	private RecordMusicDao recordMusicDao;//sqlite DAO
	
	public RecordStreamBiz(Context context,SeekBar sbProgress,TextView tvTimePassed,TextView tvTimeLeave){
		this.context = context;
		this.sbProgress = sbProgress;
		this.tvTimePassed = tvTimePassed;
		this.tvTimeLeave = tvTimeLeave;
		//在有一个正在下载并准备播放录音时不允许拖动SeekBar
		sbProgress.setClickable(false);
	}
	
	/**
	 * Clearing the flag makes the download loop exit after its next read returns. deleteCaches
	 * then removes the partial download and every playback snapshot, before the player itself is
	 * released.
	 */
	public void stopStreamMediaPlayer(){
		sbProgress.setProgress(0);
		sbProgress.setSecondaryProgress(0);
		isContinueDownload = false;
		deleteCaches();
		if(streamMediaPlayer!=null){
			streamMediaPlayer.release();
			counter=0;
			streamMediaPlayer=null;
		}
	}
	
	public void startToStream(RecordEntity recordEntity) throws IOException{
		this.recordEntity = recordEntity;
		sbProgress.setProgress(0);
		isContinueDownload = false;
		deleteCaches();
		// Clearing the flag ends the previous read loop after its current read returns, and cutting
		// its connection makes a read stalled on the network return at once (the cut download shows
		// no error); this polls every 100 ms until that thread exits, and blocks record changes until
		// the new playback starts in startMediaPlayer.
		URLConnection previous = downloadConnection;
		downloadConnection = null;
		if(previous instanceof HttpURLConnection){
			((HttpURLConnection) previous).disconnect();
		}
		while(threadDownload!=null&&threadDownload.isAlive()){
			Constant.canChangeRecord = false;
			if(streamMediaPlayer!=null&&streamMediaPlayer.isPlaying()){
				streamMediaPlayer.stop();
				counter=0;
				streamMediaPlayer=null;
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		threadDownload =  new Thread(){
			@Override
			public void run() {
				try {
					// Queued first, so any player from the previous record is stopped on the
					// handler thread before this download's chunk runnables run.
					handler.post(new Runnable(){
						@Override
						public void run(){
							if(streamMediaPlayer!=null&&streamMediaPlayer.isPlaying()){
								streamMediaPlayer.stop();
								counter=0;
								streamMediaPlayer=null;
							}
						}
					});
					Logger.d("Jeremy", Thread.currentThread().getName()+"运行下载:"+RecordStreamBiz.this.recordEntity.getAttach());
					
					downloadByUrl("http://media.example"+RecordStreamBiz.this.recordEntity.getAttach());
				} catch (IOException e) {
					e.printStackTrace();
					Constant.canChangeRecord = true;
					// startToStream nulls this field before cutting an old connection, so a
					// deliberately cut download shows no toast, while other failures do.
					// canChangeRecord is re-enabled in both cases.
					if(downloadConnection!=null){
						handler.post(new Runnable(){
							@Override
							public void run(){
								ToastUtil.showToastAndCancel(context, R.string.network_error);
							}
						});
					}
				}
			}
		};
		threadDownload.start();
	}
	
	
	
	public void downloadByUrl(String mediaUrl) throws IOException{
		// Published in the volatile field before connecting, so startToStream on another thread
		// can disconnect it even while connect or read is blocked.
		URLConnection cn = downloadConnection = new URL(mediaUrl).openConnection();
		cn.connect();
		// For a content length of 2,048,000 bytes this gives 2000 KB and 2,048,000 * 8 / 128,000 =
		// 128 seconds.
		recordLengthInKB = cn.getContentLength()/1024;
		recordLengthInSeconds = cn.getContentLength()*8/(recordBit*1000); 

		InputStream stream = cn.getInputStream();
		if(stream!=null){
			// The fixed file name means only one download is cached at a time, and the existing
			// file is removed first.
			downloadingMediaFile = new File(context.getCacheDir(),"downloadingMedia.dat");
			if(downloadingMediaFile.exists()){
				downloadingMediaFile.delete();
			}
			FileOutputStream out = new FileOutputStream(downloadingMediaFile);
			try{
			byte buf[] = new byte[8192];
			int totalBytesRead = 0;
			isContinueDownload = true;
			// The loop ends either when read reports end of stream or when another thread clears
			// the flag. Only end of stream calls finishRecordDownload.
			while(isContinueDownload){
				int numread = stream.read(buf);
				if(numread<=0){
					out.flush();
					finishRecordDownload();
					break;
				}
				//--downloadingMedia.dat is growing--
				//downloadingMedia.dat 用 out 写入
				out.write(buf, 0, numread);
				totalBytesRead += numread;
				totalReadInKB =totalBytesRead/1000;
				//测试downloadingMedia.dat读取量，准备播放
				testToPlayBuffered();
				updateDownloadProgress();
			}
			}finally{
			if(stream!=null){
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(out!=null){
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			}
		}else{
			Logger.d("Jeremy", "为mediaUrl创建输入流失败:"+mediaUrl);
		}
	}
	
	/**
	 * Reads totalReadInKB only when the runnable runs, so several queued checks may see the same
	 * later value. The player's null check guards against a second start.
	 */
	private void testToPlayBuffered(){
		Runnable updater = new Runnable(){
			@Override
			public void run(){//在主线程运行
				//如果还未播放 并且下载大于60KB 就使streamMediaPlayer startMediaPlayer()
				//如果已经播放且剩余播放时间不足1秒 将临时文件downloadingMedia.dat转化成playingMedia.dat，并且seek到当前位置
				if(streamMediaPlayer ==null){
					if (totalReadInKB>=INTIAL_KB_BUFFER){
						try{
							startMediaPlayer();
						}catch (Exception e){
							e.printStackTrace();
						}
					}
				}else if(streamMediaPlayer.getDuration() - streamMediaPlayer.getCurrentPosition()<=1000){
					transferBufferToMediaPlayer();
				}
			}
		};
		handler.post(updater);
	}

	/**
	 * Plays a copy of the partial download rather than the file being written, so the player sees
	 * a fixed length while the download thread keeps appending.
	 */
	private void startMediaPlayer(){
		try{
			File bufferedFile = new File(context.getCacheDir(),"playingMedia"+(counter)+".dat");
			moveFile(downloadingMediaFile,bufferedFile);
			Logger.d("Jeremy", "Buffered File path: " + bufferedFile.getAbsolutePath());
			Logger.d("Jeremy", "Buffered File length: " + bufferedFile.length());
			streamMediaPlayer = createStreamMediaPlayer(bufferedFile);
			streamMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			streamMediaPlayer.start();
			// Begins the once-per-second progress refresh, which keeps re-posting itself from
			// updateStreamPlayProgress.
			updateStreamPlayProgress();
			Constant.canChangeRecord = true;
		}catch (IOException e){
			e.printStackTrace();
		}
	}
	
	
	private void updateDownloadProgress(){
		Runnable downloadUpdater = new Runnable(){
			
			@Override
			public void run(){
				// For example, 500 KB read of a 2000 KB record gives 0.25 and a secondary progress
				// of 25.
				float loadProgress = (float)totalReadInKB/(float)recordLengthInKB;
				sbProgress.setSecondaryProgress((int)(100f*loadProgress));
			}
		};	
		if(isContinueDownload){
			handler.post(downloadUpdater);
		}
	}
	
	/**
	 * Reschedules itself every 1000 ms while the player is playing and the download flag is set.
	 * For example, 30,000 ms into a 120 s record gives progress 25 and 90,000 ms left.
	 */
	public void updateStreamPlayProgress(){
		if(streamMediaPlayer!=null&&streamMediaPlayer.isPlaying()){
			float progress = (streamMediaPlayer.getCurrentPosition()/1000f)/(float)recordLengthInSeconds;
			sbProgress.setProgress((int)(100f*progress));
			int timePassed = streamMediaPlayer.getCurrentPosition();
			int timeLeave = (int) (recordLengthInSeconds*1000-timePassed);
			tvTimePassed.setText(ToolUtil.getTime(timePassed));
			tvTimeLeave.setText(ToolUtil.getTime(timeLeave));
			Runnable notification = new Runnable() {
				
				@Override
				public void run() {
					updateStreamPlayProgress();
				}
			};
			if(isContinueDownload){
				handler.postDelayed(notification, 1000);
			}
		}
	}
	
	public MediaPlayer getStreamMediaPlayer(){
		return streamMediaPlayer;
	}
	
	//初始化并返回可以播放录音
	private MediaPlayer createStreamMediaPlayer(File mediaFile){
		// Returns null if opening or preparing fails. The input stream is closed after prepare,
		// and the player keeps playing because it no longer needs the caller's descriptor once
		// setDataSource returns.
		MediaPlayer mPlayer = new MediaPlayer();
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(mediaFile);
			mPlayer.setDataSource(fis.getFD());
			mPlayer.prepare();
		} catch (Exception ex) {
			ex.printStackTrace();
			mPlayer.release();
			mPlayer = null;
		} finally{
			if(fis!=null){
				try {
					fis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return mPlayer;
	}
	
	public MediaPlayer getNormalMediaPlayer(){
		// Created lazily on the first call, and the same instance is returned afterwards.
		if(normalMediaPlayer==null){
			normalMediaPlayer = createNormalMediaPlayer();
		}
		return normalMediaPlayer;
	}
	
	private MediaPlayer createNormalMediaPlayer(){
		return new MediaPlayer();
	}
	
	/**
	 * 一个录音文件传输完毕响应
	 */
	private void finishRecordDownload(){
		// Runs on the download thread. The file copy and database update are posted so that they
		// follow the final transferBufferToMediaPlayer on the handler thread. Both status fields
		// are set to 0, and the local name is taken from the attachment path.
		recordMusicDao = new RecordMusicDao(context);
		recordEntity.setDownloadStatus(0);
		recordEntity.setUploadStatus(0);
		recordEntity.setLocal_name(FileUtil.getFileNameFromPath(recordEntity.getAttach()));
		downloadedFile = new File(AppConfig.RECORDS_PATH,recordEntity.getLocal_name());  
		Runnable updater = new Runnable(){
			@Override
			public void run(){
				// Seeking is enabled only once the whole record is on disk.
				sbProgress.setClickable(true);
				transferBufferToMediaPlayer();
				//下载的文件downloadingMedia.dat复制到录音目录,并更新数据库中的录音信息
				try {
					FileUtils.copyFile(downloadingMediaFile, downloadedFile);
					recordMusicDao.updateOneRecordMusic(recordEntity);
				} catch (IOException e) {
					e.printStackTrace();
				}
				// This only schedules deletion for VM exit. deleteCaches removes the file earlier,
				// when playback stops or the next record starts.
				downloadingMediaFile.deleteOnExit();
				
			}
		};
		handler.post(updater);
		
	}
	
	//将新下载的缓冲数据交给新的MediaPlayer，并从当前位置继续播放
	private void transferBufferToMediaPlayer(){
		// Takes a new snapshot, for example counter 0 to 1 (playingMedia0.dat to
		// playingMedia1.dat). It prepares a new player, seeks to the old position, and only then
		// deletes the old snapshot.
		try{
			if(streamMediaPlayer==null){
				// Covers a record that ends before reaching the 60 KB threshold: the final call
				// from finishRecordDownload starts playback here, provided the download was not
				// cancelled.
				if(isContinueDownload){
					startMediaPlayer();
				}
				return;
			}
			//记录当前是否在播放以及播放位置
			boolean wasPlaying = streamMediaPlayer.isPlaying();
			int curPosition = streamMediaPlayer.getCurrentPosition();
			//delete oldBufferedFile
			File oldBufferedFile = new File(context.getCacheDir(),"playingMedia"+(counter)+".dat");
			//set a new BufferedFile
			File bufferedFile = new File(context.getCacheDir(),"playingMedia"+(++counter)+".dat");
			//将刚才下载的downloadingMedia.dat复制为playingMedia
			moveFile(downloadingMediaFile,bufferedFile);

			streamMediaPlayer.release();
			//到现在为止下载的所有音频文件offset位置播放
			streamMediaPlayer = createStreamMediaPlayer(bufferedFile);
			streamMediaPlayer.seekTo(curPosition);
			boolean atEndOfFile = false;
			// Playback restarts if the old player was playing, or if the resumed position lies
			// within 1000 ms of the new snapshot's end.
			if(streamMediaPlayer.getDuration() - streamMediaPlayer.getCurrentPosition()<=1000){
				atEndOfFile = true;
			}
			if(wasPlaying||atEndOfFile){
				streamMediaPlayer.start();
			}
			oldBufferedFile.delete();
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Copies the bytes and leaves the source in place, overwriting newLocation. The download keeps
	 * appending to the source, so it must not be removed. A missing source raises IOException.
	 */
	public void moveFile(File oldLocation,File newLocation) throws IOException{
		if(oldLocation.exists()){
			BufferedInputStream reader = new BufferedInputStream(new FileInputStream(oldLocation));
			BufferedOutputStream writer = new BufferedOutputStream(new FileOutputStream(newLocation,false));
			try{
				byte[] buff = new byte[8192];
				int numChars;
				while((numChars = reader.read(buff,0, buff.length))!=-1){
					writer.write(buff,0,numChars);
				}
				writer.flush();
			}catch (IOException ex){
				// Replaces the underlying exception with one whose message names both paths.
				throw new IOException("IOException when transferring "+oldLocation.getPath()+" to "+newLocation.getPath());
			}finally{
				if(reader!=null){
					try {
						reader.close();
					} catch (IOException ex) {
						Logger.d("Jeremy", "Error closing files when transferring "+oldLocation.getPath()+" to "+newLocation.getPath());
					}
				}
				
				if(writer!=null){
					try {
						writer.close();
					} catch (IOException ex) {
						Logger.d("Jeremy", "Error closing files when transferring "+oldLocation.getPath()+" to "+newLocation.getPath());
					}
				}
			}
		}else{
			throw new IOException("Old location does not exist when transferring "+oldLocation.getPath()+" to "+newLocation.getPath());
		}
	}
	
	/**
	 * 判断录音文件是否存在
	 * @return boolean值，存在——true，不存在——false
	 */
	public boolean isExistsRecordLocal(String recordName) {
		// Creates the records directory and returns false when it is missing. Otherwise it
		// compares each .mp3 name case-insensitively with recordName, so "a.MP3" matches "a.mp3",
		// and the argument must include the extension.
		boolean isExist = false;
		recordPath = AppConfig.RECORDS_PATH;
		File fileDir = new File(recordPath);
		File[] files = null;
		if (!fileDir.exists()) {
			fileDir.mkdirs();
		} else {
			files = fileDir.listFiles(new FileFilter() {

				@Override
				public boolean accept(File pathname) {
					String fileName = pathname.getName();
					int start = fileName.lastIndexOf(".");
					return pathname.isFile() && start >= 0
							&& fileName.substring(start).equalsIgnoreCase(".mp3");
				}

			});
		}
		if (files != null) {
			for (File file : files) {
				// Once a match is found, the remaining files are skipped.
				if(!isExist){
					isExist = this.compare(file.getName(), recordName);// 遍历判断file与name是否相等
				}
			}
			return isExist;
		} else {
			return false;
		}
	}
	
	private boolean compare(String recordLocalName, String recordServerName) {
		return recordLocalName.equalsIgnoreCase(recordServerName);
	}
	
	/**
	 * Deletes every file ending in .dat in the app cache directory: the partial download, all
	 * playback snapshots, and any other .dat file stored there.
	 */
	private void deleteCaches(){
		File cacheDir = context.getCacheDir();
		File[] cacheFiles = cacheDir.listFiles(new FileFilter(){
			public boolean accept(File pathname){
				return pathname.getName().endsWith(".dat");
			}
		});
		if(cacheFiles!=null){
			for(File file:cacheFiles){
				file.delete();
			}
		}
	}
	
	
}
