/*
 * Shows Wi-Fi network names and turns taps into commands sent through GetWifiDataHolder. Tapping a
 * row opens a dialog asking for a password and, when one is entered, sends connectToWIFI with the
 * name and password. Tapping the row's image asks for confirmation and sends forgetWIFI with the
 * name. Each bind attaches an OnMyClick carrying the row position, and its onClick tells the two
 * targets apart by view id.
 */
package com.drametro.android.kone.adapter.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drametro.android.kone.R;
import com.drametro.android.kone.holder.socket.GetWifiDataHolder;
import com.drametro.android.kone.model.main.WifiEntity;
import com.drametro.android.kone.util.ToastUtil;

import java.util.List;

/** 显示wifi热点列表 */
public class WifiAdapter extends BaseAdapter {

	private List<WifiEntity> WifiEntityList;
	private LayoutInflater _inflater;
	private Context mContext;
	private GetWifiDataHolder mGetWifiDataHolder;

	public WifiAdapter(Context context, List<WifiEntity> _wifiEntityList) {
		WifiEntityList = _wifiEntityList;
		mContext = context;
		// One holder is created per adapter and shared by both dialogs.
		mGetWifiDataHolder = new GetWifiDataHolder(mContext);

	}

	/**
	 * 添加数据更新view
	 * */
	public void updateListView(List<WifiEntity> _wifiEntityList) {
		WifiEntityList = _wifiEntityList;
		notifyDataSetChanged();// 数据集变化后,通知adapter
	}

	@Override
	public int getCount() {
		return WifiEntityList.size();
	}

	@Override
	public Object getItem(int position) {
		return WifiEntityList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflation uses the parent's context, while dialogs and strings use mContext.
			_inflater = LayoutInflater.from(parent.getContext());
			convertView = _inflater.inflate(R.layout.adapter_wifi_item, null);
			holder = new ViewHolder();
			holder.layout_wifi_item = (RelativeLayout) convertView
					.findViewById(R.id.layout_wifi_item);// 点击wifi的点击事件监听
			holder.imgbtn_re_set_connect = (ImageView) convertView
					.findViewById(R.id.imgbtn_re_set_connect);// 取消连接这个Wifi
			holder.tv_wifi_name = (TextView) convertView
					.findViewById(R.id.tv_wifi_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_wifi_name.setText(WifiEntityList.get(position).getWifiName());
		// New listeners replace the old ones on each bind, so a recycled row reports its current
		// position to both targets.
		holder.layout_wifi_item.setOnClickListener(new OnMyClick(position));
		holder.imgbtn_re_set_connect.setOnClickListener(new OnMyClick(position));
		return convertView;
	}

	/**
	 * 点击wifi的点击事件的监听
	 */
	private class OnMyClick implements View.OnClickListener {
		int postion;

		public OnMyClick(int postion) {
			this.postion = postion;
		}

		@Override
		public void onClick(View v) {
			// The entity is looked up at click time from the list current then; a view with any
			// other id falls through the switch and does nothing.
			WifiEntity entity = WifiEntityList.get(postion);
			switch (v.getId()) {
			case R.id.layout_wifi_item:
				setConnect(entity);
				break;
			case R.id.imgbtn_re_set_connect:
				CloseConnect(entity);
				break;
			}
		}
	}

	static class ViewHolder {
		private RelativeLayout layout_wifi_item;

		private ImageView imgbtn_re_set_connect;
		private TextView tv_wifi_name;

	}

	/**
	 * 连接wifi的窗口
	 */
	private void setConnect(final WifiEntity mWifiEntity) {
		// A new EditText is made for each dialog and read later in the positive handler, which is
		// why it is final.
		final EditText codeEt = new EditText(mContext);
		codeEt.setHint(mContext.getString(R.string.text_wifi_connect_dialog_tishi1));// 密码输入提示
		// The title format string receives the network name as its single argument.
		String format = String.format(mContext.getResources().getString(
				R.string.text_wifi_connect_dialog_title1), mWifiEntity
				.getWifiName());
		new AlertDialog.Builder(mContext)
				.setTitle(format)
				.setMessage(
						mContext.getString(R.string.text_wifi_connect_dialog_title2))
				.setView(codeEt)
				.setPositiveButton(mContext.getString(R.string.power_off_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								String pass = codeEt.getText().toString().trim();
								// Input is trimmed first, so a password made only of spaces counts
								// as empty and only a toast is shown, with no command sent.
								if ("".equals(pass)) {
									ToastUtil
											.showToastAndCancel(
													mContext,
													mContext.getString(R.string.text_wifi_connect_dialog_title2));// 提示密码不能为空
								} else {
									// The command name, network name and password are passed in
									// this order.
									mGetWifiDataHolder.SettingXmlOrder2(
											"connectToWIFI",
											mWifiEntity.getWifiName(),
											pass);
									dialog.dismiss();
								}
							}
						})
				.setNegativeButton(mContext.getString(R.string.power_off_no), null)
				.show();
	}

	/**
	 * 取消连接的提示窗口
	 * 
	 * */
	private void CloseConnect(final WifiEntity mWifiEntity) {
		String format = String
				.format(mContext.getResources().getString(R.string.text_wifi_re_connect_title),
						mWifiEntity.getWifiName());

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.text_un_bind_title);
		builder.setMessage(format);
		builder.setPositiveButton(R.string.power_off_ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Forgetting a network needs only its name, so the single-value command is
						// used.
						mGetWifiDataHolder.SettingXmlOrder("forgetWIFI",
								mWifiEntity.getWifiName());
						dialog.dismiss();
					}
				});
		// The negative button only dismisses, with no command sent.
		builder.setNegativeButton(R.string.power_off_no,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
}
