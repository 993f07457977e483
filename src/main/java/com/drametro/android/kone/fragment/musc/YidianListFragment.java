/*
 * Shows the list of ordered songs, lets the user move an entry up or delete it, and keeps the list
 * in step with either a push service or a direct socket connection. getOrderList clears the list
 * and picks a path. In the socket path, sendMessages starts a YidianSocketThread whose reply
 * reaches mGeituiHandler as -200001; showOrderList then hands it to LoadDataTask, which parses it
 * off the main thread. In 4G mode, the first load connects a Socket.IO socket, and each "new_msg"
 * event is parsed and appended by DdpushHandle. Every path writes the shared yidianListEntities
 * and pushes it to the adapter, so initview must run before any load.
 */
package com.drametro.android.kone.fragment.musc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.umeng.analytics.MobclickAgent;
import com.drametro.android.kone.Listener.OnPushListener;
import com.drametro.android.kone.R;
import com.drametro.android.kone.adapter.music.YidianListviewAdapter;
import com.drametro.android.kone.common.KoneApplication;
import com.drametro.android.kone.common.util.ThreadPoolFactory;
import com.drametro.android.kone.common.value.AppConfig;
import com.drametro.android.kone.common.value.HandleWhatConfig;
import com.drametro.android.kone.dao.localmovie.LocalMovieDao;
import com.drametro.android.kone.dao.music.SongMusicDao;
import com.drametro.android.kone.holder.SaveInfoHolder;
import com.drametro.android.kone.holder.SocketOperateHolder;
import com.drametro.android.kone.httputil.PushJsonUtil;
import com.drametro.android.kone.log.Logger;
import com.drametro.android.kone.model.music.SongEntity;
import com.drametro.android.kone.model.viewing.LocalMovieEntity;
import com.drametro.android.kone.socket.YidianSocketThread;
import com.drametro.android.kone.util.ToastUtil;
import com.drametro.android.kone.view.XListView;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已点
 */
public class YidianListFragment extends Fragment {
	/**
	 * Page name sent to MobclickAgent page start and end in onResume and onPause.
	 */
	private final String mPageName = "YidianListFragment";
	private Context mContext;
	/**
	 * Current parse task; showOrderList replaces it when it is running or finished.
	 */
	private LoadDataTask loadDataTask;
	private XListView lv_yidian_yichang_list;
	/**
	 * Backing list for the adapter. getOrderList and onPostExecute swap in a new instance, so each
	 * swap is followed by updateListView to hand the new list to the adapter.
	 */
	private ArrayList<SongEntity> yidianListEntities = new ArrayList<>();
	private YidianListviewAdapter mYidianListviewAdapter;
	private ImageView emptyImage;
	private GifView gifLoading;
	private View view;
	private TextView tvLoading;
	private String[] ids = null;

	/**
	 * Socket from the application, set on the first 4G load. Once it is non-null, its listeners
	 * are registered, and later 4G loads post an HTTP request instead of reconnecting.
	 */
	private Socket mSocket = null;

	private Handler mXLHandler;
	/**
	 * Receives row actions from the adapter, which is given this handler in initview. In 4G mode
	 * the action is posted to the push service, and its SendOk callback sends a follow-up to
	 * mGeituiHandler that edits the list in place. Otherwise the command goes out through
	 * sendMessages.
	 */
	Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1701: // 优先
				if (AppConfig.IS_GETUI_4G_MODE) {
					final SongEntity proEntity = (SongEntity) msg.obj;
					PushJsonUtil.postOrderJson("https://push.example/TP/Frontend//Weixin/Push", "PRIORTY", proEntity.getSONGID(), new OnPushListener() {
						@Override
						public void SendOk() {
							Message newmsg = new Message();
							newmsg.what = 30011;
							newmsg.obj = proEntity;
							mGeituiHandler.sendMessage(newmsg);
						}
					});
				} else {
					prioritySongAtOrderList((SongEntity) msg.obj);
				}
				break;
			case 1702: // 删除
				final SongEntity deteleEntity = (SongEntity) msg.obj;
				if (AppConfig.IS_GETUI_4G_MODE) {
					// A LOCALPATH of "0" picks the DELETE_LOADING_SONG action; in single mode
					// LoadDataTask sets "0" when downloadStatus is "1".
					if ("0".equals(deteleEntity.getLOCALPATH())) {
						PushJsonUtil.postOrderJson("https://push.example/TP/Frontend//Weixin/Push", "DELETE_LOADING_SONG", deteleEntity.getSONGID(), new OnPushListener() {
							@Override
							public void SendOk() {
								Message newmsg = new Message();
								newmsg.what = 30010;
								newmsg.obj = deteleEntity;
								mGeituiHandler.sendMessage(newmsg);
							}
						});

					} else {
						PushJsonUtil.postOrderJson("https://push.example/TP/Frontend//Weixin/Push", "DELETE", deteleEntity.getSONGID(), new OnPushListener() {
							@Override
							public void SendOk() {
								Message newmsg = new Message();
								newmsg.what = 30010;
								newmsg.obj = deteleEntity;
								mGeituiHandler.sendMessage(newmsg);
							}
						});
					}

				} else {
					deleteOrderSong((SongEntity) msg.obj);
				}
				break;
			case 30002:
				ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.control_next_success));
				break;
			default:
				break;
			}
		}
	};

	private YidianSocketThread mSocketClient;
	private SongMusicDao mSongMusicDao;
	private LocalMovieDao mLocalMovieDao;
	private SocketOperateHolder socketOperateHolder;

	/**
	 * Handler given to every YidianSocketThread in sendMessages. It also gets the follow-ups from
	 * push callbacks, the receiver and onConnect, and handles socket replies under negative codes.
	 */
	Handler mGeituiHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -200001:
				showOrderList(msg.obj.toString());
				break;
			case 30012:
				getOrderList();
				break;
			case 30010:
				// After the push service acknowledges a delete, the entry is removed locally
				// without fetching the list again.
				yidianListEntities.remove((SongEntity) msg.obj);
				mYidianListviewAdapter.notifyDataSetChanged();
				break;
			case 30011:
				SongEntity proEntity = (SongEntity) msg.obj;
				// A copy carrying only name, singer, ID and LOCALPATH is put at index 1, just
				// after the first entry, and then the message's entity is removed.
				SongEntity entity = new SongEntity();
				entity.setSONG(proEntity.getSONG());
				entity.setSINGER(proEntity.getSINGER());
				entity.setSONGID(proEntity.getSONGID());
				entity.setLOCALPATH(proEntity.getLOCALPATH());
				// With zero or one entries the list is left unchanged.
				if (yidianListEntities.size() > 1) {
					yidianListEntities.add(1, entity);
					yidianListEntities.remove((SongEntity) msg.obj);
					mYidianListviewAdapter.notifyDataSetChanged();
				}
				break;
			case -10305:
				// Any reply containing "OK" counts as success. The list is then reloaded in full
				// through getOrderList rather than edited locally.
				if (!String.valueOf(msg.obj).contains("OK")) {
					ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.control_delete_order_song_failed));
					return;
				}
				ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.control_delete_order_song_success));
				getOrderList();
				break;
			case -10303:// 置顶
				if (!String.valueOf(msg.obj).contains("OK")) {
					ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.control_priority_song_failed));
					return;
				}
				ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.control_priority_song_success));
				getOrderList();
				break;
			case -30012:
				getOrderList();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * The first action asks for a change by push post (4G) or by the setSongUpset socket command,
	 * and both end in code 30012, which reloads the list. The second action appends the songs
	 * carried in the intent extra.
	 */
	private BroadcastReceiver MyBroadcastReciver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.broadcast.yidian_daluan")) {
				if (AppConfig.IS_GETUI_4G_MODE) {
					PushJsonUtil.postOrderJson("https://push.example/TP/Frontend//Weixin/Push", "YD_LIST_DL", "", new OnPushListener() {
						@Override
						public void SendOk() {
							Message newmsg = new Message();
							newmsg.what = 30012;
							mGeituiHandler.sendMessage(newmsg);

						}
					});
				} else {
					sendMessages(30012, socketOperateHolder.setSongUpset());
				}
			} else if (intent.getAction().equals("broadcast.getui_yd_song_list")) {
				// Expects {"info":[{"name","singer","songId"}]}. A missing key throws at that
				// entry, so updateListView and setEmptyText are skipped while earlier entries stay
				// in the field.
				String YdMusicsStr = intent.getStringExtra("broadcast_yd_song_list_value");
				try {
					JSONObject data = new JSONObject(YdMusicsStr);
					JSONArray dataArr = data.getJSONArray("info");
					for (int i = 0; i < dataArr.length(); i++) {
						JSONObject jsonObject = dataArr.getJSONObject(i);

						SongEntity entity = new SongEntity();
						entity.setSONG(jsonObject.getString("name"));
						entity.setSINGER(jsonObject.getString("singer"));
						entity.setSONGID(jsonObject.getString("songId"));
						yidianListEntities.add(entity);
					}
					mYidianListviewAdapter.updateListView(yidianListEntities);
					setEmptyText(mContext.getString(R.string.already_music_is_no_one));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
	};

	/**
	 * Sends 30012 to mGeituiHandler, which calls getOrderList. Because mSocket is already set by
	 * then, that reload takes the HTTP SEND_GET_VODLIST branch of get4GmodeList.
	 */
	private Emitter.Listener onConnect = new Emitter.Listener() {

		@Override
		public void call(Object... args) {

			Log.e("", "连接成功 ");

			mGeituiHandler.sendEmptyMessage(30012);

		}
	};

	private Emitter.Listener onDisconnect = new Emitter.Listener() {

		@Override
		public void call(Object... args) {

			Log.e("", "断开连接 ");

		}
	};

	private Emitter.Listener onConnectError = new Emitter.Listener() {

		@Override
		public void call(Object... args) {
			Log.e("", "连接 失败");
		}
	};

	private Emitter.Listener onConnectTimeoutError = new Emitter.Listener() {

		@Override
		public void call(Object... args) {
			Log.e("", "连接 超时");
		}
	};

	/**
	 * Passes each "new_msg" payload to DdpushHandle, so the list and adapter are changed on that
	 * handler's thread rather than in the socket callback. It also rebroadcasts the same text
	 * under "broadcast.ddpush_to_yichang".
	 */
	private Emitter.Listener onConnectMsg = new Emitter.Listener() {

		@Override
		public void call(final Object... args) {

			Log.e("", "服务器返回来的消息 : ");

			if (args.length > 0) {
				// The first argument is cast to String, so a payload of another type throws here.
				String msg = (String) args[0];

				// The pushed JSON arrives with &quot; entities and must be unescaped before it can
				// be parsed.
				String newMsg = msg.replace("&quot;", "\"");

				Message DdPushMsg = new Message();
				DdPushMsg.what = HandleWhatConfig.HANDLE_DDPUSH_YIDIAN;
				DdPushMsg.obj = newMsg;
				DdpushHandle.sendMessage(DdPushMsg);

				Intent intent = new Intent("broadcast.ddpush_to_yichang");
				intent.putExtra("broadcast_ddpush_yc_song_list_value", newMsg);
				mContext.sendBroadcast(intent);

			}

		}
	};

	public static YidianListFragment newInstance() {
		return new YidianListFragment();
	}

	public YidianListFragment() {
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		mXLHandler = new Handler();
		socketOperateHolder = new SocketOperateHolder();
		SaveInfoHolder.getSaveInfo(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		SaveInfoHolder.putSaveInfo(outState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_play_list, container, false);
		initview();
		initBroadcastReceiver();
		getOrderList();
		return view;
	}

	private void initBroadcastReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.broadcast.yidian_daluan");
		filter.addAction("broadcast.getui_yd_song_list");
		mContext.registerReceiver(MyBroadcastReciver, filter);
	}

	private void initview() {
		gifLoading = (GifView) view.findViewById(R.id.container_empty_load_gv);
		gifLoading.setGifImageType(GifView.GifImageType.SYNC_DECODER);
		gifLoading.setGifImage(R.drawable.list_foot_downloading);
		emptyImage = (ImageView) view.findViewById(R.id.container_empty_iv);
		tvLoading = (TextView) view.findViewById(R.id.container_empty_tv);

		lv_yidian_yichang_list = (XListView) view.findViewById(R.id.lv_yidian_yichang_list);
		mYidianListviewAdapter = new YidianListviewAdapter(mContext, yidianListEntities, mhandler, false);
		lv_yidian_yichang_list.setAdapter(mYidianListviewAdapter);
		lv_yidian_yichang_list.setPullLoadEnable(false);
		lv_yidian_yichang_list.setPullRefreshEnable(false);
	}

	/**
	 * The text argument is not used. The method hides the loading views and shows the empty image
	 * only when the current list has no entries.
	 */
	public void setEmptyText(CharSequence emptyText) {
		tvLoading.setVisibility(View.GONE);
		gifLoading.setVisibility(View.GONE);
		if (yidianListEntities.size() > 0) {
			emptyImage.setVisibility(View.GONE);
		} else {
			emptyImage.setVisibility(View.VISIBLE);
		}
	}

	private void ShowLoader() {
		tvLoading.setVisibility(View.VISIBLE);
		gifLoading.setVisibility(View.VISIBLE);
		emptyImage.setVisibility(View.GONE);
	}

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

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mContext.unregisterReceiver(MyBroadcastReciver);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		closeSocket();

	}

	/**
	 * Disconnects and removes the five listeners added in get4GmodeList, so the socket held by the
	 * application no longer calls into this fragment. mSocket itself stays set.
	 */
	private void closeSocket() {
		if (mSocket != null) {
			mSocket.disconnect();
			mSocket.off(Socket.EVENT_CONNECT, onConnect);
			mSocket.off(Socket.EVENT_DISCONNECT, onDisconnect);
			mSocket.off(Socket.EVENT_CONNECT_ERROR, onConnectError);
			mSocket.off(Socket.EVENT_CONNECT_TIMEOUT, onConnectTimeoutError);
			mSocket.off("new_msg", onConnectMsg);

		}
	}

	/**
	 * 删除点歌列表的歌曲
	 * 
	 * @param entity
	 */
	private void deleteOrderSong(SongEntity entity) {
		sendMessages(10305, socketOperateHolder.deleteSongFromDemandsList(entity.getSONGID()));
	}

	/**
	 * 将歌曲置顶
	 * 
	 * @param entity
	 */
	private void prioritySongAtOrderList(SongEntity entity) {
		sendMessages(10303, socketOperateHolder.PriortySongToOrderList(entity));
	}

	/**
	 * Clears the list and shows the loader before any request. Outside 4G mode, both commands use
	 * code 200001, and their reply comes back as -200001 to showOrderList.
	 */
	public void getOrderList() {
		yidianListEntities = new ArrayList<>();
		mYidianListviewAdapter.updateListView(yidianListEntities);
		mYidianListviewAdapter.notifyDataSetChanged();
		ShowLoader();
		if (AppConfig.IS_GETUI_4G_MODE) {
			get4GmodeList();
		} else {
			if (AppConfig.IS_SINGLE) {
				sendMessages(200001, socketOperateHolder.getAloneYidianPlayingList());
			} else {
				sendMessages(200001, socketOperateHolder.getOrderedSongs());
			}
		}
	}

	/**
	 * The first call connects, emits "login" with the MAC and registers the listeners; the list
	 * then arrives through onConnect and "new_msg". Later calls only post a request to the push
	 * service.
	 */
	private void get4GmodeList() {
		KoneApplication application = (KoneApplication) getActivity().getApplication();
		if (mSocket == null) {
			mSocket = application.getSocket();
			mSocket.connect();
			// 登录
			mSocket.emit("login", PushJsonUtil.getMac());
			// 监听获取到点歌列表信息
			mSocket.on(Socket.EVENT_CONNECT, onConnect);
			mSocket.on(Socket.EVENT_DISCONNECT, onDisconnect);
			mSocket.on(Socket.EVENT_CONNECT_ERROR, onConnectError);
			mSocket.on(Socket.EVENT_CONNECT_TIMEOUT, onConnectTimeoutError);
			mSocket.on("new_msg", onConnectMsg);
		} else {

			PushJsonUtil.postYiDianJson("http://push.example/TP/Frontend/Weixin/Pointeds", "SEND_GET_VODLIST", null);
		}
	}

	/**
	 * Each call starts a new thread, which reports back on mGeituiHandler with the given type.
	 */
	public void sendMessages(int type, String values) {
		mSocketClient = new YidianSocketThread(mGeituiHandler, type, values, true, false);
		mSocketClient.start();
	}

	/**
	 * 展示点歌列表
	 * 
	 * @param values
	 */
	private void showOrderList(String values) {
		// Null, empty, "_" and the KONE_UDP_OBTAIN_DATA_OP_NO_ reply all show the empty state
		// instead. This also ensures LoadDataTask receives at least one character to trim.
		if (values != null && !"".equals(values) && !"_".equals(values) && !"KONE_UDP_OBTAIN_DATA_OP_NO_".equals(values)) {
			if (loadDataTask != null) {
				// An AsyncTask can be executed only once, so a running or finished task is
				// cancelled and dropped before a new one is built.
				if (AsyncTask.Status.RUNNING.name().equals(loadDataTask.getStatus().name()) || (AsyncTask.Status.FINISHED.name().equals(loadDataTask.getStatus().name()))) {
					loadDataTask.cancel(true);
					loadDataTask = null;
				}
			}
			if (loadDataTask == null) {
				loadDataTask = new LoadDataTask(values);
			}
			if (!AsyncTask.Status.RUNNING.name().equals(loadDataTask.getStatus().name())) {
				// Runs on the executor from ThreadPoolFactory.getPriorInstance() rather than the
				// default serial one.
				loadDataTask.executeOnExecutor(ThreadPoolFactory.getPriorInstance(), new String[0]);
			}
		} else {
			setEmptyText(mContext.getString(R.string.already_music_is_no_one));

		}
	}

	private void InitData() {

	}

	/**
	 * Sends externally received list text through the same parser as socket "new_msg" events.
	 */
	public void jiexi4GList(String get4GList) {

		Message msg = new Message();
		msg.what = HandleWhatConfig.HANDLE_DDPUSH_YIDIAN;
		msg.obj = get4GList;
		DdpushHandle.sendMessage(msg);
	}

	// 解析推送返回的已点列表并追加显示
	Handler DdpushHandle = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HandleWhatConfig.HANDLE_DDPUSH_YIDIAN:

				String newMsg = (String) msg.obj;

				try {

					JSONObject json1 = new JSONObject(newMsg);
					JSONArray array = json1.getJSONArray("yd");
					SongEntity entity = null;
					for (int i = 0; i < array.length(); i++) {
						JSONObject jsonObject = array.getJSONObject(i);

						entity = new SongEntity();
						entity.setSONG(jsonObject.getString("title"));
						entity.setSINGER(jsonObject.getString("singer"));
						entity.setSONGID(jsonObject.getString("song_id"));

						yidianListEntities.add(entity);

					}

					mYidianListviewAdapter.updateListView(yidianListEntities);
					setEmptyText(mContext.getString(R.string.already_music_is_no_one));

				} catch (JSONException e) {
					e.printStackTrace();
					setEmptyText(mContext.getString(R.string.already_music_is_no_one));
				}

			default:
				break;
			}
		};
	};

	public void RefreshData() {

	}

	/**
	 * 将SONGid转换为数据取到的数据, 并且显示点歌列表
	 * 
	 */
	class LoadDataTask extends AsyncTask<String, Integer, List<SongEntity>> {

		String values;

		public LoadDataTask(String values) {
			this.values = values;
		}

		@Override
		protected List<SongEntity> doInBackground(String... params) {
			List<SongEntity> mSongList = new ArrayList<>();
			try {
				if (AppConfig.IS_SINGLE) {
					values = values.substring(0, values.length() - 1);
					if (values.contains("getPlayingList")) {
						// The offset 15 is the length of "getPlayingList#", so the JSON object
						// starts right after that marker.
						String jsonvalues = values.substring(values.indexOf("getPlayingList#") + 15);
						Log.e("已点单机版JSON数据", jsonvalues);
						JSONArray array = new JSONObject(jsonvalues).getJSONArray("yiDianList");
						for (int i = 0; i < array.length(); i++) {
							JSONObject jsonObject = array.getJSONObject(i);
							SongEntity entity = new SongEntity();
							entity.setSONG(jsonObject.getString("name"));
							entity.setSINGER(jsonObject.getString("singer"));
							entity.setSONGID(jsonObject.getString("songId"));
							String downloadStatus = jsonObject.getString("downloadStatus");
							// downloadStatus "0" maps to LOCALPATH "1" and "1" maps to "0"; any
							// other value leaves LOCALPATH unset.
							if ("0".equals(downloadStatus)) {
								entity.setLOCALPATH("1");
							} else if ("1".equals(downloadStatus)) {
								entity.setLOCALPATH("0");
							}
							mSongList.add(entity);
						}
					}
				} else {
					values = values.substring(0, values.length() - 1);
					// The reply is a '#'-separated ID list. With no '#' the task returns null, and
					// with fewer than two parts it returns an empty list.
					if (values.contains("#")) {
						String[] split = values.split("#");
						if (split.length < 2) {
							return mSongList;
						}
						String songids = "";
						for (String str : split) {
							// Single quotes are doubled and each ID is quoted. For example,
							// "12#34X" trims to "12#34" and builds "'12','34'," here, and the
							// trailing comma is cut below.
							songids += "'" + str.replace("'", "''") + "',";
							Logger.e("YidianListFragment", "ID是：" + songids);
						}
						songids = songids.substring(0, songids.lastIndexOf(","));
						mSongMusicDao = new SongMusicDao(mContext);
						mLocalMovieDao = new LocalMovieDao(mContext);
						List<SongEntity> mAllSongs = mSongMusicDao.getSongByIds(songids);
						List<LocalMovieEntity> mAllMovies = mLocalMovieDao.getMovieByIdsNoOrder(songids);

						// Results follow the order of the IDs in the reply. Each ID is matched
						// first against songs, then against movies, and an ID found in neither is
						// dropped.
						for (String strId : split) {
							boolean isHaveSong = false;

							for (SongEntity entity : mAllSongs) {
								if (strId.equals(entity.getSONGID())) {
									SongEntity songEntity = new SongEntity(entity.getSONGID(), entity.getDVD_VCD(), entity.getSONG(), entity.getVOL(), entity.getLANGUAGE(), entity.getSONGSORT(), entity.getSONGSIZE(),
											entity.getSINGER(), entity.getFIRSTCHAR(), entity.getCLICKNUM(), entity.getSONGTYPE());

									mSongList.add(songEntity);
									isHaveSong = true;
									break;
								}
							}
							if (!isHaveSong) {
								for (LocalMovieEntity entity : mAllMovies) {
									if (strId.equals(entity.getFILMID())) {
										// A movie is shown as a SongEntity with fixed numeric
										// fields and "电影" in the singer field.
										SongEntity songEntity = new SongEntity(entity.getFILMID(), 100, entity.getFILM(), 100, 100, 100, 100, "电影", entity.getFIRSTCHAR(), 100, 100);
										mSongList.add(songEntity);
										break;
									}
								}
							}
						}
					} else {
						return null;
					}
				}

			} catch (Exception e) {

			}
			return mSongList;
		}

		@Override
		protected void onPostExecute(List<SongEntity> result) {
			// A null result gives an empty list. setEmptyText reads the new field, so the empty
			// image reflects this result.
			yidianListEntities = new ArrayList<>();
			if (result != null) {
				yidianListEntities.addAll(result);
			}
			setEmptyText(mContext.getString(R.string.already_music_is_no_one));
			mYidianListviewAdapter.updateListView(yidianListEntities);
		}
	}
}
