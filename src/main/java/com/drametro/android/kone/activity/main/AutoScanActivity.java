/*
 * Finds boxes on the local network and binds the app to the one the user picks. onCreate starts
 * the animated scan indicator, starts UdpH61BroadcasterService and registers mLoadReceiver. When
 * the box-info broadcast arrives, the animation stops and the found IP entries fill the list.
 * Tapping an entry writes its IP and MAC into static fields of UDPClient and AppConfig, marks the
 * app bound in single-box mode, sends a bind-status broadcast, saves IP, MAC and mode in
 * preferences, starts UpdateService and closes. onDestroy unregisters the receiver and stops the
 * scan service.
 */
package com.drametro.android.kone.activity.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drametro.android.kone.R;
import com.drametro.android.kone.adapter.main.AloneIpAdapter;
import com.drametro.android.kone.common.AboutPreferences;
import com.drametro.android.kone.common.value.AppConfig;
import com.drametro.android.kone.holder.GetGeTuiInfoHolder;
import com.drametro.android.kone.holder.KTVModeHolder;
import com.drametro.android.kone.holder.SaveInfoHolder;
import com.drametro.android.kone.model.box.AloneIpEntity;
import com.drametro.android.kone.service.UdpH61BroadcasterService;
import com.drametro.android.kone.service.UpdateService;
import com.drametro.android.kone.socket.UDPClient;
import com.drametro.android.kone.util.ToastUtil;
import com.drametro.android.kone.util.ToolUtil;
import com.drametro.android.kone.view.NoScrollableListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * 设置——自动扫描绑定 
 */
public class AutoScanActivity extends Activity {
	
	private Context mContext;
	
	private LinearLayout layout_auto_scan_bind_break;
	
	private GifImageView img_scan_animation;
	
	private TextView tv_search_auto_scan;
	
	private NoScrollableListView lst_auto_scan;
	
	private List<AloneIpEntity> mAloneIpList = new ArrayList<AloneIpEntity>();
	
	private AloneIpAdapter mAloneIpAdapter;
	
	Intent mH6intent;
	
	//动画资源文件
	GifDrawable gifDrawable;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auto_scan);
		mContext = this;
		SaveInfoHolder.getSaveInfo(savedInstanceState);
		
		layout_auto_scan_bind_break = (LinearLayout) findViewById(R.id.layout_auto_scan_bind_break);
		layout_auto_scan_bind_break.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		img_scan_animation = (GifImageView) findViewById(R.id.img_scan_animation);
		//设置扫描动画
		try {
			gifDrawable = new GifDrawable(getResources(), R.drawable.img_scan_bind_breakground);
			img_scan_animation.setImageDrawable(gifDrawable);
		} catch (IOException e) {
			e.printStackTrace();
		}
		gifDrawable.start();
		
	
		lst_auto_scan = (NoScrollableListView) findViewById(R.id.lst_auto_scan);
		mAloneIpAdapter = new AloneIpAdapter(mContext, mAloneIpList);
		lst_auto_scan.setAdapter(mAloneIpAdapter);
		
		lst_auto_scan.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes mAloneIpList, which the receiver replaces with the same list it
				// hands the adapter, so the tapped row and the entry read here match.
				String ip = mAloneIpList.get(position).getBoxip();
				String mac = mAloneIpList.get(position).getBoxmac();
				// The chosen box's IP becomes the socket target addresses and the FTP host, held
				// in static fields visible across the app.
				UDPClient.ADDRESS = ip;
				UDPClient.OTHERADDRESS = ip;
				AppConfig.FTP_URL = ip;
				AppConfig.BOX_MAC_VALUE = mac;
				// Takes the first eight characters of the trimmed MD5 digest of a fixed string and
				// appends '#'.
				AppConfig.MD5 = ToolUtil.MD5("88888888" + "YOUR_BOX_SECRET").trim().substring(0, 8) + "#";
				ToastUtil.showToastAndCancel(mContext, mContext.getResources().getString(R.string.setting_bind_dialog_2code_bindRoomSuccess));
				KTVModeHolder.setisH5();
				AppConfig.IS_BIND = true;

				//单机绑定成功，发送广播通知已经绑定成功
				Intent intent = new Intent("com.broadcast.about_bind_status");
				mContext.sendBroadcast(intent);

				AppConfig.IS_SINGLE = true;

				// Mode 0 is Context.MODE_PRIVATE; commit writes synchronously, so the values are
				// stored before the update service starts and the activity finishes.
				SharedPreferences setting = mContext.getSharedPreferences("kone_config", 0);
				SharedPreferences.Editor editor = setting.edit();
				editor.putString("kone_offlinemodel_nowip", ip);
				editor.putString("box_mac_key", mac);
				editor.commit();
				// Stores true, because IS_SINGLE was set just above.
				AboutPreferences.saveBooleanPreference("mode_alone_or_net", AppConfig.IS_SINGLE);
				//推送IP和MAC地址等信息
				new GetGeTuiInfoHolder();
				Intent update_intent = new Intent(mContext,UpdateService.class);
				update_intent.putExtra("update", 4103);
				mContext.startService(update_intent);
				finish();
			}
		});
		
		tv_search_auto_scan = (TextView) findViewById(R.id.tv_search_auto_scan);
		
		// The intent is kept in a field so onDestroy can stop the same service.
		mH6intent = new Intent(mContext, UdpH61BroadcasterService.class);
		mContext.startService(mH6intent);
		// 注册广播
		initRegisterBroadCast();
		
		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		SaveInfoHolder.putSaveInfo(outState);
	}
	
	private void initRegisterBroadCast() {
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("broadcast.h61_bind_get_box_info");
		// Not exported (from API 33): other apps cannot send this action to it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mContext.registerReceiver(mLoadReceiver, mFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mContext.registerReceiver(mLoadReceiver, mFilter);
		}
	}
	
	
	@Override
	protected void onDestroy() {
		//销毁的时候，销毁广播监听
		super.onDestroy();
		// Pairs with the registration made in onCreate; the scan service is stopped with the
		// intent that started it.
		unregisterReceiver(mLoadReceiver);
		mContext.stopService(mH6intent);
		Log.e("", "销毁广播服务");
	}
	
	private BroadcastReceiver mLoadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("broadcast.h61_bind_get_box_info")) {
				// The first matching broadcast switches the screen from searching to showing
				// results.
				tv_search_auto_scan.setText(mContext.getString(R.string.text_auto_scan_ok_search));
				gifDrawable.stop();
				lst_auto_scan.setBackgroundResource(R.drawable.background_auto_scan_list);
				
				// Each broadcast replaces the list instead of merging with it, and clicks index
				// into this new list.
				mAloneIpList = (ArrayList<AloneIpEntity>)intent.getSerializableExtra("broadcast_show_ip_value");
				mAloneIpAdapter.updateListView(mAloneIpList);
				
			}
		}
	};
	

}
