/*
 * Shows the recordings kept on the KTV box and starts the upload of a chosen one. In 4G push mode
 * the list request goes over the application's socket.io connection, and "new_msg" payloads are
 * parsed by DdpushHandle on the main thread. Otherwise a UniversalSocketThread is started with
 * mHandler, and a -10406 message carrying text is parsed by getRecrodListResultProcess. Both paths
 * refill the shared mSongList and push it to KtvLuyinAdapter. The waiting dialog opened by
 * mHandler is closed by an upload reply or by the "broadcast.getui_end_luyin" broadcast.
 */
package com.drametro.android.kone.activity.luyin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.drametro.android.kone.R;
import com.drametro.android.kone.common.KoneApplication;
import com.drametro.android.kone.common.value.AppConfig;
import com.drametro.android.kone.holder.SaveInfoHolder;
import com.drametro.android.kone.holder.SocketOperateHolder;
import com.drametro.android.kone.httputil.PushJsonUtil;
import com.drametro.android.kone.model.music.LuyinEntity;
import com.drametro.android.kone.model.music.SongEntity;
import com.drametro.android.kone.socket.UniversalSocketThread;
import com.drametro.android.kone.util.DialogUtil;
import com.drametro.android.kone.util.ToastUtil;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KtvLuyinFragment extends Fragment {
    private ListView lst_fragment_luyin;
    private KtvLuyinAdapter mLuyinAdapter;


    private Dialog mDialog;
    private Context mContext;
    private View mView;

    private SocketOperateHolder socketOperateHolder;
    private UniversalSocketThread mSocketClient;

    /**
     * This is the single list handed to the adapter in InitView. Both parsers clear and refill it
     * in place before calling updateListView, and upload requests index into it by row position.
     */
    private List<SongEntity> mSongList = new ArrayList<>();
    /**
     * Set only in 4G mode, from KoneApplication.getSocket(). Once it is non-null the listeners are
     * known to be registered, and closeSocket uses it to detach them.
     */
    private Socket mSocket = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        socketOperateHolder = new SocketOperateHolder();
        // The list is requested here, before onCreateView has built the adapter. getActivity()
        // must already return the host, because the 4G branch casts its application.
        getRecordList();
        initBroadcastReceiver();
        // The bundle is passed as given; it is null on a first creation and otherwise holds what
        // onSaveInstanceState stored.
        SaveInfoHolder.getSaveInfo(savedInstanceState);
    }

    /**
     * 保存对象信息
     *
     * @param bundle
     */

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // This mirrors the getSaveInfo call in onCreate, so SaveInfoHolder's values come back when
        // the fragment is recreated.
        SaveInfoHolder.putSaveInfo(bundle);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_luyin_list, container, false);
        InitView();
        return mView;
    }


    /**
     * Built with the no-argument constructor, so it delivers on the looper of the thread that
     * creates the fragment. It is handed to KtvLuyinAdapter and to every UniversalSocketThread
     * started by sendMessages.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case -10406:
                    // obj must be the String reply. getRecrodListResultProcess rebuilds mSongList
                    // from it.
                    String songs = (String) msg.obj;
                    getRecrodListResultProcess(songs);
                    break;

                case 2005:
                    // The progress dialog is built once and reused, so repeated 2005 or 2006
                    // messages show the same instance.
                    if (mDialog == null) {
                        mDialog = DialogUtil.obtianWaitingProgressDialog(mContext, mContext.getString(R.string.text_up_load_luyin));
                    }

                    mDialog.setCanceledOnTouchOutside(false);
                    mDialog.show();
                    break;

                case 2006:

                    if (mDialog == null) {
                        mDialog = DialogUtil.obtianWaitingProgressDialog(mContext, mContext.getString(R.string.text_up_load_luyin));
                    }

                    mDialog.setCanceledOnTouchOutside(false);
                    mDialog.show();

                    // arg1 is a row position in mSongList; a position outside the list throws
                    // IndexOutOfBoundsException. Unlike 2005, this case also posts the
                    // SEND_UPLOAD_RECORD request for that song.
                    int position = msg.arg1;
                    PushJsonUtil.postLuyinJson("http://wechat-push.example/TP/Frontend/Weixin/Pointeds","SEND_UPLOAD_RECORD",mSongList.get(position),null);
                    break;
            }
        }
    };

    private void InitView() {
        lst_fragment_luyin = (ListView) mView.findViewById(R.id.lst_fragment_luyin);
        mLuyinAdapter = new KtvLuyinAdapter(mContext, mHandler, mSongList);
        lst_fragment_luyin.setAdapter(mLuyinAdapter);
    }


    public void getRecordList() {
        // The flag picks the transport: socket.io push in 4G mode, a direct socket thread
        // otherwise.
        if (AppConfig.IS_GETUI_4G_MODE) {

            //使用4G
            KoneApplication koneApplication = (KoneApplication) getActivity().getApplication();
            // The first call connects, emits "login" with PushJsonUtil.getMac() and registers the
            // listeners; the list request itself is then sent from onConnect. Later calls reuse
            // the socket and post the request at once.
            if (mSocket == null) {
                mSocket = koneApplication.getSocket();
                mSocket.connect();
                mSocket.emit("login", PushJsonUtil.getMac());
                mSocket.on("connect", onConnect);     //连接服务器成功
                mSocket.on("disconnect", onDisconnect);  //与服务器断开连接
                mSocket.on("connect_error", onConnectError);  //连接失败
                mSocket.on("connect_timeout", onConnectTimeoutError);  //连接超时
                mSocket.on("new_msg", onConnectMsg);       //服务器返回来的消息
            } else {
                PushJsonUtil.postYiDianJson("http://wechat-push.example/TP/Frontend/Weixin/Pointeds","SEND_GET_RECORDLIST",null);
            }

        } else {

            // The request is sent with order 10406 and the command text from
            // SocketOperateHolder.getRecordSongs().
            sendMessages(10406, socketOperateHolder.getRecordSongs());
        }

    }

    /**
     * Runs on socket.io's thread and only posts the list request. The RESPONE_GET_RECORDLIST
     * answer is read later from a "new_msg" event by DdpushHandle.
     */
    private Emitter.Listener onConnect = new Emitter.Listener() {

        @Override
        public void call(Object... args) {
            Log.e("", "连接成功 ");
            PushJsonUtil.postYiDianJson("http://wechat-push.example/TP/Frontend/Weixin/Pointeds","SEND_GET_RECORDLIST",null);

        }
    };

    /**
     * The disconnect, error and timeout listeners only log. No retry or user message follows, so
     * the list stays as it was last filled.
     */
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
     * socket.io calls listeners off the main thread, so the payload is passed to DdpushHandle,
     * which was created on the thread that built the fragment. args[0] must be a String, and
     * "&quot;" is turned back into quotes so it parses as JSON.
     */
    private Emitter.Listener onConnectMsg = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.e("", "服务器返回来的消息 : ");
            if (args.length > 0) {
                String msg1 = (String) args[0];
                String msg= msg1.replace("&quot;", "\"");
                Message PushMessage = new Message();
                PushMessage.what = 2902;
                PushMessage.obj = msg;
                DdpushHandle.sendMessage(PushMessage);
            }

        }
    };



    /**
     * Dispatches on the "cmd" field of the push JSON. A missing key throws JSONException, which is
     * only printed. A bad list entry therefore leaves mSongList partly refilled without an adapter
     * update, and a bad upload reply closes the dialog without showing a result.
     */
    Handler DdpushHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            String method = "N";
            if (msg.what == 2902) {

                String result = (String) msg.obj;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    method = jsonObject.getString("cmd");

                    if ("RESPONE_GET_RECORDLIST".equals(method)) {


                        // Each entry supplies name, singer, song_id and record_id. The list is
                        // cleared only after "list" is found, so a valid reply replaces the old
                        // rows rather than appending to them.
                        JSONArray list = jsonObject.getJSONArray("list");
                        mSongList.clear();
                        for (int i=0;i<list.length();i++){
                            JSONObject jsonObject1 = list.getJSONObject(i);

                            SongEntity songEntity = new SongEntity();
                            songEntity.setSONG(jsonObject1.getString("name"));
                            songEntity.setSINGER(jsonObject1.getString("singer"));
                            songEntity.setSONGID(jsonObject1.getString("song_id"));
                            songEntity.setRecord_id(jsonObject1.getString("record_id"));
                            mSongList.add(songEntity);

                        }

                        mLuyinAdapter.updateListView(mSongList);

                    } else if ("RESPONE_UPLOAD_RECORD".equals(method)) {

                        // The dialog is dismissed before the status is read. mDialog must already
                        // exist here, which the 2005 and 2006 cases of mHandler provide.
                        mDialog.dismiss();

                        boolean result1 = jsonObject.getBoolean("status");
                        // name and url are copied before the status is checked, so the share
                        // button can pass the entity to MyLuyinEditWorkActivity under
                        // "key_luyinentity".
                        final LuyinEntity mLuyinEntity = new LuyinEntity();
                        mLuyinEntity.setSong(jsonObject.getString("name"));
                        mLuyinEntity.setAttach(jsonObject.getString("url"));

                        if(result1){
                            AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                            dialog.setTitle(R.string.text_upload_rec_title);
                            dialog.setMessage(R.string.text_upload_rec_info);
                            dialog.setNegativeButton(R.string.text_cloud_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                            dialog.setPositiveButton(R.string.text_works_share, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Intent activity = new Intent(mContext, MyLuyinEditWorkActivity.class);
                                    activity.putExtra("key_luyinentity", mLuyinEntity);
                                    mContext.startActivity(activity);
                                }
                            });
                            dialog.create().show();

                        }else if(!result1){

                            AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                            dialog.setTitle(R.string.text_upload_rec_error_title);
                            dialog.setMessage(R.string.text_upload_rec_error_info);
                            dialog.setPositiveButton(R.string.text_cloud_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                            dialog.create().show();
                        }


                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    };




    /**
     * Registered against the activity context here and unregistered in onDestroy; the two calls
     * must stay paired.
     */
    private void initBroadcastReceiver() {

        IntentFilter filter = new IntentFilter();
        filter.addAction("broadcast.getui_end_luyin");
        mContext.registerReceiver(MyBroadcastReciver, filter);
    }


    /**
     * KtvLuyinHolder sends this action when the KTV box answers an upload, which closes the
     * waiting dialog shown by mHandler.
     */
    private BroadcastReceiver MyBroadcastReciver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            ////开始接收每个步骤的广播
            if (intent.getAction().equals("broadcast.getui_end_luyin")) {
                mDialog.dismiss();
            }
        }
    };

    /**
     * 发送信息给ktv
     *
     * @param order 指令
     * @param msg   描述
     */
    private void sendMessages(int order, String msg) {
        // Each call starts a new thread with mHandler, and the field simply takes the latest one.
        mSocketClient = new UniversalSocketThread(mHandler, order, msg, "", true, false);
        mSocketClient.start();
    }

    private void getRecrodListResultProcess(String data) {

        //获取从ktv 返回的信息失败
        if (TextUtils.isEmpty(data) || data.contains("KONE_UDP_OBTAIN_DATA_OP_NO")) {

            ToastUtil.showToastAndCancel(mContext,mContext.getString(R.string.record_music_get_failed));
            return;
        }

        // The final character is always cut off before splitting. A reply whose last row has no
        // terminator therefore loses the last character of its last field.
        data = data.substring(0, data.length() - 1);

        mSongList.clear();
        // Rows are split on newlines and fields on tabs. Rows with fewer than 3 fields are
        // skipped, and so is any other count except 11 or 12; a 10-field row, for example, is
        // dropped without notice.
        String arrayData[] = data.split("\n");
        for (int i = 0; i < arrayData.length; i++) {


            String tempData[] = arrayData[i].split("\t");

            if (tempData.length < 3) {
                continue;
            }

            if (tempData.length == 11) { //11 个字段，最后一项默认 "1"
                // Fields 1, 3 to 6, 9 and 10 are trimmed and parsed as ints. A non-numeric value
                // throws NumberFormatException, which is not caught here.
                SongEntity songEntity = new SongEntity(
                        tempData[0],
                        Integer.parseInt(tempData[1].trim()),
                        tempData[2], Integer.parseInt(tempData[3].trim()),
                        Integer.parseInt(tempData[4].trim()),
                        Integer.parseInt(tempData[5].trim()),
                        Integer.parseInt(tempData[6].trim()),
                        tempData[7],
                        tempData[8],
                        Integer.parseInt(tempData[9].trim()),
                        Integer.parseInt(tempData[10].trim()),
                        "1");
                mSongList.add(songEntity);

            } else if (tempData.length == 12) {

                // Same layout as the 11-field case, with the twelfth field used as given instead
                // of the "1" default.
                SongEntity songEntity = new SongEntity(
                        tempData[0],
                        Integer.parseInt(tempData[1].trim()),
                        tempData[2], Integer.parseInt(tempData[3].trim()),
                        Integer.parseInt(tempData[4].trim()),
                        Integer.parseInt(tempData[5].trim()),
                        Integer.parseInt(tempData[6].trim()),
                        tempData[7],
                        tempData[8],
                        Integer.parseInt(tempData[9].trim()),
                        Integer.parseInt(tempData[10].trim()),
                        tempData[11]);
                mSongList.add(songEntity);

            }

        }

        // Called even when no row parsed, so an unusable reply leaves the view showing an empty
        // list.
        mLuyinAdapter.updateListView(mSongList);


    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Must match the registration in initBroadcastReceiver; unregistering a receiver that was
        // never registered throws IllegalArgumentException.
        mContext.unregisterReceiver(MyBroadcastReciver);
        closeSocket();
    }


    /**
     * Disconnects first, then removes the same listener objects that getRecordList attached, so
     * the shared socket no longer calls back into this fragment. mSocket itself stays non-null.
     */
    private void closeSocket() {
        if (mSocket != null) {

            mSocket.disconnect();
            mSocket.off("connect", onConnect); //连接服务器成功
            mSocket.off("disconnect", onDisconnect);   //与服务器断开连接
            mSocket.off("connect_error", onConnectError);    //连接失败
            mSocket.off("connect_timeout", onConnectTimeoutError);    //连接超时
            mSocket.off("new_msg", onConnectMsg);         //服务器返回来的消息

        }
    }
}
