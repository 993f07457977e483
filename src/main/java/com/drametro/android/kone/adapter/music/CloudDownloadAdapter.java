/*
 * Renders a list of bound devices, each row showing the device MAC with an operation footer that
 * expands or collapses. Expansion lives in each entity's select flag, and lastSelectedEntity
 * records the last expanded entity so opening a new row collapses it. A click listener bound to
 * each row's position either toggles expansion, opens a payment dialog, or asks for confirmation
 * before posting an unbind request. When that request returns a true "result", the JSON response
 * is posted to the caller's Handler so the screen can react.
 */
package com.drametro.android.kone.adapter.music;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.drametro.android.kone.R;
import com.drametro.android.kone.common.AboutPreferences;
import com.drametro.android.kone.dialog.DialogPayment;
import com.drametro.android.kone.holder.KoneAnimationHolder;
import com.drametro.android.kone.model.user.EquipmentEntity;
import com.drametro.android.kone.util.HttpGetPostUtil;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudDownloadAdapter extends BaseAdapter {
	
	private Context mContext;
	private Activity mAcitivity;
	private List<EquipmentEntity> mEquipmentList;
	private KoneAnimationHolder mKoneAnimationHolder;
	/**
	 * Still points at an entity after its row is collapsed or the list is replaced; the next
	 * expansion just sets that flag false again.
	 */
	private EquipmentEntity lastSelectedEntity;
	/**
	 * Receives the success message from paymentOrder; handed to every row listener.
	 */
	private Handler mHandler;
	
	public CloudDownloadAdapter(Handler mHandler , Context mContext ,Activity mAcitivity, List<EquipmentEntity> mEquipmentList) {
		this.mHandler = mHandler;
		this.mContext = mContext;
		this.mAcitivity = mAcitivity;
		this.mEquipmentList = mEquipmentList;
		// One animation helper is shared by all rows of this adapter.
		this.mKoneAnimationHolder = new KoneAnimationHolder(mContext);
	}
	
	public void updateListView(List<EquipmentEntity> mEquipmentList){
		this.mEquipmentList=mEquipmentList;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mEquipmentList.size();
	}

	@Override
	public Object getItem(int position) {
		return mEquipmentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		EquipmentEntity _entity = mEquipmentList.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView=LayoutInflater.from(mContext).inflate(R.layout.adapter_cloud_download, null);
			holder.img_cloud_shebei_listitem_arrow = (ImageView) convertView.findViewById(R.id.img_cloud_shebei_listitem_arrow);
			holder.layout_cloud_shebei_listitem_right = (LinearLayout) convertView.findViewById(R.id.layout_cloud_shebei_listitem_right);
			holder.layout_cloud_shebei_listitem_left = (RelativeLayout) convertView.findViewById(R.id.layout_cloud_shebei_listitem_left);
			holder.tv_listitem_num = (TextView) convertView.findViewById(R.id.tv_listitem_num);
			holder.tv_equipment_name = (TextView) convertView.findViewById(R.id.tv_equipment_name);
			holder.tv_expiry_time = (TextView) convertView.findViewById(R.id.tv_expiry_time);
			holder.layout_item_foot_operate = (LinearLayout) convertView.findViewById(R.id.layout_item_foot_operate);
			holder.layout_yunxiazai_xufei = (LinearLayout)  convertView.findViewById(R.id.layout_yunxiazai_xufei);
			holder.layout_jiechu_bangding = (LinearLayout) convertView.findViewById(R.id.layout_jiechu_bangding);
			holder.view_listitem_bottom_gap = convertView.findViewById(R.id.view_listitem_bottom_gap);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_equipment_name.setText(_entity.getMac());//设备mac
		// A new listener is made on every bind so it captures this row's current position; a
		// recycled view therefore acts on the item now shown, not the one it was first inflated
		// for.
		ElementClickListener listener = new ElementClickListener(mHandler , position);
		holder.layout_cloud_shebei_listitem_right.setOnClickListener(listener);
		holder.layout_cloud_shebei_listitem_left.setOnClickListener(listener);
		holder.layout_yunxiazai_xufei.setOnClickListener(listener);
		holder.layout_jiechu_bangding.setOnClickListener(listener);
		
		// getView runs for every visible row after each notifyDataSetChanged, so the show or hide
		// animation is started for all visible rows on each toggle, not only the row that changed.
		if (_entity.isSelect()) {
			holder.img_cloud_shebei_listitem_arrow.setImageResource(R.drawable.circle_arrow_up);
			mKoneAnimationHolder.startItemMenuShowAnim(holder.layout_item_foot_operate, holder.view_listitem_bottom_gap);
		}else{
			holder.img_cloud_shebei_listitem_arrow.setImageResource(R.drawable.circle_arrow_down);
			mKoneAnimationHolder.startItemMenuHideAnim(holder.layout_item_foot_operate, holder.view_listitem_bottom_gap);
		}
		
		return convertView;
	}
	
	//list──item点击事件
	private class ElementClickListener implements View.OnClickListener{

		private Handler mHandler;
		private int position;
		
		public ElementClickListener(Handler handler, int position){
			this.mHandler = handler;
			this.position = position;
		}
		
		@Override
		public void onClick(View v) {
			int id = v.getId();
			// The item is looked up by position at click time, so it is taken from whatever list
			// the adapter holds then.
			EquipmentEntity _item = mEquipmentList.get(position);
			switch(id){
			//单击元素本身，操作
			case R.id.layout_cloud_shebei_listitem_right:
			case R.id.layout_cloud_shebei_listitem_left:
				// A tap on an expanded row collapses it; a tap on a collapsed row collapses the
				// previous one first. Example: row 2 open, tap row 5, row 2 becomes false, row 5
				// true, and lastSelectedEntity becomes row 5.
				if (_item.isSelect()) {
					_item.setSelect(false);
					CloudDownloadAdapter.this.notifyDataSetChanged();
				}else{
					if (lastSelectedEntity!=null) {
						lastSelectedEntity.setSelect(false);
					}
					_item.setSelect(true);
					lastSelectedEntity = _item;
					CloudDownloadAdapter.this.notifyDataSetChanged();
				}
				break;
			//云下载续费
			case R.id.layout_yunxiazai_xufei:
				// The dialog is built with the item's username and the instance is not stored.
				new DialogPayment(mContext, mAcitivity, _item.getUsername(), 1);
				break;
			//取消绑定设备
			case R.id.layout_jiechu_bangding:
				// Unbinding goes through a confirmation dialog before any request is made.
				UnBindYunDialog(mHandler , _item.getId());
				break;
			}
		}
	}
	
	/**
	 * Only the positive button starts the request, forwarding the same handler and id; the
	 * negative button just dismisses.
	 */
	private void UnBindYunDialog(final Handler mHandler , final String id){
		AlertDialog.Builder _builder = new AlertDialog.Builder(mContext);
		_builder.setTitle(R.string.text_un_bind_yun_title);
		_builder.setMessage(R.string.text_un_bind_yun_message);
		_builder.setPositiveButton(R.string.delete_work_ok, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int arg1) {
				paymentOrder(mHandler , id);
			}
		});
		_builder.setNegativeButton(R.string.delete_work_no, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		_builder.create().show();
	}
	
	/**
	 * 解除绑定
	 */
	public void paymentOrder(final Handler mHandler , final String id){
		// The token is read from preferences on each call, so the currently stored value is sent.
		String token = AboutPreferences.getPreference("user_access_token");
		RequestParams _params=new RequestParams();
		_params.put("id", id);
		_params.put("token", token);
		String url = "http://service.example/web.php?r=expand/Single_del";
		HttpGetPostUtil.post(url, _params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// getBoolean throws JSONException when "result" is missing or not boolean;
					// that is caught and only printed, so the Handler gets nothing, as with a
					// false result.
					boolean result = response.getBoolean("result");
					if (result) {
						// The whole response travels in obj and what is set to 2102, so the
						// receiving Handler must switch on that code.
						Message _message = new Message();
						_message.obj = response;
						_message.what = 2102;
						mHandler.sendMessage(_message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Both failure overrides only call super, so a failed request leaves the Handler and
			// the user without notice.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}

	/**
	 * Looked up once per inflated row and kept in its tag; tv_listitem_num and tv_expiry_time are
	 * found here but not set in getView.
	 */
	final class ViewHolder {
		LinearLayout layout_cloud_shebei_listitem_right;
		RelativeLayout layout_cloud_shebei_listitem_left;
		ImageView img_cloud_shebei_listitem_arrow ;
		TextView tv_listitem_num;
		TextView tv_equipment_name;//设备名称
		TextView tv_expiry_time;//到期时间
		LinearLayout layout_item_foot_operate;
		LinearLayout layout_yunxiazai_xufei;
		LinearLayout layout_jiechu_bangding;
		View view_listitem_bottom_gap;
	}
}
