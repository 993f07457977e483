/*
 * Sends remote-control commands to a KTV box and reports the replies to the user. Each action
 * takes its command text from SocketOperateHolder and starts a new UniversalSocketThread with a
 * numeric code. Song ordering and deletion replies go to sodHandler, and all other replies go to
 * operateMusicControlHandler. The handlers match each reply by the negative of its command code,
 * for example -10205 for 10205. Fetching the kone code takes two steps: the 10205 reply is reduced
 * to an 8-character code, which is then sent with command 10206.
 */
package com.drametro.android.kone.holder;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.drametro.android.kone.R;
import com.drametro.android.kone.common.value.Constant;
import com.drametro.android.kone.log.Logger;
import com.drametro.android.kone.model.kfriend.VODRecordEntity;
import com.drametro.android.kone.model.music.SongEntity;
import com.drametro.android.kone.socket.UniversalSocketThread;
import com.drametro.android.kone.util.ToastUtil;
import com.drametro.android.kone.util.ToolUtil;

import java.util.ArrayList;
import java.util.List;

//KTV模拟器遥控操作
public class KTVControlHolder {
	private Context mContext;
	/**
	 * Builds the command strings sent with each request.
	 */
	private SocketOperateHolder mSocketOperateHolder;
	/**
	 * Holds only the most recently started socket thread; each send replaces it.
	 */
	private UniversalSocketThread mSocketClient;
	/**
	 * Derived in the -10205 reply branch from the box's answer, then used for the 10206 request.
	 */
	private String koneCode;
	private View mKtvControlView;
	private RecordListListener mRecordListListener;

	/** 盒子录音列表的回调 */
	public interface RecordListListener {
		/**
		 * Called on the handler's thread with the parsed recordings. The list may be empty when no
		 * row has exactly 12 fields.
		 */
		void callbackResult(List<VODRecordEntity> recordListEntities);
	}


	public KTVControlHolder(Context context) {
		mContext = context;
		mSocketOperateHolder = new SocketOperateHolder();

	}

	/**
	 * The reply to this request triggers the follow-up 10206 request in the -10205 branch.
	 */
	public void getKoneCode() {
		sendMessages(10205,
				mSocketOperateHolder.getKoneCode(), false, false);
	}
	/**
	 * The reply sets Constant.SERVER_VERSION in the -10415 branch.
	 */
	public void getServerVersion() {
		sendMessages(10415,
				mSocketOperateHolder.getServerVersion(), false, true);
	}

	/**
	 * The song id is passed as the song name, so the reply is reported through sodHandler under
	 * -10304.
	 */
	public void PriortySongToOrderList(SongEntity entity) {
		String ktvInfo = mSocketOperateHolder.PriortySongToOrderList(entity);
		sendMessages(10304, entity.getSONGID(), ktvInfo);

	}
	public void InsertSongToOrderList(SongEntity entity) {
		String s = mSocketOperateHolder.InsertSongToOrderList(entity);
		// A null command from SocketOperateHolder means nothing is sent and no toast appears.
		if (s != null) {
			sendMessages(10304, entity.getSONGID(), s);

		}
	}
	public void AddSongToOrderList(SongEntity entity) {
		String s = mSocketOperateHolder.AddSongToOrderList(entity);
		if (s != null) {
			sendMessages(10303, entity.getSONGID(), s);

		}
	}

	/** 页面底部的KTV控制栏 */
	public void obtainKtvControlView(View view) {
		mKtvControlView = view.findViewById(R.id.ktv_control_foot_rl);
	}

	public void obtainKtvControlView(Activity activity) {
		mKtvControlView = activity.findViewById(R.id.ktv_control_foot_rl);
	}

	/**
	 * 返回键：控制栏没有盖在页面上的弹出部分，不拦截返回键，返回 false 由页面自己处理。
	 */
	public boolean onClickBackKey() {
		return false;
	}

	/** 带关机密码（关机留言）关机 */
	public void powerOff(String shutDownPassword) {
		// The reply is reported by the -10203 branch, which treats any text containing "OK" as
		// success.
		sendMessages(10203, mSocketOperateHolder.powerOffHavePWD(shutDownPassword), false, true);
	}

	/** 直接关机 */
	public void powerOff2() {
		sendMessages(10203, mSocketOperateHolder.powerOffNoPWD(), false, true);
	}

	public void deleteOrderSong(String songID) {
		sendMessages(10305, songID, mSocketOperateHolder.deleteSongFromDemandsList(songID));
	}

	public void prioritySongAtOrderList(SongEntity entity) {
		PriortySongToOrderList(entity);
	}

	/** 点歌：priority 为 true 时插到下一首 */
	public void songOnDemandWhetherPriorityUseTopEntity(SongEntity entity, boolean priority) {
		if (priority) {
			InsertSongToOrderList(entity);
		} else {
			AddSongToOrderList(entity);
		}
	}

	public void songOnDemandNoPriorityUseTopEntity(SongEntity entity) {
		AddSongToOrderList(entity);
	}

	public void setRecordListListener(RecordListListener listener) {
		mRecordListListener = listener;
	}

	/** 获取盒子上的录音列表，结果交给 RecordListListener */
	public void getRecordList(boolean firstMassage) {
		// Recordings are parsed in the -10406 branch and passed to mRecordListListener.
		sendMessages(10406, mSocketOperateHolder.getRecordSongs(), firstMassage, true);
	}

	/** 在盒子上试听（重放）一条录音 */
	public void recordedSongReplay(VODRecordEntity entity) {
		// The recording's name is appended directly to the replay command text.
		sendMessages(10407, mSocketOperateHolder.getLuyinSong() + entity.getName(), false, true);
	}

	Handler operateMusicControlHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// String.valueOf turns a null payload into "null", so the contains checks below do not
			// throw.
			String dataReceived = String.valueOf(msg.obj);
			switch (msg.what) {
			case -10415:
					String ver=msg.obj.toString();
					Logger.i("version="+ver);
					// VER3 is checked first, so a reply containing both tags selects VER3. A reply
					// with neither tag leaves SERVER_VERSION unchanged.
					if(ver.contains("VER3")){
						Constant.SERVER_VERSION="VER3";
					}else if(ver.contains("VER5")){
						Constant.SERVER_VERSION="VER5";
					}

				break;
			case -10205:
				String coden = dataReceived;
				// A reply without '_' is ignored. For example, "ABC_1" becomes "ABC".
				if (coden.lastIndexOf("_") < 0) {
					break;
				}
				// Keeps the text before the last '_'. For example, "A_B_7" becomes "A_B".
				coden = coden.substring(0, coden.lastIndexOf("_"));
				String koneCodes = ToolUtil.MD5(coden + "xgsnetwork-2012")
						.trim();
				// Only the first 8 characters of the trimmed hash are kept as the kone code.
				koneCode = koneCodes.substring(0, 8);
				// 发送自定义请求
				sendMessages(10206,
						mSocketOperateHolder.getKtvInfo(koneCode), false, false);
				Logger.d("kone code:" + koneCode);
				break;
			case -10203:
				ToastUtil.showToastAndCancel(mContext, mContext.getString(dataReceived.contains("OK")
						? R.string.setting_power_off_success : R.string.setting_power_off_failed));
				break;
			case -10406:
				// 每行一条录音：歌曲的11个字段，第12个字段为录音文件名
				if (dataReceived.isEmpty() || dataReceived.contains("KONE_UDP_OBTAIN_DATA_OP_NO")) {
					ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.record_music_get_failed));
					break;
				}
				List<VODRecordEntity> records = new ArrayList<VODRecordEntity>();
				for (String row : dataReceived.split("\n")) {
					String[] fields = row.split("\t");
					// Rows with any other field count are skipped, and only the file name is
					// copied into the entity.
					if (fields.length == 12) {
						VODRecordEntity record = new VODRecordEntity();
						record.setName(fields[11]);
						records.add(record);
					}
				}
				// Without a registered listener the parsed list is dropped.
				if (mRecordListListener != null) {
					mRecordListListener.callbackResult(records);
				}
				break;
			case -10407:
				ToastUtil.showToastAndCancel(mContext, mContext.getString(dataReceived.contains("OK")
						? R.string.control_replay_success : R.string.control_replay_failed));
				break;
			default:
				break;
			}
		}
	};
	Handler sodHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int what = msg.what;
			String data = (String) msg.obj;
			switch (what) {
				case -10303:
					// OVER_100 is checked before OK, so a reply containing both shows the
					// over-limit message.
					if (data.contains("OVER_100")) {
						ToastUtil.showToastAndCancel(mContext,
								mContext.getString(R.string.order_over_100));
					} else if (data.contains("OK")) {
						ToastUtil
								.showToastAndCancel(mContext, mContext
										.getString(R.string.control_order_song_success));
					} else {
						ToastUtil.showToastAndCancel(mContext, mContext
								.getString(R.string.control_order_song_failed));
					}
					break;
				case -10304:
					if (data.contains("OVER_100")) {
						ToastUtil.showToastAndCancel(mContext,
								mContext.getString(R.string.order_over_100));
					} else if (data.contains("OK")) {
						ToastUtil
								.showToastAndCancel(
										mContext,
										mContext.getString(R.string.control_priority_song_success));
					} else {
						ToastUtil.showToastAndCancel(mContext, mContext
								.getString(R.string.control_priority_song_failed));
					}
					break;
				case -10305:
					ToastUtil.showToastAndCancel(mContext, mContext.getString(data.contains("OK")
							? R.string.control_delete_order_song_success : R.string.control_delete_order_song_failed));
					break;
			default:
				break;
			}

		};
	};

	/**
	 * 留言等：threeSecond 固定为 true
	 */
	public void sendMessages(int cmd, String content, boolean firstMassage) {
		sendMessages(cmd, content, firstMassage, true);
	}

	/**
	 * Replies from this form go to operateMusicControlHandler, and the song name is left blank.
	 */
	public void sendMessages(int cmd, String content, boolean firstMassage,
			boolean threeSecond) {
		mSocketClient = new UniversalSocketThread(operateMusicControlHandler,
				cmd, content, "", threeSecond, firstMassage);
		mSocketClient.start();
	}
	/**
	 * Replies from this form go to sodHandler, with threeSecond fixed at true and firstMassage at
	 * false.
	 */
	public void sendMessages(int cmd, String sonName, String content) {
		mSocketClient = new UniversalSocketThread(sodHandler, cmd, content,
				sonName, true, false);
		mSocketClient.start();
	}

}
