/*
 * Keeps a list of songs fed from several sources and shows it in an XListView, along with a
 * loading state and an empty state. On view creation it builds the adapter, registers a receiver
 * for two broadcasts and, outside push (4G) mode, asks a socket thread for the list with op
 * 200002. The reply comes back to mGeituiHandler and is parsed off the main thread by
 * LoadDataTask. Pushed lists arrive either as comma-separated ids looked up through SongMusicDao
 * or as JSON routed through DdpushHandle. Add and move-to-top requests from the adapter go to
 * mhandler, which sends them by HTTP push or by socket depending on AppConfig.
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
import com.drametro.android.kone.common.util.ThreadPoolFactory;
import com.drametro.android.kone.common.value.AppConfig;
import com.drametro.android.kone.common.value.HandleWhatConfig;
import com.drametro.android.kone.dao.localmovie.LocalMovieDao;
import com.drametro.android.kone.dao.music.SongMusicDao;
import com.drametro.android.kone.holder.OftenaddHolder;
import com.drametro.android.kone.holder.SaveInfoHolder;
import com.drametro.android.kone.holder.SocketOperateHolder;
import com.drametro.android.kone.httputil.PushJsonUtil;
import com.drametro.android.kone.log.Logger;
import com.drametro.android.kone.model.music.SongEntity;
import com.drametro.android.kone.model.viewing.LocalMovieEntity;
import com.drametro.android.kone.socket.YidianSocketThread;
import com.drametro.android.kone.util.ToastUtil;
import com.drametro.android.kone.view.XListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YichangListFragment extends Fragment {

	private Context mContext;

	/**
	 * Sent to MobclickAgent from both onResume and onPause so the page start and end events match.
	 */
	private final String mPageName = "VodListFragment";
	private View view;
	private GifView gifLoading;
	private TextView tvLoading;
	private ImageView emptyImage;

	private XListView lv_yidian_yichang_list;

	/**
	 * Replaced on every sendMessages call, so only the most recently started request thread is
	 * referenced.
	 */
	private YidianSocketThread mSocketClient;
	private SocketOperateHolder socketOperateHolder;
	private Handler mXLHandler;
	private LocalMovieDao mLocalMovieDao;

	private YidianListviewAdapter mYichangListviewAdapter;
	/**
	 * Each load assigns a new list instead of clearing this one, and setEmptyText reads its size,
	 * so the field must be reassigned before setEmptyText is called.
	 */
	private ArrayList<SongEntity> yichangListEntities = new ArrayList<SongEntity>();
	private SongEntity mAddEntity;
	private SongEntity mProEntity;
	private SongMusicDao mSongMusicDao;

	private LoadDataTask loadDataTask;

	private String[] ids = null;

	public YichangListFragment() {
	}

	public static YichangListFragment newInstance() {
		return new YichangListFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 加载布局
		view = inflater.inflate(R.layout.fragment_play_list, container, false);
		// initview must run before getBeenSingingList, which uses the adapter and the loader views
		// that initview creates.
		mContext = getActivity();
		mXLHandler = new Handler();
		mSongMusicDao = new SongMusicDao(mContext);
		socketOperateHolder = new SocketOperateHolder();
		// Restores the shared holder state that onSaveInstanceState stored.
		SaveInfoHolder.getSaveInfo(savedInstanceState);

		initview();
		initBroadcastReceiver();
		getBeenSingingList();
		// 网络请求已点歌曲列表
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		SaveInfoHolder.putSaveInfo(outState);
	}

	private BroadcastReceiver MyBroadcastReciver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The first action carries comma-separated ids to look up in the song database; the
			// second carries a JSON list handed to DdpushHandle.
			if (intent.getAction().equals("broadcast.getui_yc_song_list")) {

				String infoa = intent.getStringExtra("broadcast_yc_song_list_value");
				try {
					JSONObject info = new JSONObject(infoa);
					String alreadsing = info.getString("info");
					// Turns the id list into a quoted SQL list. For example, info a,b'c becomes
					// a,b''c, then a','b''c, then 'a','b''c'. Quotes are doubled first so the
					// quotes added afterwards are left alone.
					alreadsing = alreadsing.replace("'", "''");
					alreadsing = alreadsing.replaceAll(",", "','");
					alreadsing = "'" + alreadsing + "'";
					GetSongDate(alreadsing);

				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else if (intent.getAction().equals("broadcast.ddpush_to_yichang")) {

				String infoa = intent.getStringExtra("broadcast_ddpush_yc_song_list_value");

				// Passes the raw JSON string to DdpushHandle so that parsing and the adapter
				// update run in that handler's handleMessage.
				Message msg = new Message();
				msg.what = HandleWhatConfig.HANDLE_DDPUSH_YICHANG;
				msg.obj = infoa;
				DdpushHandle.sendMessage(msg);

			}
		}
	};

	private void initBroadcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("broadcast.getui_yc_song_list");
		myIntentFilter.addAction("broadcast.ddpush_to_yichang");
		// Registered on the host activity; onDestroyView unregisters it, so each view creation
		// pairs with one registration.
		mContext.registerReceiver(MyBroadcastReciver, myIntentFilter);
	}

	/**
	 * Expects an object whose array "yc" holds objects with title, singer and song_id. The same
	 * message can also come from jiexi4GList.
	 */
	Handler DdpushHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == HandleWhatConfig.HANDLE_DDPUSH_YICHANG) {// 推送的已点歌曲列表
				String msgStrb = (String) msg.obj;
				try {
					JSONObject infoyc = new JSONObject(msgStrb);
					JSONArray ids = infoyc.getJSONArray("yc");
					// A fresh list is started before parsing, so if an entry fails to parse, the
					// adapter keeps its old rows while the field holds only the entries read so
					// far.
					yichangListEntities = new ArrayList<SongEntity>();
					for (int indexx = 0; indexx < ids.length(); indexx++) {
						JSONObject orderJson = ids.getJSONObject(indexx);
						SongEntity mSongEntity = new SongEntity();
						mSongEntity.setSONG(orderJson.getString("title"));
						mSongEntity.setSINGER(orderJson.getString("singer"));
						mSongEntity.setSONGID(orderJson.getString("song_id"));
						yichangListEntities.add(mSongEntity);
					}
					mYichangListviewAdapter.updateListView(yichangListEntities);

					// Called on success and on failure alike, so the loader is always hidden and
					// the empty image follows the list size.
					setEmptyText(mContext.getString(R.string.already_music_is_no_one));

				} catch (JSONException e) {
					e.printStackTrace();
					setEmptyText(mContext.getString(R.string.already_music_is_no_one));
				}

			}

		}
	};

	/**
	 * ids must already be a quoted, comma-separated list, as the receiver builds it; the query
	 * result replaces the current list.
	 */
	private void GetSongDate(String ids) {
		List<SongEntity> mY_YichangEntities = mSongMusicDao.getSongByIdsNoOrder(ids);

		yichangListEntities = new ArrayList<SongEntity>();
		yichangListEntities.addAll(mY_YichangEntities);
		mYichangListviewAdapter.updateListView(yichangListEntities);
		setEmptyText(mContext.getString(R.string.already_music_is_no_one));

	}

	/**
	 * The loader gif and text start visible and the empty image hidden until the first result.
	 * Pull-to-refresh and load-more are off, so the list changes only through the code paths here.
	 * The adapter gets mhandler, whose cases 1703 and 1701 handle adding a song and moving one to
	 * the top.
	 */
	private void initview() {
		gifLoading = (GifView) view.findViewById(R.id.container_empty_load_gv);
		gifLoading.setGifImageType(GifView.GifImageType.SYNC_DECODER);
		gifLoading.setGifImage(R.drawable.list_foot_downloading);
		gifLoading.setVisibility(View.VISIBLE);

		emptyImage = (ImageView) view.findViewById(R.id.container_empty_iv);
		emptyImage.setVisibility(View.GONE);
		tvLoading = (TextView) view.findViewById(R.id.container_empty_tv);
		tvLoading.setVisibility(View.VISIBLE);
		lv_yidian_yichang_list = (XListView) view.findViewById(R.id.lv_yidian_yichang_list);
		mYichangListviewAdapter = new YidianListviewAdapter(mContext, yichangListEntities,
				mhandler, true);
		lv_yidian_yichang_list.setAdapter(mYichangListviewAdapter);
		lv_yidian_yichang_list.setPullLoadEnable(false);
		lv_yidian_yichang_list.setPullRefreshEnable(false);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Logger.e("YichangListFragment", "onActivityCreated");
	}

	/** 设定空内容文本 */
	public void setEmptyText(CharSequence text) {

		// The text argument does not affect the result: the loader is hidden, and the empty image
		// shows only when yichangListEntities has no items.
		tvLoading.setVisibility(View.GONE);
		gifLoading.setVisibility(View.GONE);
		if (yichangListEntities.size() > 0) {
			emptyImage.setVisibility(View.GONE);
		} else {
			emptyImage.setVisibility(View.VISIBLE);
		}
	}

	/** 显示加载提示框 */
	private void ShowLoader() {
		// Shown while a socket request is pending; setEmptyText reverses it.
		tvLoading.setVisibility(View.VISIBLE);
		gifLoading.setVisibility(View.VISIBLE);
		emptyImage.setVisibility(View.GONE);
	}

	public void RefreshData() {

	}

	/** 网络请求已点歌曲列表 */
	public void getBeenSingingList() {
		// In push (4G) mode this does nothing, and the list arrives through a broadcast or
		// jiexi4GList instead. Otherwise it clears the adapter, shows the loader and sends op
		// 200002, with a request body built by a different SocketOperateHolder method in single
		// mode.
		if (!AppConfig.IS_GETUI_4G_MODE) {
			yichangListEntities = new ArrayList<SongEntity>();
			mYichangListviewAdapter.updateListView(yichangListEntities);
			mYichangListviewAdapter.notifyDataSetChanged();
			ShowLoader();
			if (AppConfig.IS_SINGLE) {
				sendMessages(200002,
						socketOperateHolder.getAloneYichangPlayingList());
			} else {
				sendMessages(200002,
						socketOperateHolder.getBeenSinging());
			}
		}
	}

	/**
	 * Cases -200002, -10303 and -200004 are the negatives of the op codes that this class passes
	 * to sendMessages, and their replies count as successful only if they contain "OK". Cases
	 * 30006 and 30011 are posted by the push callbacks in mhandler.
	 */
	Handler mGeituiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -200002:
				String result = msg.obj.toString();
				showOrderList(result);
				break;
			case -10303:// 置顶歌曲消息
				String priortyResult = String.valueOf(msg.obj);

				if (!priortyResult.contains("OK")) {
					ToastUtil.showToastAndCancel(mContext,
							mContext.getString(R.string.control_priority_song_failed));
				} else {
					ToastUtil.showToastAndCancel(mContext,
							mContext.getString(R.string.control_priority_song_success));
				}

				break;
			// The push path shows the success toast without checking any reply, because this
			// message is posted only from the SendOk callback.
			case 30011:// 通过个推置顶歌曲消息
				ToastUtil.showToastAndCancel(mContext,
						mContext.getString(R.string.control_priority_song_success));

				break;
			case -200004:// 添加点歌曲消息
				String addResult = String.valueOf(msg.obj);
				if (!addResult.contains("OK")) {
					ToastUtil.showToastAndCancel(mContext,
							mContext.getString(R.string.control_order_song_failed));
				} else {
					ToastUtil.showToastAndCancel(mContext,
							mContext.getString(R.string.control_order_song_success));
				}
				break;
			case 30006:// 通过个推添加点歌曲消息
				ToastUtil.showToastAndCancel(mContext,
						mContext.getString(R.string.control_order_song_success));
				break;
			default:
				break;
			}

		}
	};

	/** Socket 请求服务器 */
	public void sendMessages(int op_code, String string) {
		// Each request starts a new thread, which is given mGeituiHandler so its reply can be
		// handled on that handler.
		mSocketClient = new YidianSocketThread(mGeituiHandler, op_code, string, true, false);
		mSocketClient.start();
	}

	/** 置顶指定歌曲 */
	private void prioritySongAtOrderList(SongEntity songIDEntity) {
		sendMessages(10303,
				socketOperateHolder.PriortySongToOrderList(songIDEntity));
	}

	/** 点歌指定歌曲 */
	private void AddSongPlayToOrderList(SongEntity songIDEntity) {
		sendMessages(200004,
				socketOperateHolder.AddSongToOrderList(songIDEntity));
	}

	Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1703:// 预约歌曲

				// Stored in a field so the anonymous SendOk callback can attach it to the 30006
				// message; a second add before the callback fires replaces it.
				mAddEntity = (SongEntity) msg.obj;
				if (AppConfig.IS_GETUI_4G_MODE) {
					// 个推点歌
					PushJsonUtil.postOrderJson("https://push.example/TP/Frontend//Weixin/Push",
							"ADD", mAddEntity.getSONGID(),
							new OnPushListener() {
								@Override
								public void SendOk() {
									Message msg = new Message();
									msg.what = 30006;
									msg.obj = mAddEntity;
									mGeituiHandler.sendMessage(msg);
								}
							});
				} else {
					AddSongPlayToOrderList(mAddEntity);// 借口点歌
				}

				// Runs in both modes, right after the request is sent; the holder instance is not
				// kept.
				new OftenaddHolder(mContext, mAddEntity.getSONGID());// 常点
				break;
			case 1701:// 置顶歌曲
				// Kept in a field for the SendOk callback, in the same way as mAddEntity.
				mProEntity = (SongEntity) msg.obj;
				if (AppConfig.IS_GETUI_4G_MODE) {
					PushJsonUtil.postOrderJson("https://push.example/TP/Frontend//Weixin/Push",
							"PRIORTY",
							mProEntity.getSONGID(), new OnPushListener() {
								@Override
								public void SendOk() {
									Message msg = new Message();
									msg.what = 30011;
									msg.obj = mProEntity;
									mGeituiHandler.sendMessage(msg);
								}
							});
				} else {
					prioritySongAtOrderList(mProEntity);
				}

				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration in onCreateView.
		mContext.unregisterReceiver(MyBroadcastReciver);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause under the same page name.
		MobclickAgent.onPageStart(mPageName); // 统计页面
		MobclickAgent.onResume(mContext);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(mContext);
	}

	/** 绑定已点列表 */
	private void showOrderList(String result) {

		// Treats null, empty, "_" or the no-data marker string as an empty list: the loader is
		// hidden and the empty image shown.
		if (result == null || "".equals(result) || "_".equals(result)
				|| "KONE_UDP_OBTAIN_DATA_OP_NO_".equals(result)) {
			setEmptyText(mContext.getString(R.string.already_music_is_no_one));
			return;
		}

		// An AsyncTask can execute only once, so a running or finished task is cancelled and
		// dropped before a new one is built for this reply.
		if (loadDataTask != null) {
			if (AsyncTask.Status.RUNNING.name().equals(loadDataTask.getStatus().name())
					|| AsyncTask.Status.FINISHED.name().equals(loadDataTask.getStatus().name())) {
				loadDataTask.cancel(true);
				loadDataTask = null;
			}
		}

		if (loadDataTask == null) {
			loadDataTask = new LoadDataTask(result);
		}

		// 判断任务状态
		if (!AsyncTask.Status.RUNNING.name().equals(loadDataTask.getStatus().name())) {
			// Runs on the pool from ThreadPoolFactory rather than on AsyncTask's default executor.
			// The execute arguments are not read; the reply travels through the constructor.
			loadDataTask.executeOnExecutor(ThreadPoolFactory.getPriorInstance());
		}

	}

	/** 歌曲列表信息 */
	class LoadDataTask extends AsyncTask<String, Integer, List<SongEntity>> {
		/**
		 * Holds the raw reply; doInBackground trims and cuts it in place.
		 */
		String values;

		public LoadDataTask(String values) {
			this.values = values;
		}

		@Override
		protected List<SongEntity> doInBackground(String... params) {
			List<SongEntity> songIDEntities = new ArrayList<SongEntity>();
			try {
				if (AppConfig.IS_SINGLE) {// 单机

					// Both modes drop the reply's last character first. In single mode, the text
					// after "getYiChangList#" is parsed as JSON with the array yiChangList of
					// name, singer and songId entries; if the marker is missing, the result is an
					// empty list.
					values = values.substring(0, values.length() - 1);
					if (values.contains("getYiChangList")) {
						String singleString = values.substring(values
								.indexOf("getYiChangList#")
								+ "getYiChangList#".length());
						JSONObject ycListAlonejson = new JSONObject(singleString);
						JSONArray ids = ycListAlonejson.getJSONArray("yiChangList");
						for (int indexx = 0; indexx < ids.length(); indexx++) {
							JSONObject orderJson = ids.getJSONObject(indexx);
							SongEntity song = new SongEntity();
							song.setSONG(orderJson.getString("name"));
							song.setSINGER(orderJson.getString("singer"));
							song.setSONGID(orderJson.getString("songId"));
							songIDEntities.add(song);
						}
					}

				} else {
					// 客户端
					values = values.substring(0, values.length() - 1);
					// A null result is treated as an empty list in onPostExecute.
					if (!values.contains("#")) {
						return null;
					}

					// For example, A1#B2 splits into A1 and B2 and gives ids 'A1','B2'. A reply
					// such as A1# splits into one element, because trailing empty strings are
					// dropped, and so returns an empty list.
					String alreadsing[] = values.split("#");
					if (alreadsing.length > 1) {

						int stringshu = alreadsing.length;// 已点歌曲数
						String ids = "";
						for (int indexa = 0; indexa < stringshu; indexa++) {
							ids = ids + "'" + (alreadsing[indexa].replace("'", "''")) + "'" + ",";
							Logger.e("YidianListFragment", "ID是：" + ids);
						}
						// Removes the trailing comma left by the loop.
						ids = ids.substring(0, ids.lastIndexOf(","));

						// The DAOs are created here so both queries run on the worker thread.
						mSongMusicDao = new SongMusicDao(mContext);
						mLocalMovieDao = new LocalMovieDao(mContext);

						List<SongEntity> mY_YichangEntities = mSongMusicDao.getSongByIds(ids);
						List<LocalMovieEntity> moive_index = mLocalMovieDao
								.getMovieByIdsNoOrder(ids);

						// The output follows the order of ids in the reply. Each id is matched
						// first among songs and then among movies. Ids found in neither are
						// skipped, and a repeated id gives a repeated row.
						for (String id : alreadsing) {
							boolean isFoundInList = false;

							for (SongEntity entity : mY_YichangEntities) {
								if (id.equals(entity.getSONGID())) {
									SongEntity item = new SongEntity(entity.getSONGID(),
											entity.getDVD_VCD(), entity.getSONG(), entity.getVOL(),
											entity.getLANGUAGE(), entity.getSONGSORT(),
											entity.getSONGSIZE(), entity.getSINGER(),
											entity.getFIRSTCHAR(), entity.getCLICKNUM(),
											entity.getSONGTYPE());
									songIDEntities.add(item);
									isFoundInList = true;
									break;
								}
							}
							if (isFoundInList) {
								continue;
							}
							// 不在歌曲库中时按电影查找
							for (LocalMovieEntity entity : moive_index) {
								if (id.equals(entity.getFILMID())) {
									// A movie match becomes a SongEntity with singer "电影" and a
									// fixed 100 in each numeric field.
									SongEntity item = new SongEntity(entity.getFILMID(), 100,
											entity.getFILM(), 100, 100, 100, 100, "电影",
											entity.getFIRSTCHAR(), 100, 100);
									songIDEntities.add(item);
									break;
								}
							}

						}
					} else {
						return songIDEntities;
					}

				}

			} catch (Exception e) {
				// 解析失败时返回已解析的部分
			}
			return songIDEntities;
		}

		@Override
		protected void onPostExecute(List<SongEntity> list) {
			// Runs on the main thread. A null result becomes an empty list, so setEmptyText shows
			// the empty image.
			yichangListEntities = new ArrayList<SongEntity>();
			if (list != null) {
				yichangListEntities.addAll(list);
			}
			setEmptyText(mContext.getString(R.string.already_music_is_no_one));
			mYichangListviewAdapter.updateListView(yichangListEntities);
		}
	}

	/**
	 * Gives callers outside the class the same JSON path as the ddpush broadcast: the string is
	 * parsed in DdpushHandle.
	 */
	public void jiexi4GList(String result) {
		Message msg = new Message();
		msg.what = HandleWhatConfig.HANDLE_DDPUSH_YICHANG;
		msg.obj = result;
		DdpushHandle.sendMessage(msg);
	}

}
