/*
 * Sends one recording-upload command to the KTV box and waits for its UDP answer. The constructor
 * builds the command, starts a SendMSGSocketThread reporting to OrderHandler, and starts a
 * MyRunnable thread. That thread listens on UDPClient.REPLY_PORT until a datagram containing
 * "uploadRecord_V8==>" arrives, then posts it to OrderHandler as message 200008. OrderHandler
 * broadcasts "broadcast.getui_end_luyin", parses the JSON after the marker and shows a success or
 * failure dialog. iswaitfor is cleared only by the listener thread, which ends its own loop.
 */
package com.drametro.android.kone.activity.luyin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.drametro.android.kone.R;
import com.drametro.android.kone.common.AboutPreferences;
import com.drametro.android.kone.common.value.AppConfig;
import com.drametro.android.kone.model.music.LuyinEntity;
import com.drametro.android.kone.model.music.SongEntity;
import com.drametro.android.kone.socket.SendMSGSocketThread;
import com.drametro.android.kone.socket.UDPClient;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

import org.json.JSONException;
import org.json.JSONObject;

public class KtvLuyinHolder {

    private String TAG = "KtvLuyinHolder";
    private Context mContext;
    private SongEntity mSongEntity;
    private SendMSGSocketThread sendThread;
    /**
     * Every receive reuses this one buffer; a datagram longer than 4096 bytes is truncated by
     * DatagramSocket.receive.
     */
    private byte[] buffer = new byte[4096];  //上传录音的 localHost 监听主要是设置buff长度

    public KtvLuyinHolder(Context context, SongEntity songEntity) {
        this.mContext = context;
        this.mSongEntity = songEntity;
        // The upload starts inside the constructor, so each new instance sends one request and
        // starts one more listener thread.
        UpLuyinSong(songEntity);
    }

    public void UpLuyinSong(SongEntity mSongEntity) {
        JSONObject mJSONObject = new JSONObject();

        String member_id=  AboutPreferences.getPreference("user_id");
        // A JSONException from put is only printed, which leaves the object with whatever fields
        // were added before the failure.
        try {
            mJSONObject.put("singer", mSongEntity.getSINGER());
            mJSONObject.put("path", mSongEntity.getPATH());
            mJSONObject.put("member_id", member_id);
            mJSONObject.put("song", mSongEntity.getSONG());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String msg = "";
        if (mJSONObject == null) {
            msg = "uploadRecord_V8==>";
        } else {
            msg = "uploadRecord_V8==>" + mJSONObject.toString();
        }

        // The text sent is AppConfig.MD5 followed by "uploadRecord_V8==>" and the JSON, e.g. MD5 +
        // "uploadRecord_V8==>{"singer":...}". The 1000 is passed to SendMSGSocketThread unchanged.
        String md5 = AppConfig.MD5;
        sendThread = new SendMSGSocketThread(OrderHandler, md5 + msg, 1000);
        sendThread.start();

        // Started right after the send thread, this waits on the reply port independently of it.
        Thread mThread = new Thread(new MyRunnable());
        mThread.start();
    }

    private boolean iswaitfor = true;
    /**
     * Bound to the looper of the thread that creates the holder, so the dialogs are built there.
     * Only message 200008 whose text holds the marker is acted on.
     */
    Handler OrderHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 200008) {
                String msgBackData = (String) msg.obj;
                if (msgBackData.contains("uploadRecord_V8==>")) {

                    // Sent before parsing, so KtvLuyinFragment closes its waiting dialog even if
                    // the JSON below is bad.
                    Intent intent = new Intent("broadcast.getui_end_luyin"); //通知结果返回
                    mContext.sendBroadcast(intent);

                    // Takes the text after the first "#", then after the first "==>". For
                    // "x#uploadRecord_V8==>{...}" the "#" is at 1, the "==>" is at 15 of the rest,
                    // and parsing starts at offset 18. With no "#", indexOf returns -1 and the
                    // whole message is used.
                    int _mark = msgBackData.indexOf("#");
                    String _data = msgBackData.substring(_mark + 1);
                    int _js_mark = _data.indexOf("==>");
                    String data = _data.substring(_js_mark + 3);

                    JSONObject jsonObject = null;

                    try {
                        jsonObject = new JSONObject(data);

                        // data.song and data.audio_id are read before result is checked, so a
                        // reply without "data" throws and no dialog appears.
                        boolean result = jsonObject.getBoolean("result");

                        final LuyinEntity mLuyinEntity = new LuyinEntity();
                        mLuyinEntity.setSong(jsonObject.getJSONObject("data").getString("song"));
                        mLuyinEntity.setAttach(jsonObject.getJSONObject("data").getString("audio_id"));

                        if(result){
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

                        }else if(!result){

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

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };




    private class MyRunnable implements Runnable {
        @Override
        public void run() {
            // Each pass opens a new socket with SO_REUSEADDR set before the bind, receives one
            // datagram and closes the socket in finally. An unmarked datagram or an exception just
            // starts another pass. receive has no timeout, so the thread ends only after a marked
            // reply.
            while (iswaitfor) {
                DatagramSocket udpServer = null;
                try {
                    udpServer = new DatagramSocket(null);
                    udpServer.setReuseAddress(true);
                    udpServer.bind(new InetSocketAddress(UDPClient.REPLY_PORT));
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    udpServer.receive(packet);
                    Log.e("", "监听过程中");
                    if (packet.getLength() > 0) {
                        // The bytes are decoded as GB18030.
                        String msg = new String(packet.getData(), 0, packet.getLength(), "gb18030");
                        Log.e(TAG, "收到数据了" + msg);
                        if (msg.contains("uploadRecord_V8==>")) {
                            // Clearing the flag ends the loop after this pass. The socket is
                            // closed here and again in finally, and the second close has no
                            // further effect.
                            iswaitfor = false;
                            if (udpServer != null) {
                                udpServer.close();
                            }

                            Message msg2 = new Message();
                            msg2.what = 200008;
                            msg2.obj = msg;
                            OrderHandler.sendMessage(msg2);
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "：" + e.toString());
                } finally {
                    if (udpServer != null) {
                        udpServer.close();
                    }
                }
            }
        }
    }
}
