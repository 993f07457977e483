/*
 * Shows a management dialog for one room and sends room commands to the room's IP over UDP. The
 * room's status decides which actions are live: status 0 enables only "open", status 1 enables
 * "close" and "continue". Close sends its command at once. Open and continue open a
 * DialogRoomSetHolder in time mode, and the minutes entered there come back through
 * MyRoomDialogListener as an "openRoom" or "addTime" command. Each command runs on a
 * RoomSocketThread that binds the reply port, sends, waits for one datagram and posts its text to
 * mHandler. mHandler shows a toast, notifies RoomManageListener on success and closes the dialog.
 */
package com.drametro.android.kone.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.drametro.android.kone.Listener.RoomDialogListener;
import com.drametro.android.kone.Listener.RoomManageListener;
import com.drametro.android.kone.R;
import com.drametro.android.kone.common.value.EnumConfig;
import com.drametro.android.kone.model.box.RoomEntity;
import com.drametro.android.kone.socket.UDPClient;
import com.drametro.android.kone.view.BaseAlertDialog;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class DialogRoomManage {
    private Context mContext;
    private RoomEntity mRoomEntity;
    private RoomManageListener mRoomManageListener;

    /**
     * mHandler calls ActionOK on this listener without a null check, so set it before any command
     * can get a successful reply.
     */
    public void setRoomManageListener(RoomManageListener roomManageListener) {
        this.mRoomManageListener = roomManageListener;
    }

    private TextView tv_room_manage_close;
    private TextView tv_room_manage_open;
    private TextView tv_room_manage_continue;

    private BaseAlertDialog mBaseRoomDialog;

    public DialogRoomManage(Context context , RoomEntity roomEntity){
        mContext = context;
        mRoomEntity = roomEntity;
        // The dialog is shown from the constructor, so building the object is enough to display
        // it.
        InitDialog();
    }

    private void InitDialog() {
        if (mBaseRoomDialog == null) {
            mBaseRoomDialog = new BaseAlertDialog(mContext);
        }
        mBaseRoomDialog.show();
        mBaseRoomDialog.setContentView(R.layout.dialog_room_manage);
        mBaseRoomDialog.getWindow().setBackgroundDrawableResource(
                R.color.transparent);

        tv_room_manage_close = (TextView)mBaseRoomDialog.findViewById(R.id.tv_room_manage_close);
        tv_room_manage_continue= (TextView)mBaseRoomDialog.findViewById(R.id.tv_room_manage_continue);
        tv_room_manage_open = (TextView)mBaseRoomDialog.findViewById(R.id.tv_room_manage_open);

        // A status other than 0 or 1 leaves all three views with their layout defaults and
        // attaches no listeners here.
        int status = mRoomEntity.getStatus();

        //表示空房
        if(status==0){
            tv_room_manage_close.setBackgroundResource(R.drawable.room_manage_status1);
            tv_room_manage_continue.setBackgroundResource(R.drawable.room_manage_status1);
            tv_room_manage_open.setBackgroundResource(R.drawable.room_manage_status2);

            // Clearing the listeners makes the actions that don't apply to an empty room do
            // nothing when tapped.
            tv_room_manage_close.setOnClickListener(null);
            tv_room_manage_continue.setOnClickListener(null);
            tv_room_manage_open.setOnClickListener(new MyOnClick());
        }
        else if(status==1){
            tv_room_manage_close.setBackgroundResource(R.drawable.room_manage_status2);
            tv_room_manage_continue.setBackgroundResource(R.drawable.room_manage_status2);
            tv_room_manage_open.setBackgroundResource(R.drawable.room_manage_status1);

            tv_room_manage_close.setOnClickListener(new MyOnClick());
            tv_room_manage_continue.setOnClickListener(new MyOnClick());
            tv_room_manage_open.setOnClickListener(null);
        }
    }


    private class MyOnClick implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.tv_room_manage_close:
                    String s = EnumConfig.ROOM_PASSWORD;
                    // The close command is "closeRoom=>" followed by the stored room password,
                    // with no time field.
                    RoomSocketThread roomSocketThread = new RoomSocketThread("closeRoom=>"+s);
                    roomSocketThread.start();
                    break;

                case R.id.tv_room_manage_continue:
                    // Type 2 opens the input dialog in time mode. Action 301 is mapped to
                    // "addTime" in getTime and 302 to "openRoom".
                    mDialogRoomSetHolder = new DialogRoomSetHolder(mContext,2,mRoomEntity,301);
                    mDialogRoomSetHolder.setmRoomDialogListener(new MyRoomDialogListener());
                    break;

                case R.id.tv_room_manage_open:
                    mDialogRoomSetHolder = new DialogRoomSetHolder(mContext,2,mRoomEntity,302);
                    mDialogRoomSetHolder.setmRoomDialogListener(new MyRoomDialogListener());
                    break;
            }
        }
    }

    private DialogRoomSetHolder mDialogRoomSetHolder;


    private class MyRoomDialogListener implements RoomDialogListener{

        @Override
        public void getTime(String s, int roomAction) {
            StringBuilder stringBuilder = new StringBuilder();
            // An action other than 301 or 302 leaves the builder empty, so the command would start
            // with "=>".
            if(roomAction==301){
                stringBuilder.append("addTime");
            }else if(roomAction==302){
                stringBuilder.append("openRoom");
            }

            // Example: input "2" with action 302 gives "openRoom=>120<=" plus the password,
            // because minutes are turned into seconds. Empty or non-numeric input makes
            // Integer.parseInt throw here, before any thread starts.
            stringBuilder.append("=>")
                    .append(Integer.parseInt(s)*60).append("<=")
                    .append(EnumConfig.ROOM_PASSWORD);
            //开通时长
            RoomSocketThread roomSocketThread = new RoomSocketThread(stringBuilder.toString());
            roomSocketThread.start();
        }

        @Override
        public void PassWordOK(RoomEntity mRoomEntity) {

        }
    }


    private class RoomSocketThread extends Thread{
        private String mMsg;
        public RoomSocketThread(String msg){
            mMsg=msg;
        }

        @Override
        public void run() {
            super.run();

            // The reply socket is bound before sendMsg runs, so an answer that comes back quickly
            // still reaches a bound port.
            DatagramSocket receiveSocket = null;
            try{
                //本地IP绑定
                receiveSocket = new DatagramSocket(null);
                receiveSocket.setReuseAddress(true);
                receiveSocket.bind(new InetSocketAddress(UDPClient.REPLY_PORT));
                //接收数据包
                receiveSocket.setSoTimeout(6000);
                // The packet gets a new array the size of buffer, 10240 bytes. A longer datagram
                // is cut to that length.
                DatagramPacket receiveDatagramPacket =new DatagramPacket(new byte[buffer.length],buffer.length);
                //发送数据
                sendMsg(mMsg);
                receiveSocket.receive(receiveDatagramPacket);
                // 获取数据包中的ip
                InetAddress inetAddress = receiveDatagramPacket.getAddress();
                // 获取数据包的长度
                int length = receiveDatagramPacket.getLength();
                // 接收数据
                if (length > 0) {
                    // 将接受的数据转换成字符串
                    String data = new String(receiveDatagramPacket.getData(),
                            0, length,"gb18030");
                    // Only obj is filled in. mHandler ignores what and reads just the text.
                    Message msg = new Message();
                    msg.obj = data;
                    mHandler.sendMessage(msg);
                    Log.e("", "UDP接收到来自：" + inetAddress.getHostAddress()
                            + "的数据有：" + data);
                }
                if(receiveSocket !=null){
                    receiveSocket.close();
                }
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                if(receiveSocket !=null){
                    receiveSocket.close();
                }
            }

        }
    }

    private byte[] buffer=new byte[10240];
    /**
     * Sends the command from a temporary socket on any free local port to BOX_PORT at the room's
     * IP. The answer is expected on REPLY_PORT, which RoomSocketThread bound before the call.
     */
    void sendMsg(String msg) throws Exception {
        // 向服务器发送数据
        // 解析目标IP
        final InetAddress serverIp = InetAddress.getByName(mRoomEntity.getIp());
        // 创建发送用的Socket
        DatagramSocket sendSocket = new DatagramSocket();
        try {
            // 获取要发送的字节数组长度
            int sendNum = msg == null ? 0 : msg.getBytes("gb18030").length;

            //发送数据包
            DatagramPacket sendDatagramPacket=new DatagramPacket(msg.getBytes("gb18030"),sendNum,serverIp,UDPClient.BOX_PORT);
            sendSocket.send(sendDatagramPacket);
        } finally {
            if (sendSocket != null) {
                // 关闭资源
                sendSocket.close();
            }
        }
    }

    /**
     * This handler runs on the looper of the thread that built the dialog, so it can show toasts
     * and dismiss the dialog.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String data = (String) msg.obj;
            String substring="";
            // The first matching prefix wins, and its length is skipped. For example,
            // "openRoom=>OK" gives index 0 + 10 and the toast "OK". A reply with none of these
            // prefixes shows an empty toast.
            if(data.contains("openRoom=>")){
                int index = data.indexOf("openRoom=>")+10;
                substring = data.substring(index);
            }
            else if(data.contains("addTime=>")){
                int index = data.indexOf("addTime=>")+9;
                substring = data.substring(index);
            }
            else if(data.contains("closeRoom=>")){
                int index = data.indexOf("closeRoom=>")+11;
                substring = data.substring(index);
            }

            Toast.makeText(mContext,substring,Toast.LENGTH_SHORT).show();
            // Success is judged only by whether the text contains "成功". The dialog below is
            // dismissed either way.
            if(data.contains("成功")){
                mRoomManageListener.ActionOK();
            }

            if (mBaseRoomDialog != null && mBaseRoomDialog.isShowing()) {
                mBaseRoomDialog.dismiss();
            }
        }
    };

}
