/*
 * Lists the phone's music from the media store, newest first, and hands it to UploadMp3Adapter.
 * The query runs synchronously in onCreate before the adapter is set, and the back bar closes the
 * screen.
 */
package com.drametro.android.kone.activity.chat;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.drametro.android.kone.R;
import com.drametro.android.kone.adapter.chat.UploadMp3Adapter;
import com.drametro.android.kone.model.chat.Mp3Info;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：手机里的音乐（媒体库），每首可推送到电视（UploadMp3Adapter）
 */
public class ChatLocalMp3Activity extends Activity {
	private ListView lv_chat_mp3_listview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_local_mp3);
		lv_chat_mp3_listview = (ListView) findViewById(R.id.lv_chat_mp3_listview);
		LinearLayout layout_mp3_title_back_ll = (LinearLayout) findViewById(R.id.layout_mp3_title_back_ll);
		layout_mp3_title_back_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lv_chat_mp3_listview.setAdapter(new UploadMp3Adapter(this, getMp3Infos()));
	}

	/**
	 * 媒体库里的音乐，按添加时间倒序
	 */
	private List<Mp3Info> getMp3Infos() {
		List<Mp3Info> list = new ArrayList<Mp3Info>();
		// The column order here fixes the cursor indexes used below: 0 title, 1 artist, 2 file
		// path, 3 size. Reordering this array means changing the getString and getLong calls to
		// match.
		String[] projection = { MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
				MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.SIZE };
		// IS_MUSIC != 0 keeps only entries the media store flags as music, so ringtones, alarms
		// and notifications are left out.
		Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
				MediaStore.Audio.Media.IS_MUSIC + "!=0", null, MediaStore.Audio.Media.DATE_ADDED + " DESC");
		// The resolver can return null; the caller then gets an empty list and the screen shows no
		// rows.
		if (cursor == null) {
			return list;
		}
		while (cursor.moveToNext()) {
			Mp3Info info = new Mp3Info();
			info.setTitle(cursor.getString(0));
			info.setArtist(cursor.getString(1));
			info.setUrl(cursor.getString(2));
			info.setSize(cursor.getLong(3));
			list.add(info);
		}
		cursor.close();
		return list;
	}
}
