/*
 * Lists rooms in a grid filled from broadcasts sent by GetRoomService. onCreate shows a progress
 * dialog, starts the service and registers a receiver. Each room broadcast replaces the list,
 * updates the adapter, clears the refresh flag and hides the dialog. Tapping a room opens a
 * password dialog and then a management dialog, whose confirm action restarts the service to
 * reload the list. onDestroy stops the service and unregisters the receiver.
 */
package com.drametro.android.kone.activity.user;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.drametro.android.kone.Listener.RoomDialogListener;
import com.drametro.android.kone.Listener.RoomManageListener;
import com.drametro.android.kone.R;
import com.drametro.android.kone.adapter.main.RoomAdapter;
import com.drametro.android.kone.dialog.DialogRoomManage;
import com.drametro.android.kone.dialog.DialogRoomSetHolder;
import com.drametro.android.kone.holder.SaveInfoHolder;
import com.drametro.android.kone.model.box.RoomEntity;
import com.drametro.android.kone.service.GetRoomService;
import com.drametro.android.kone.view.BaseProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class RoomManageActivity extends Activity {

    private LinearLayout layout_room_break;
    private RelativeLayout layout_room_refresh;
    private GridView lst_room_info;

    private RoomAdapter mRoomAdapter;
    private List<RoomEntity> mRoomList = new ArrayList<>();
    private Intent mGetRoomIntent;
    private Context mContext;
    private BaseProgressDialog mDialog;
    /**
     * Set when the refresh button starts a reload and cleared only by the next room broadcast, so
     * repeated taps in between only show a toast.
     */
    private boolean isRefresh = false;
    private DialogRoomSetHolder mDialogRoomSetHolder;
    private DialogRoomManage mDialogRoomManage;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_manage_page);
        mContext = this;
        // 从销毁前保存的 Bundle 中读取信息
        SaveInfoHolder.getSaveInfo(savedInstanceState);

        InitView();

        mDialog = new BaseProgressDialog(mContext,this.mContext.getString(R.string.processing_loading_remind));
        // Touching outside cannot dismiss the dialog; it closes when a room broadcast arrives.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();

        mGetRoomIntent = new Intent(mContext,GetRoomService.class);
        startService(mGetRoomIntent);

        InitBroadcastReceiver();

    }

    private void InitView() {
        layout_room_break = (LinearLayout) findViewById(R.id.layout_room_break);
        layout_room_refresh = (RelativeLayout) findViewById(R.id.layout_room_refresh);
        layout_room_break.setOnClickListener(new MyOnclick());
        layout_room_refresh.setOnClickListener(new MyOnclick());

        lst_room_info = (GridView) findViewById(R.id.lst_room_info);
        mRoomAdapter = new RoomAdapter(mContext,mRoomList);
        lst_room_info.setAdapter(mRoomAdapter);
        lst_room_info.setOnItemClickListener(new MyOnItemClick());

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SaveInfoHolder.putSaveInfo(outState);
    }

    /**
     * 注册广播
     */
    private void InitBroadcastReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("broadcast.get_room_info");//只有持有相同的action的接受者才能接收此广播
        // Not exported (from API 33): other apps cannot send this action to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(mBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mBroadcastReceiver, filter);
        }
    }

    /**
     * The service is stopped and started again so that a new load begins; the dialog stays shown
     * until the next broadcast.
     */
    private void Refresh(){
        mDialog.show();
        stopService(mGetRoomIntent);
        startService(mGetRoomIntent);
    }

    /**
     * 定义广播接受者
     */
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("broadcast.get_room_info")){

                // The list field is replaced by the received list rather than filled, so item
                // clicks index the same list that was handed to the adapter.
                mRoomList = (ArrayList<RoomEntity>) intent.getSerializableExtra("broadcast_room_info_value");
                mRoomAdapter.updateListView(mRoomList);
                isRefresh = false;
                mDialog.dismiss();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the service and unregistering the receiver keep further broadcasts from
        // reaching this destroyed page's adapter and dialog.
        mContext.stopService(mGetRoomIntent);
        mDialog.dismiss();
        // 取消注册
        unregisterReceiver(mBroadcastReceiver);
    }


    private class MyOnclick implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id){
                case R.id.layout_room_break:
                    finish();
                    break;
                case R.id.layout_room_refresh:
                    if (!isRefresh) {
                        isRefresh = true;
                        Refresh();
                    }else {
                        Toast.makeText(mContext,"不建议刷新太频繁",Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }

    /**
     * 房间管理项点击事件
     */
    private class MyOnItemClick implements AdapterView.OnItemClickListener{
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes mRoomList, which holds the last broadcast list and is empty before
            // the first one arrives.
            RoomEntity mItem = mRoomList.get(position);
            // A new dialog object is made on each click; confirming the password reaches
            // PassWordOK below.
            mDialogRoomSetHolder = new DialogRoomSetHolder(mContext,1,mItem,0);
            mDialogRoomSetHolder.setmRoomDialogListener(new MyRoomDialogListener());
        }
    }

    /**
     *房间管理弹出密码框点击确定
     */
    private class MyRoomDialogListener implements RoomDialogListener{

        /**
         * Empty; nothing is done with this callback on this screen.
         */
        @Override
        public void getTime(String str, int i) {}

        @Override
        public void PassWordOK(RoomEntity mRoomEntity) {
            mDialogRoomManage = new DialogRoomManage(mContext,mRoomEntity);
            mDialogRoomManage.setRoomManageListener(new MyRoomManageListener());
        }
    }

    /**
     * 房间管理弹出框事件回调
     */
    private class MyRoomManageListener implements RoomManageListener{
        @Override
        public void ActionOK() {
            // Reloads after a management action; unlike the refresh button, this path neither
            // checks nor sets isRefresh.
            Refresh();
        }
    }

}
