/*
 * Sets up app-wide services at start and holds process-wide state. onCreate stores the static
 * context and instance, starts the xUtils, image loader and speech libraries, seeds the chat list
 * and creates the PushMessageHandler; other code then posts push payloads through sendMessage. The
 * handler parses each payload as JSON and turns its "type" or "action" value into a broadcast, or
 * into a dialog through ApplicationHolder. The instance also tracks activities for exitAPP and
 * keeps in-memory media and chat lists, plus one socket.io client built at construction.
 */
package com.drametro.android.kone.common;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.os.Vibrator;
import android.support.multidex.MultiDexApplication;
import android.support.v4.app.FragmentActivity;

import com.iflytek.cloud.SpeechUtility;
import com.mob.tools.proguard.ProtectedMemberKeeper;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.drametro.android.kone.common.value.AppConfig;
import com.drametro.android.kone.common.value.HandleWhatConfig;
import com.drametro.android.kone.holder.ApplicationHolder;
import com.drametro.android.kone.model.chat.ChatInfo;
import com.drametro.android.kone.model.chat.Mp3Info;
import com.drametro.android.kone.model.chat.VideoInfo;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

public class KoneApplication extends MultiDexApplication implements ProtectedMemberKeeper{

    /**
     * Static so that AboutPreferences and others can reach a Context without one of their own;
     * null until onCreate runs.
     */
    private static Context context;
    /**
     * Used by the static sendMessage. It is created in onCreate, so calling sendMessage before
     * then throws a NullPointerException.
     */
    private static PushMessageHandler handler;
    private static KoneApplication instance;
    public Vibrator mVibrator;

    /**
     * 当前显示窗口标志
     */
    public static boolean isNextShow = false;



    private HashMap<String, Object> cacheMap = new HashMap<>();
    /**
     * Activities registered through addActivity; exitAPP finishes each one still in the list.
     */
    private LinkedList<FragmentActivity> activityCache = new LinkedList<>();

    /**
     *	当前Socket连接的对象
     */
    private Socket mSocket;
    {

        // Instance initializer, which runs when the application object is constructed, before
        // onCreate. IO.socket only builds the client; connecting is left to whoever calls
        // getSocket.
        try {
            mSocket = IO.socket("http://kone.example:2130");
        } catch (URISyntaxException e) {
            // A malformed URI becomes an unchecked exception, which stops the application object
            // from being created.
            throw new RuntimeException(e);
        }
    }


    public static void sendMessage(Message msg) {
        handler.sendMessage(msg);
    }

    /**
     * Inner, non-static class, so sendBroadcast and context refer to the enclosing application. It
     * is created in onCreate on the main thread, so it handles messages on the main looper.
     */
    public class PushMessageHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            // Only this what value is handled. msg.obj must be the raw JSON string, or the cast
            // fails.
            if (msg.what == HandleWhatConfig.HANDLE_GETUI_GET_DATA) {
                String stringExtra = ((String) msg.obj).toString();

                // First pass, dispatching on "type". If that key is missing, getString throws, the
                // error is logged and the second pass still runs.
                try {
                    JSONObject jsonObject = new JSONObject(stringExtra);
                    String stringExtra1 = jsonObject.getString("type").toString().trim();
                    if (stringExtra1.equals("PLAYING_LENGTH")) {
                        Intent intent = new Intent(BroadcastConfig.GETUI_BROADCAST_PLAYING_LENGTH);
                        // Each broadcast carries the whole raw JSON string, not the parsed object,
                        // so receivers parse it again.
                        intent.putExtra(BroadcastIntent.BROADCASTPLAY_PLAYING_LENGTH_VALUE, stringExtra);
                        sendBroadcast(intent);
                    } else if (stringExtra1.equals("PLAYING_PROGRESS")) {
                        Intent intent = new Intent(BroadcastConfig.GETUI_BROADCAST_PLAYING_PROGRESS);
                        intent.putExtra(BroadcastIntent.BROADCASTPLAY_PLAYING_PROGRESS_VALUE, stringExtra);
                        sendBroadcast(intent);
                    } else if (stringExtra1.equals("YD_SONG_LIST")) {
                        Intent intent = new Intent(BroadcastConfig.GETUI_BROADCAST_YD_SONG_LIST);
                        intent.putExtra(BroadcastIntent.BROADCASTPLAY_YD_SONG_LIST_VALUE, stringExtra);
                        sendBroadcast(intent);
                    } else if (stringExtra1.equals("YC_SONG_LIST")) {
                        Intent intent = new Intent(BroadcastConfig.GETUI_BROADCAST_YC_SONG_LIST);
                        intent.putExtra(BroadcastIntent.BROADCASTPLAY_YC_SONG_LIST_VALUE, stringExtra);
                        sendBroadcast(intent);
                    } else if (stringExtra1.equals("REC_LIST")) {
                        Intent intent = new Intent(BroadcastConfig.GETUI_BROADCAST_REC_LIST);
                        intent.putExtra(BroadcastIntent.BROADCASTPLAY_REC_LIST_VALUE, stringExtra);
                        sendBroadcast(intent);
                    } else if (stringExtra1.equals("ADD") || stringExtra1.equals("INSERT")) {
						// ADD and INSERT are handled the same way: ApplicationHolder plays the
						// song described in the payload.
						ApplicationHolder.playMusic(stringExtra, context);
                    } else if (stringExtra1.equals("WRONG_CODE")) {
						if (!isNextShow) {
							ApplicationHolder.ErrorCodeDialog(context);
						}
                    } else if (stringExtra1.equals("ADD_FULL")) {
						ApplicationHolder.AddFullDialog(context);
                    }else if (stringExtra1.equals("SCORE_ING")) {
						ApplicationHolder.ScoreIngDialog(context);
                    }else if (stringExtra1.equals("UPLOAD_REC")) {
                    	//收到此指令代表此首歌录音已经成功录制并上传
						Intent intent = new Intent(BroadcastConfig.GETUI_BROADCAST_END_LUYIN);
						// The end-of-recording broadcast goes out before the upload dialog is
						// shown.
						sendBroadcast(intent);
						ApplicationHolder.UpLoadInfoDialog(stringExtra, context);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                
                // Second, independent pass on "action". A payload such as {"action":"HOT_SONG"}
                // fails the first pass and lands here, and one carrying both keys can produce two
                // broadcasts. Unknown values are ignored in both passes.
                try {
                    JSONObject jsonObject = new JSONObject(stringExtra);
                    String action = jsonObject.getString("action").toString().trim();
                    if (action.equals("SINGER_SEARCH")) {
                    	Intent intent = new Intent(BroadcastConfig.GETUI_BROADCAST_H3_SINGER_SEARCH);
                        intent.putExtra(BroadcastIntent.BROADCASTPLAY_H3_SINGER_SEARCH_VALUE, stringExtra);
                        sendBroadcast(intent);
					} else if (action.equals("SONG_SEARCH")) {
						Intent intent = new Intent(BroadcastConfig.GETUI_BROADCAST_H3_SONG_SEARCH);
						intent.putExtra(BroadcastIntent.BROADCASTPLAY_H3_SONG_SEARCH_VALUE, stringExtra);
						sendBroadcast(intent);
					} else if (action.equals("CLASSIFY_SONG")) {
						Intent intent = new Intent(BroadcastConfig.GETUI_BROADCAST_H3_CLASSIFY_SONG);
						intent.putExtra(BroadcastIntent.BROADCASTPLAY_H3_CLASSIFY_SONG_VALUE, stringExtra);
						sendBroadcast(intent);
					} else if (action.equals("LANGUAGE_SONG")) {
						Intent intent = new Intent(BroadcastConfig.GETUI_BROADCAST_H3_LANGUAGE_SONG);
						intent.putExtra(BroadcastIntent.BROADCASTPLAY_H3_LANGUAGE_SONG_VALUE, stringExtra);
						sendBroadcast(intent);
					} else if (action.equals("HOT_SINGER")) {
						Intent intent = new Intent(BroadcastConfig.GETUI_BROADCAST_H3_HOT_SINGER);
						intent.putExtra(BroadcastIntent.BROADCASTPLAY_H3_HOT_SINGER_VALUE, stringExtra);
						sendBroadcast(intent);
					}else if (action.equals("SIGER_SONG")) {
						Intent intent = new Intent(BroadcastConfig.GETUI_BROADCAST_H3_SIGER_SONG);
						intent.putExtra(BroadcastIntent.BROADCASTPLAY_H3_SIGER_SONG_VALUE, stringExtra);
						sendBroadcast(intent);
					}else if (action.equals("HOT_SONG")) {
						Intent intent = new Intent(BroadcastConfig.GETUI_BROADCAST_H3_HOT_SONG);
						intent.putExtra(BroadcastIntent.BROADCASTPLAY_H3_HOT_SONG_VALUE, stringExtra);
						sendBroadcast(intent);
					}else if (action.equals("SINGER_CLASSIFY")) {
						Intent intent = new Intent(BroadcastConfig.GETUI_BROADCAST_H3_SINGER_CLASSIFY);
						intent.putExtra(BroadcastIntent.BROADCASTPLAY_H3_SINGER_CLASSIFY_VALUE, stringExtra);
						sendBroadcast(intent);
					}
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds a chat entry with fromOrTo 0 and type 1; onCreate uses it for the greeting placed
     * first in appChatInfos.
     */
    private ChatInfo getChatInfoFrom(String content) {
        ChatInfo chatInfo = new ChatInfo();
        chatInfo.content = content;
        chatInfo.fromOrTo = 0;
        chatInfo.type = 1;
        return chatInfo;
    }

    public static KoneApplication instance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any library setup so that getContext() and instance() work during the rest of
        // startup.
        context = this;
        instance = this;
		x.Ext.init(this);
		x.Ext.setDebug(true); // 输出debug日志
        initImageLoader(this);
        initSpeechUtility(this);

		mVibrator = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
		// appChatInfos is built by its field initializer at construction, so adding to it here
		// works even though it is declared further down.
		appChatInfos.add(getChatInfoFrom("我们欢迎你的到来，嘻嘻！"));

		// Created only if the static field is not already set.
		if (handler == null) {
            handler = new PushMessageHandler();
        }

    	initPhotoError();
	}
    
	/**
	 * 重置 VmPolicy，放开 file:// Uri 的暴露检查
	 */
	private void initPhotoError() {
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		// The policy comes from a fresh builder with no detections, so it replaces any earlier VM
		// policy with one that checks nothing.
		StrictMode.setVmPolicy(builder.build());
		builder.detectFileUriExposure();
	}

	protected String getAppkey() {
		return null;
	}

	protected String getAppSecret() {
		return null;
	}

	// 初始化image loader
	private void initImageLoader(Context context) {
		File cacheDir = StorageUtils.getOwnCacheDirectory(context, AppConfig.LAST_CACHE_PATH);
		// Unlimited disk cache in the app's own cache directory with MD5 file names. LIFO order
		// loads the most recently requested images first, and only one size of each image is kept
		// in memory.
		ImageLoaderConfiguration imageLoader = new ImageLoaderConfiguration.Builder(context)
				.discCache(new UnlimitedDiscCache(cacheDir)).threadPriority(3)
				.denyCacheImageMultipleSizesInMemory().discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		// Must run before any ImageLoader display call elsewhere, which is why onCreate does it
		// early.
		ImageLoader.getInstance().init(imageLoader);
	}

	// 语音识别初始化
	private void initSpeechUtility(Context context) {
		// Sets up the speech recognition engine once for the process from the app id parameter
		// string.
		SpeechUtility.createUtility(context, "appid=YOUR_IFLYTEK_APPID");
	}

	public void addActivity(FragmentActivity app) {
		this.activityCache.add(app);
	}
	
	public void removeActivity(FragmentActivity app) {
		this.activityCache.remove(app);
	}

	public void exitAPP() {
		// Finishes every tracked activity, then kills the process, so no code after this call
		// runs.
		for (FragmentActivity app : this.activityCache) {
			if (app != null) {
				app.finish();
			}
		}
        android.os.Process.killProcess(android.os.Process.myPid());
	}

	public static Context getContext() {
        return context;
    }

	private List<Mp3Info> mp3Infos = new ArrayList<Mp3Info>();
	private List<VideoInfo> mVideoInfo = new ArrayList<VideoInfo>();
	private LinkedList<ChatInfo> appChatInfos = new LinkedList<>();

	private List<String> mPhotoMVList = new ArrayList<String>();// 花絮时拍好的视频放置的集合
	private String CurrentSinger;// 当前演唱的歌手信息

	/**
	 * These getters return the live lists, not copies, so callers that change them change the
	 * shared state.
	 */
	public List<Mp3Info> getMp3Infos() {
		return mp3Infos;
	}

	/**
	 * Replaces the list reference; later AddMp3Info calls add to the list passed in here.
	 */
	public void setMp3Infos(List<Mp3Info> mp3Infos) {
		this.mp3Infos = mp3Infos;
	}

	public void AddMp3Info(Mp3Info info) {
		mp3Infos.add(info);
	}

	public List<VideoInfo> getmVideoInfo() {
		return mVideoInfo;
	}

	public void setmVideoInfo(List<VideoInfo> mVideoInfo) {
		this.mVideoInfo = mVideoInfo;
	}

	public void AddVideoInfo(VideoInfo info) {
		mVideoInfo.add(info);
	}

	public List<String> getmPhotoMVList() {
		return mPhotoMVList;
	}

	public void setmPhotoMVList(List<String> mPhotoMVList) {
		this.mPhotoMVList = mPhotoMVList;
	}

	public String getCurrentSinger() {
		return CurrentSinger;
	}

	public void setCurrentSinger(String currentSinger) {
		CurrentSinger = currentSinger;
	}
	
	/**
	 * The same client object for the whole process, built in the instance initializer.
	 */
	public Socket getSocket(){
		return mSocket;
	}

	public void putDataToCacheMap(String key, Object value) {
		cacheMap.put(key, value);
	}

	public void addAppChatInfo(ChatInfo info) {
		appChatInfos.add(info);
	}

	/**
	 * Returns the live LinkedList, which starts with the greeting added in onCreate.
	 */
	public List<ChatInfo> getAppChatInfos() {
		return appChatInfos;
	}
}
