/*
 * Shows a list of box addresses passed in the launching intent and, when one is tapped, makes it
 * the target for later socket and FTP traffic by writing it to static fields of UDPClient and
 * AppConfig. It then asks that box for KONE_GT_INFO on a UniversalSocketThread and closes; the
 * reply reaches mHandler on the main thread and fills two more AppConfig fields.
 */
package com.drametro.android.kone.nouse.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.drametro.android.kone.R;
import com.drametro.android.kone.adapter.main.AloneIpAdapter;
import com.drametro.android.kone.common.value.AppConfig;
import com.drametro.android.kone.model.box.AloneIpEntity;
import com.drametro.android.kone.socket.UDPClient;
import com.drametro.android.kone.socket.UniversalSocketThread;

import java.util.ArrayList;
import java.util.List;

public class DialogAloneIpAcitity extends Activity {
	private Context mContext;
	private AloneIpAdapter mAloneIpAdapter;
	private List<AloneIpEntity> mAloneIpList = new ArrayList<AloneIpEntity>();
	private ListView lst_alone_ip_list;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_alone_ip);
		mContext = this;
		// The extra must hold the ArrayList put there by the caller; the adapter and the click
		// handler both read this same list, so click positions match list indexes.
		mAloneIpList = (ArrayList<AloneIpEntity>) getIntent()
				.getSerializableExtra("broadcast_show_ip_value");
		lst_alone_ip_list = (ListView) findViewById(R.id.lst_alone_ip_list);
		mAloneIpAdapter = new AloneIpAdapter(mContext, mAloneIpList);
		lst_alone_ip_list.setAdapter(mAloneIpAdapter);
		lst_alone_ip_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String boxip = mAloneIpList.get(position).getBoxip();
				UDPClient.ADDRESS = boxip;
				UDPClient.OTHERADDRESS = boxip;
				AppConfig.FTP_URL = boxip;
				// Sends the request before finish(); the reply comes back to mHandler as message
				// -2201.
				getGetuiInfo();
				finish();
			}
		});
	}

	/**
	 * Created on the main thread, so replies are handled there; it keeps receiving after finish()
	 * and only writes static AppConfig fields, never this activity's views.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -2201:
				String result = (String) msg.obj;
				if (result.indexOf("KONE_GT_INFO" + "#") > -1) {
					// Example: KONE_GT_INFO#abc#123 splits to [KONE_GT_INFO, abc, 123], giving QR
					// code abc and box id 123.
					String[] infoStr = result.split("#");
					AppConfig.GE_TUI_QR_CODE = infoStr[1];
					AppConfig.GE_TUI_BOX_ID = infoStr[2];
				}
				break;

			default:
				break;
			}
		}
	};

	private void getGetuiInfo() {
		// Its negative must match the case in mHandler that reads the reply.
		int commandId = 2201;
		String commandstr = AppConfig.MD5 + "KONE_GT_INFO";
		UniversalSocketThread thread = new UniversalSocketThread(mHandler,
				commandId, commandstr, "", true, false);
		thread.start();
	}
}
