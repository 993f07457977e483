/*
 * Lists Mp3Info songs by title and artist, each row with a send button. A click shows a waiting
 * dialog and sends the song file through the shared UpMp3Util uploader. The file goes over HTTP to
 * port 8080 on the host in UDPClient.ADDRESS, with a command and the song name as form fields. It
 * then posts a message with what 100 to the Handler given by the caller.
 */
package com.drametro.android.kone.adapter.chat;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.drametro.android.kone.R;
import com.drametro.android.kone.log.Logger;
import com.drametro.android.kone.model.chat.Mp3Info;
import com.drametro.android.kone.socket.UDPClient;
import com.drametro.android.kone.util.DialogUtil;
import com.drametro.android.kone.util.OnUploadProcessListener;
import com.drametro.android.kone.util.UpMp3Util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyListViewAdapter extends BaseAdapter {
	private int pos =-1;
	private Context mContext;
	private List<Mp3Info> mp3Infos;
	/**
	 * vc and mp3Info are fields that every getView call overwrites, so they only hold the row
	 * bound last.
	 */
	private Mp3Info mp3Info;
	private ViewHolder vc;
	private Map<String, String> params;
	
	private Dialog mDialog;
	private Handler tempHandler;
	public MyListViewAdapter(Context context,List<Mp3Info> mp3Infos,Handler mHandler) {
		super();
		this.mContext = context;
		this.mp3Infos = mp3Infos;
		this.tempHandler=mHandler;
	}

	@Override
	public int getCount() {
		return mp3Infos.size();
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the Mp3Info at that position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		vc = null;
		if(null == convertView){
			vc = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.music_list_item_layout, null);
			vc.music_title = (TextView)convertView.findViewById(R.id.music_title);
			vc.music_artist = (TextView)convertView.findViewById(R.id.music_artist);
			vc.btn_send_music =(Button)convertView.findViewById(R.id.btn_send_music);
			convertView.setTag(vc);
		}else{
			vc = (ViewHolder)convertView.getTag();
		}
		
		mp3Info = mp3Infos.get(position);
		
		

		vc.music_title.setText(mp3Info.getTitle());
		vc.music_artist.setText(mp3Info.getArtist());
		
		
		
		// Each bind attaches a new listener that holds this row's position.
		vc.btn_send_music.setOnClickListener(new ElementClickListener(position));
		return convertView;
	}
	
	class ElementClickListener implements View.OnClickListener{
		private int position;
		
		public ElementClickListener(int position) {
			super();
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Reads the list at click time, so the song is whatever sits at that position then.
			Mp3Info mp3Info = mp3Infos.get(position);
			switch(v.getId()){
			case R.id.btn_send_music://发送歌曲
			{
				//显示进度框(发送中)
				if(mDialog==null)
				{
					// Created on the first click and reused by later clicks.
					mDialog =DialogUtil.obtianWaitingProgressDialog(mContext, mContext.getString(R.string.dialog_show_upload_now));
				}
				mDialog.setCanceledOnTouchOutside(false);
				mDialog.show();
				
				// A new map on each click: a command name and the song title sent with the file.
				params = new HashMap<String, String>();
				params.put("yc_http_cmd","httpCmd_pushSong");
				params.put("song_name", mp3Info.getTitle());
				UpMp3Util mp3up =UpMp3Util.getInstance();
				mp3up.setOnUploadProcessListener(new UpMp3Process());
				String add2=UDPClient.ADDRESS;
				mp3up.uploadFile(mp3Info.getUrl(), "key", "http://"+add2+":8080", params);
					
				// Sent right after uploadFile returns, not from the upload callback; the handler
				// gets what 100 with the song title as obj.
				Message tempmsg =new Message();
				tempmsg.what=100;
				tempmsg.obj=mp3Info.getTitle();
				tempHandler.sendMessage(tempmsg);
				break;
			}
			}
		}
		
	}
	/**
	 * Set on the shared uploader before each upload; apart from a log call on completion, its
	 * callbacks do nothing.
	 */
	class UpMp3Process implements OnUploadProcessListener{

		@Override
		public void onUploadDone(int responseCode, String message) {
			Logger.e("", "");
		}

		@Override
		public void onUploadProcess(int uploadSize) {
		}

		@Override
		public void initUpload(int fileSize) {
		}
	}


	static class ViewHolder{
		private TextView music_title;
		private TextView music_artist;
		private Button btn_send_music;
	}
}
