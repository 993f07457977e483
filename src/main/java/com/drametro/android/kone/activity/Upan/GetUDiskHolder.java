/*
 * Asks a device for its USB disk list with a socket command, then waits for the list on a UDP
 * port. The constructor sends order 200014 through a UniversalSocketThread that is given
 * OrderHandler. A reply with code -200014 holding the scan marker shows its status as a toast.
 * Unless that status contains 未检测, it starts a background loop. The loop binds
 * UDPClient.REPLY_PORT, reads one datagram per pass and stops at the first packet with the list
 * marker, handing that text to the scan-end listener. The listener must be set before that packet
 * arrives.
 */
package com.drametro.android.kone.activity.Upan;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.drametro.android.kone.Listener.UDiskScanEndListener;
import com.drametro.android.kone.holder.SocketOperateHolder;
import com.drametro.android.kone.socket.UDPClient;
import com.drametro.android.kone.socket.UniversalSocketThread;
import com.drametro.android.kone.util.ToastUtil;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

/**
 * 获取U盘列表
 */

public class GetUDiskHolder {
    private Context mContext;
    private String TAG = "GetUDiskHolder";
    private UniversalSocketThread mSocketClient;
    private SocketOperateHolder mSocketOperateHolder;
    private UDiskScanEndListener mUDiskScanEndListener;
    /**
     * Shared 4 KB receive buffer reused by every packet; a longer datagram is cut to 4096 bytes by
     * DatagramPacket.
     */
    private byte[] buffer = new byte[1024 * 4];
    /**
     * Loop flag, cleared only when the list packet arrives.
     */
    private boolean iswaitfor = true;

    public GetUDiskHolder(Context context) {
        mContext = context;
        mSocketOperateHolder = new SocketOperateHolder();
        // The request goes out during construction, so callers set the listener afterwards; this
        // works because the list only comes after the status reply has started the receiver.
        sendMessages(200014, mSocketOperateHolder.getUDiskList());
    }


    Handler OrderHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int ORDER_STATUES = msg.what;
            String message = (String) msg.obj;
            Log.e(TAG, message);
            if (ORDER_STATUES == -200014) {
                int isUpan = message.indexOf("usbPlaySongScanUsb#");
                Log.e(TAG, message);
                if (isUpan > -1) {
                    // Takes the text between the first '#' and the last '_', so
                    // "usbPlaySongScanUsb#ok_1" gives "ok"; it needs a '_' after the '#'.
                    String stateUpan = message.substring(message.indexOf("#") + 1, message.lastIndexOf("_"));
                    ToastUtil.showToastAndCancel(mContext, stateUpan);

                    if (!stateUpan.contains("未检测")) {
                        // Each qualifying reply starts a new receiver thread.
                        new Thread(new MyRunnable()).start();
                    }
                }
            }
        }
    };

    private void sendMessages(int order, String orderString) {
        mSocketClient = new
                UniversalSocketThread(OrderHandler, order, orderString, "", true, false);
        mSocketClient.start();
    }

    private class MyRunnable implements Runnable {
        @Override
        public void run() {
            while (iswaitfor) {
                DatagramSocket dSocket = null;
                try {
                    dSocket = new DatagramSocket(null);
                    // Reuse must be set before bind to take effect, which is why the socket is
                    // created unbound and the port is rebound on every pass.
                    dSocket.setReuseAddress(true);
                    dSocket.bind(new InetSocketAddress(UDPClient.REPLY_PORT));
                    DatagramPacket dp = new DatagramPacket(buffer, buffer.length);
                    // Blocks until a datagram arrives, with no timeout.
                    dSocket.receive(dp);
                    if (dp.getLength() > 0) {
                        String mUDiskList = new String(dp.getData(), 0, dp.getLength(), "gb18030");
                        if (mUDiskList.contains("usbPlaySongScanUsbList#")) {

                            // Cleared before the callback so the loop ends after this pass.
                            iswaitfor = false;
                            mUDiskScanEndListener.ScanEnd(mUDiskList);
                            Log.e(TAG, "获取U盘扫描：" + mUDiskList);

                        }
                    }
                } catch (Exception e) {
                    // Any error is only logged, and the loop retries with a fresh socket.
                    Log.e(TAG, "U盘扫描出错：" + e.toString());
                } finally {
                    if (dSocket != null) {
                        // Closed on every pass so the next pass can bind the port again.
                        dSocket.close();
                    }
                }
            }
        }

    }


    public void setUDiskScanEndListener(UDiskScanEndListener mUDiskScanEndListener) {
        this.mUDiskScanEndListener = mUDiskScanEndListener;
    }
}
