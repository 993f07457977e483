/*
 * Lets the user build the photo set for one song's music video before moving on to MVSendActivity.
 * onCreate fills photoList from the list kept on KoneApplication, or with a single placeholder
 * entry, and gives it to ThePotoAdapter along with mhandle. mhandle opens SelectPictureActivity,
 * whose result is merged in onActivityResult, or removes one entry. Every count shown or checked
 * is photoList.size()-1, because one entry is not counted as a photo. Both back paths store an
 * empty list on the application, while the change button stores photoList there so the next visit
 * resumes it.
 */
package com.drametro.android.kone.activity.mv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drametro.android.kone.R;
import com.drametro.android.kone.activity.chat.SelectPictureActivity;
import com.drametro.android.kone.adapter.main.ThePotoAdapter;
import com.drametro.android.kone.common.KoneApplication;
import com.drametro.android.kone.holder.SaveInfoHolder;
import com.drametro.android.kone.model.music.SongEntity;
import com.drametro.android.kone.view.NoScrollableGridView;

import java.util.ArrayList;
import java.util.List;

public class MVEditActivity extends Activity {
	/**
	 * Static handle to the live instance, set in onCreate; nothing in this class clears it.
	 */
	public static MVEditActivity mInstance;
	private Context mContext;
	private NoScrollableGridView gv_edit_mv_photo;
	private ThePotoAdapter mThePotoAdapter;
	private TextView tv_song_name,tv_singer_name,tv_total_photo_mun;
	private SongEntity mSongEntity;
	private TextView tv_edit_mv_change,tv_edit_mv_next;
	private LinearLayout layout_edit_mv_title_back;
	private KoneApplication _KoneApplication;
	/**
	 * Request code that onActivityResult matches to recognise the picker's result.
	 */
	private static final int REQUEST_PICK = 10;//选择手机图片
	/**
	 * Backing list shared with ThePotoAdapter; it always holds one entry more than the photo count
	 * shown.
	 */
	private ArrayList<String> photoList = new ArrayList<String>();	
	/**
	 * Holds the last batch of paths returned by the picker before it is appended to photoList.
	 */
	private ArrayList<String> tempphotoList = new ArrayList<String>();
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mv_edit);
		mContext = this;
		mInstance = this;
		// Put here by MVPhotoAdapter when a song row is clicked; its song and singer names fill
		// the header below.
		mSongEntity = (SongEntity) getIntent().getSerializableExtra("key_edit_mv_song_entity");
		_KoneApplication = (KoneApplication) getApplication();
		gv_edit_mv_photo = (NoScrollableGridView) findViewById(R.id.gv_edit_mv_photo);
		List<String> list = _KoneApplication.getmPhotoMVList();
		// A stored list is taken as it is, including the first entry it was saved with; otherwise
		// a placeholder string is added so the count below reads 0.
		if(list.size()>0){
			photoList.addAll(list);
		}else{
			photoList.add("为的是显示第一个添加item");
		}	
		mThePotoAdapter = new ThePotoAdapter(mhandle,mContext, photoList);
		gv_edit_mv_photo.setAdapter(mThePotoAdapter);
		

		layout_edit_mv_title_back = (LinearLayout)findViewById(R.id.layout_edit_mv_title_back);
		layout_edit_mv_title_back.setOnClickListener(new Myonclick());
		
		tv_edit_mv_next = (TextView)findViewById(R.id.tv_edit_mv_next);
		tv_edit_mv_next.setOnClickListener(new Myonclick());
		
		tv_song_name =(TextView)findViewById(R.id.tv_song_name);
		tv_singer_name =(TextView)findViewById(R.id.tv_singer_name);
		tv_total_photo_mun=(TextView)findViewById(R.id.tv_total_photo_mun);
		// The highlighted number is size()-1; for example, the placeholder plus 3 photos gives 4
		// entries and shows 3 between the two title strings.
		String style1=getString(R.string.text_edit_photo_add_title1)+"<font color='#F4A69D'>"+( this.photoList.size()-1)+"</font>"+ getString(R.string.text_edit_photo_add_title2);	
		tv_total_photo_mun.setText(Html.fromHtml(style1));
		tv_song_name.setText(mSongEntity.getSONG());
		tv_singer_name.setText(mSongEntity.getSINGER());
		
		
		tv_edit_mv_change =(TextView)findViewById(R.id.tv_edit_mv_change);
		tv_edit_mv_change.setOnClickListener(new Myonclick());
		// Reads back whatever onSaveInstanceState stored through SaveInfoHolder.putSaveInfo.
		SaveInfoHolder.getSaveInfo(savedInstanceState);
	}

	private class Myonclick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			// Discards the selection by storing a fresh empty list on the application, so the next
			// visit starts from the placeholder alone.
			case R.id.layout_edit_mv_title_back:{
				photoList = new ArrayList<String>();
				_KoneApplication.setmPhotoMVList(photoList);
				MVEditActivity.this.finish();
				break;
			}
			case R.id.tv_edit_mv_next:{
				//默认如果不满七张照片，小于7，弹出吐司，不让其下一步,要多于7少于13，
				//超过十三张照片无法继续添加照片。
				if(photoList.size()-1<7){
					Context mContext = MVEditActivity.this.mContext;
					Toast.makeText(mContext,mContext.getString(R.string.toast_select_min_photo), Toast.LENGTH_SHORT).show();
				}else if(photoList.size()-1>=7&&photoList.size()-1<=13){
					Intent intent = new Intent(mContext,MVSendActivity.class);
					intent.putExtra("key_send_mv_song_entity", mSongEntity);
					// The whole list, placeholder entry included, is passed to MVSendActivity.
					intent.putStringArrayListExtra("key_send_mv_photolist", photoList);
					startActivity(intent);
				}else if(photoList.size()-1>13){		
					Context mContext = MVEditActivity.this.mContext;
					Toast.makeText(mContext,mContext.getString(R.string.toast_select_max_photo), Toast.LENGTH_SHORT).show();
				}
				break;
			}
			case R.id.tv_edit_mv_change:{			
				// Keeps the current list, placeholder included, on the application so that
				// reopening restores it.
				if(photoList.size()!=0){	
					_KoneApplication.setmPhotoMVList(photoList);
				}
				MVEditActivity.this.finish();
				break;
			}
			}
		}	
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		SaveInfoHolder.putSaveInfo(outState);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_PICK:
			if(data != null) {
				tempphotoList = (ArrayList<String>) data.getSerializableExtra("intent_selected_picture");
				// New paths go after the existing entries; the count label and grid are refreshed
				// together so they stay in step.
				photoList.addAll(tempphotoList);
				
				String style1=getString(R.string.text_edit_photo_add_title1)+"<font color='#F4A69D'>"+( this.photoList.size()-1)+"</font>"+ getString(R.string.text_edit_photo_add_title2);	
				tv_total_photo_mun.setText(Html.fromHtml(style1));
				mThePotoAdapter.updateListView(photoList);
			}
			break;

		default:
			break;
		}
	}	
	
	/**
	 * Handler given to ThePotoAdapter in onCreate. Code 2104 opens the picker, and 2105 removes
	 * the entry at arg1 and refreshes the count.
	 */
	Handler mhandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2104:// 添加按钮状态的，跳转到添加页面
			{
				Intent intent = new Intent(mContext, SelectPictureActivity.class);
				// The limit of 12 applies to each pick; repeated picks can still go past 13, which
				// the next button then rejects.
				intent.putExtra("intent_max_num", 12);
				startActivityForResult(intent, REQUEST_PICK);
				break;
			}
			case 2105://删除某一张图的
			{
				int position = msg.arg1;//点击的第几个图标
				// arg1 is a position in photoList, so it counts the placeholder slot as well.
				photoList.remove(position);
				String style1=getString(R.string.text_edit_photo_add_title1)+"<font color='#F4A69D'>"+( photoList.size()-1)+"</font>"+ getString(R.string.text_edit_photo_add_title2);	
				tv_total_photo_mun.setText(Html.fromHtml(style1));
				mThePotoAdapter.updateListView(photoList);
				break;
			}
			}
		}

	};
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			 //清空集合，置为原来初始状态
			photoList = new ArrayList<String>();
			_KoneApplication.setmPhotoMVList(photoList);
	        this.finish();         
	        return false;
	    }
		return super.onKeyDown(keyCode, event);
	}
	
}
