/*
 * Drives a song list where each row shows a 1-based rank, the title with an optional bracketed
 * label, the singer (optionally followed by pinyin initials) and a fold-out menu. getView only
 * renders the state held on each SongEntity (its select and pressed flags). The click listener
 * attached per row changes those flags and calls notifyDataSetChanged, so the next getView redraws
 * the result. Ordering or inserting a song goes either to a push endpoint or to the KTV control
 * holder, depending on AppConfig.IS_GETUI_4G_MODE. The push callbacks post to mHandler, which
 * shows the success toast.
 */
package com.drametro.android.kone.adapter.music;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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

import com.drametro.android.kone.Listener.OnPushListener;
import com.drametro.android.kone.R;
import com.drametro.android.kone.activity.music.SearchSingerSongactivity;
import com.drametro.android.kone.activity.music.SingerPersonalActivity;
import com.drametro.android.kone.activity.user.LoginActivity;
import com.drametro.android.kone.common.AboutPreferences;
import com.drametro.android.kone.common.value.AppConfig;
import com.drametro.android.kone.holder.BindHodler;
import com.drametro.android.kone.holder.KTVControlHolder;
import com.drametro.android.kone.holder.KoneAnimationHolder;
import com.drametro.android.kone.holder.OftenaddHolder;
import com.drametro.android.kone.holder.ShareSDKHolder;
import com.drametro.android.kone.httputil.PushJsonUtil;
import com.drametro.android.kone.model.music.SongEntity;
import com.drametro.android.kone.service.UpdateService;
import com.drametro.android.kone.util.Pinyin4jUtil;
import com.drametro.android.kone.util.ToastUtil;
import com.drametro.android.kone.util.ToolUtil;
import com.drametro.android.kone.view.BaseProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class SongListAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * 歌曲列表信息、歌曲列表信息收藏情况
	 */
	private List<SongEntity> mSongEntities = new ArrayList<SongEntity>();
	
	private ShareSDKHolder mShare;
	private KoneAnimationHolder mKoneAnimationHolder;
	private KTVControlHolder mKtvControlHolder;

	private SharedPreferences spf;

	
	/**
	 * pageType picks the search hint and search type; isRcheck shows the find-singer entry;
	 * isneedSearch shows the search bar on the first row. All three are fixed at construction.
	 */
	private int pageType;
	private boolean isRcheck;
	private boolean isneedSearch;
	
	private int redColor = Color.rgb(255, 0, 0);
	private int blackColor = Color.rgb(0, 0, 0);
	private int orangeColor = Color.rgb(255, 121, 5);
	private int yellowColor = Color.rgb(255, 188, 15);


	//加载框
	private Dialog progressDialog;	

	/**
	 * Routes messages to DeleteHanderCallback. That callback reads msg.what as the result and arg1
	 * as the row index.
	 */
	private Handler deleteHandler = new Handler(new DeleteHanderCallback());

	//推送成功提示
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 30006) {
				ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.get_server_success));
			}
		}
	};



	/**
	 * The data list is kept by reference, not copied. Entity flags changed by clicks are therefore
	 * written into the caller's list.
	 */
	public SongListAdapter(Context context,List<SongEntity> mDatas,int mpageType,boolean ismRcheck,boolean isneed) {
		this.mContext = context;
		this.mSongEntities = mDatas;
		this.mShare = new ShareSDKHolder(mContext);
		this.pageType=mpageType;
		this.isRcheck=ismRcheck;
		this.isneedSearch=isneed;
		this.mKoneAnimationHolder = new KoneAnimationHolder(mContext);
		this.mKtvControlHolder = new KTVControlHolder(mContext);
		spf = mContext.getSharedPreferences("kone_config", Context.MODE_PRIVATE);

	}
	
	/**
	 * 更新数据显示
	 * @param mDatas
	 */
	public void updateListView(List<SongEntity> mDatas) {
		this.mSongEntities = mDatas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mSongEntities.size();
	}

	@Override
	public Object getItem(int position) {
		return mSongEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across updates.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		SongEntity entity = mSongEntities.get(position);
		if(convertView == null) {
			holder = new ViewHolder();
			// Inflating with the parent but without attaching lets the row take layout params from
			// the list.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.singer_personal_listitem_layout, parent, false);
			holder.rankTV = (TextView) convertView.findViewById(R.id.singer_personal_listitem_ranking_tv);
			holder.arrowIV = (ImageView) convertView.findViewById(R.id.singer_personal_listitem_arrow_iv);
			holder.NameTV = (TextView) convertView.findViewById(R.id.singer_personal_listitem_music_name_tv);
			holder.singerNameAndClassTV = (TextView) convertView.findViewById(R.id.singer_personal_listitem_singername_property_tv);
			
			holder.footLL = (LinearLayout) convertView.findViewById(R.id.singer_persional_item_foot_operate_ll);
			holder.leftRL = (RelativeLayout) convertView.findViewById(R.id.singer_persional_listitem_left_rl);
			holder.arrowLL = (LinearLayout) convertView.findViewById(R.id.singer_personal_listitem_right_ll);
			holder.likeLL = (LinearLayout) convertView.findViewById(R.id.singer_persional_listitem_like_ll);
			holder.priorLL = (LinearLayout) convertView.findViewById(R.id.singer_persional_listitem_prior_ll);
			holder.shareLL = (LinearLayout) convertView.findViewById(R.id.singer_persional_listitem_share_ll);
			holder.bottomGapV = convertView.findViewById(R.id.singer_persional_listitem_bottom_gap_v);
			holder.layout_find_singer=(LinearLayout) convertView.findViewById(R.id.layout_find_singer);
			// Visibility is set only when the row is created. This is enough because isRcheck
			// never changes for this adapter.
			if(isRcheck){
				holder.layout_find_singer.setVisibility(View.VISIBLE);
			}else{
				holder.layout_find_singer.setVisibility(View.GONE);
			}
			 
			holder.layout_search_singerormusic=(LinearLayout) convertView.findViewById(R.id.layout_search_singerormusic);
			holder.tv_search_singerormusic=(TextView) convertView.findViewById(R.id.tv_search_singerormusic);
			 
			holder.layout_song_list_item = (RelativeLayout) convertView.findViewById(R.id.layout_song_list_item);
			holder.imgbtn_song_cloud = (ImageView) convertView.findViewById(R.id.imgbtn_song_cloud);
			
			holder.tv_song_biaoqian=(TextView) convertView.findViewById(R.id.tv_song_biaoqian);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// A fresh listener is built on each bind so that it carries the current position, since
		// recycled rows change position.
		ElementClickListener elementClickListener = new ElementClickListener(position);
		holder.arrowLL.setOnClickListener(elementClickListener);
		holder.likeLL.setOnClickListener(elementClickListener);
		holder.priorLL.setOnClickListener(elementClickListener);
		holder.shareLL.setOnClickListener(elementClickListener);
		holder.leftRL.setOnClickListener(elementClickListener);
		holder.layout_find_singer.setOnClickListener(elementClickListener);
		holder.imgbtn_song_cloud.setOnClickListener(elementClickListener);
		
		// Ranks are 1-based: position 0 shows "1".
		String rankNum= position+1+"";
		holder.rankTV.setText(rankNum);
		
		//已经点过歌，改变序号颜色和歌曲名字颜色
		if (!entity.getPressed()) {
			holder.rankTV.setTextColor(blackColor);
			holder.NameTV.setTextColor(Color.rgb(0, 0, 0));
			holder.singerNameAndClassTV.setTextColor(Color.parseColor("#A9A9A9"));
		} else if (entity.getPressed()) {
			holder.rankTV.setTextColor(Color.rgb(255, 0, 0));
			holder.NameTV.setTextColor(Color.rgb(255, 0, 0));
			holder.singerNameAndClassTV.setTextColor(Color.rgb(255, 0, 0));
		}
		// The first three rows always get a red rank, overriding the pressed and unpressed colours
		// above. For example, position 2 shows "3" in red.
		if (position == 0) {
			holder.rankTV.setTextColor(redColor);
		} else if (position == 1) {
			holder.rankTV.setTextColor(redColor);
		} else if (position == 2) {
			holder.rankTV.setTextColor(redColor);
		} 
		
		// Only row 0 shows the search bar, and only when isneedSearch is set. All other rows hide
		// it, so recycled rows never keep it.
		holder.layout_search_singerormusic.setOnClickListener(new Myonclick());
		if(isneedSearch){
			if(position==0){
				holder.layout_search_singerormusic.setVisibility(View.VISIBLE);
				if(pageType==8197){
					holder.tv_search_singerormusic.setText(mContext.getString(R.string.music_search_singer_hint));
				}else{
					holder.tv_search_singerormusic.setText(mContext.getString(R.string.music_search_singerormusic_hint));
				}
				
			}else{
				holder.layout_search_singerormusic.setVisibility(View.GONE);
			}
		}else{
			holder.layout_search_singerormusic.setVisibility(View.GONE);
		}
		
		
		// A title with both brackets is split at the first "(". The part after it is cut at the
		// next ")". For example, "Song(Live)" gives ["Song", "Live)"] and then ["Live", ""], so
		// the name shows "Song" and the label shows "Live".
		String songNameAndStatus=entity.getSONG();
		if(songNameAndStatus.contains("(") && songNameAndStatus.contains(")")) {
			holder.tv_song_biaoqian.setVisibility(View.VISIBLE);
			String [] splitSongName=songNameAndStatus.split("\\(", -1);
			String [] splitSongBq=splitSongName[1].split("\\)", -1);
			// The pinyin preference is read on every bind, so a change to it takes effect on the
			// next redraw.
			Boolean isPingyin=AboutPreferences.getBooleanPreference("language_is_pinyin");
			if(!isPingyin){
				holder.NameTV.setText(splitSongName[0]);
			}else{
				String singer =splitSongName[0];
				String pingyin=Pinyin4jUtil.converterToFirstSpell(singer);
				holder.NameTV.setText(singer+"("+pingyin+")");
			}
			
			holder.tv_song_biaoqian.setText(splitSongBq[0]);
			
		}else{
			holder.tv_song_biaoqian.setVisibility(View.GONE);
			holder.NameTV.setText(songNameAndStatus);
		}
		//歌手名字支持拼音
		String singer=entity.getSINGER();
		Boolean isPingyin=AboutPreferences.getBooleanPreference("language_is_pinyin");
		if(!isPingyin){
			holder.singerNameAndClassTV.setText(singer);
		}else{
			String pingyin=Pinyin4jUtil.converterToFirstSpell(singer);
			holder.singerNameAndClassTV.setText(singer+"("+pingyin+")");
		
		}
		
		
		// 控制右侧按钮按下的动画
		if (entity.isSelect()) {
			holder.arrowIV.setImageResource(R.drawable.circle_arrow_up);
			if (holder.footLL.getVisibility() == View.GONE) {
				mKoneAnimationHolder.startItemMenuShowAnim(holder.footLL,holder.bottomGapV);
			}
		} else {
			holder.arrowIV.setImageResource(R.drawable.circle_arrow_down);
			mKoneAnimationHolder.startItemMenuHideAnim(holder.footLL,holder.bottomGapV);
		}
		
		// The cloud icon appears only when the local path is the string "0". A null path hides it,
		// because the comparison is made on the literal.
		if("0".equals(entity.getLOCALPATH())){
			holder.imgbtn_song_cloud.setVisibility(View.VISIBLE);
		}else{
			holder.imgbtn_song_cloud.setVisibility(View.GONE);
		}
		
		
		return convertView;
	}
	
	/**
	 * Each call builds a new dialog; nothing is kept or shown here.
	 */
	public Dialog progressDialog(String msg){
		return new BaseProgressDialog(mContext,msg);
	}
	
	
	/**
	 * 列表项按钮点击
	 */
	class ElementClickListener implements View.OnClickListener {

		/**
		 * This is the row index captured at bind time. onClick uses it to fetch the entity from
		 * the current list.
		 */
		private int position;

		public ElementClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			int vId = v.getId();
			SongEntity entity = mSongEntities.get(position);
			switch (vId) {
			// Opening a menu first clears select on every entry, so at most one menu is open at a
			// time. Tapping an open row's arrow just closes it. The same object is set back at its
			// own index.
			case R.id.singer_personal_listitem_right_ll:
				if (entity.isSelect()) {
					entity.setSelect(false);
				} else {
					for(int i = 0; i < mSongEntities.size(); i++) {
						mSongEntities.get(i).setSelect(false);
					}
					entity.setSelect(true);
				}
				mSongEntities.set(position, entity);
				notifyDataSetChanged();
				break;
			case R.id.singer_persional_listitem_like_ll:
				//快速多次点击
				if (ToolUtil.isFastDoubleClick()) {
					return;
				}
				// An empty access token sends the user to login with loginType 8215. Otherwise the
				// favourite request goes to UpdateService with the song id and update 4100. The
				// success toast is shown as soon as the service is started, without waiting for a
				// result.
				if("".equals(AboutPreferences.getPreference("user_access_token"))){
					Intent intent = new Intent(mContext, LoginActivity.class);
					intent.putExtra("loginType", 8215);
					mContext.startActivity(intent);
				}else{
					//向服务器发添加我喜欢的歌曲请求
					Intent intent = new Intent(mContext,UpdateService.class);
					intent.putExtra("songNumber", entity.getSONGID());
					intent.putExtra("update", 4100);
					mContext.startService(intent);
					ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.app_favorite_suc));
					
					//点击之后自动关闭菜单，记录操作，返回成功刷新界面
					entity.setSelect(false);
					notifyDataSetChanged();
				}
				break;
			case R.id.singer_persional_listitem_prior_ll:
				
				//快速多次点击
				if (ToolUtil.isFastDoubleClick()) {
					return;
				}
				//未绑 手机用户弹出绑定Fragment
				if(!AppConfig.IS_BIND){
					new BindHodler(mContext).showDialog();
					return;
				}
				//公网优先插播需要区别点歌
				if(AppConfig.IS_GETUI_4G_MODE){
					//优先插播 -  发消息给服务器
					PushJsonUtil.postOrderJson("https://push.example/TP/Frontend//Weixin/Push","INSERT",entity.getSONGID(),new OnPushListener() {
						public void SendOk() {
							Message mess = new Message();
							mess.what=30006;
							mHandler.sendMessage(mess);
						}
					});
				}else{
					//优先插播
					mKtvControlHolder.InsertSongToOrderList(entity);
				}

				//点击之后自动关闭菜单，记录操作，返回成功刷新界面
				entity.setSelect(false);
				if (!entity.getPressed()) {
					entity.setPressed(true);
				}
				notifyDataSetChanged();
				new OftenaddHolder(mContext,entity.getSONGID());
				break;
			case R.id.singer_persional_listitem_share_ll:
				// Sharing uses the full title, including any bracketed label, and then closes the
				// menu.
				mShare.getSongShareObject(entity.getSONG()).show(mContext);

				//点击之后自动关闭菜单，记录操作，返回成功刷新界面
				entity.setSelect(false);
				notifyDataSetChanged();
				break;
			case R.id.layout_find_singer:
				// Passing the whole entity as an extra requires SongEntity to be Serializable or
				// Parcelable.
				Intent intent = new Intent(mContext,SingerPersonalActivity.class);
				intent.putExtra("key_Intent_is_find_singer",true);
				intent.putExtra("songEntity", entity);
				mContext.startActivity(intent);
				break;
			// Tapping the row body orders the song. It follows the same guards and path as insert,
			// but posts "ADD" and leaves the menu state unchanged. The row is marked pressed and
			// redrawn before the order is sent.
			case R.id.singer_persional_listitem_left_rl:
				//快速多次点击
				if (ToolUtil.isFastDoubleClick()) {
					return;
				}
				//未绑 手机用户弹出绑定Fragment
				if(!AppConfig.IS_BIND){
					new BindHodler(mContext).showDialog();
					return;
				}
				if (!entity.getPressed()) {
					entity.setPressed(true);
				}
				//刷新UI
				notifyDataSetChanged();
				//公网点歌需要区别点歌
				if(AppConfig.IS_GETUI_4G_MODE){
					//点歌 -  发消息给服务器
					PushJsonUtil.postOrderJson("https://push.example/TP/Frontend//Weixin/Push","ADD",entity.getSONGID(),new OnPushListener() {
						public void SendOk() {
							Message mess = new Message();
							mess.what=30006;
							mHandler.sendMessage(mess);
						}
					});
				}else{
					//点歌
					mKtvControlHolder.AddSongToOrderList(entity);
				}
				//记录高频歌曲
				new OftenaddHolder(mContext,entity.getSONGID());
				break;
			// The cloud icon orders the song exactly as a tap on the row body does.
			case R.id.imgbtn_song_cloud:
				//快速多次点击
				if (ToolUtil.isFastDoubleClick()) {
					return;
				}
				//未绑 手机用户弹出绑定Fragment
				if(!AppConfig.IS_BIND){
					new BindHodler(mContext).showDialog();
					return;
				}
				if (!entity.getPressed()) {
					entity.setPressed(true);
				}
				//刷新UI
				notifyDataSetChanged();
				//公网点歌需要区别点歌
				if(AppConfig.IS_GETUI_4G_MODE){
					//点歌 -  发消息给服务器
					PushJsonUtil.postOrderJson("https://push.example/TP/Frontend//Weixin/Push","ADD",entity.getSONGID(),new OnPushListener() {
						public void SendOk() {
							Message mess = new Message();
							mess.what=30006;
							mHandler.sendMessage(mess);
						}
					});
				}else{
					//点歌
					mKtvControlHolder.AddSongToOrderList(entity);
				}
				
				//记录高频歌曲
				new OftenaddHolder(mContext,entity.getSONGID());
				break;
			default:
				break;
			}

		}

	}

	private class Myonclick implements View.OnClickListener{

		@Override
		public void onClick(View view) {
			Intent openTSearchIntent = new Intent(mContext,SearchSingerSongactivity.class);
			// pageType 8197 gives search_type 1; any other value gives 2.
			if(pageType==8197){
				openTSearchIntent.putExtra("search_type", 1);//1:搜歌手  2：搜歌手或歌曲  随意
			}else{
				openTSearchIntent.putExtra("search_type", 2);
			}
			mContext.startActivity(openTSearchIntent);
		}
	}
	
	
	
	/**
	 * 通过handle发送更新列表操作
	 */
	private class DeleteHanderCallback implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {
			//关闭加载框
			if (null != progressDialog && progressDialog.isShowing())
				progressDialog.dismiss();
			int result = msg.what;
			int index = msg.arg1;
			if(result<0){
				ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.fav_delete_failed));
			}else if(result>=0){
				//在该页面列表删除对应记录
				mSongEntities.remove(index);
				//收藏内容减一
				int favoriteCount = spf.getInt("pre_main_favorite_count", 0);
				favoriteCount--;
				SharedPreferences.Editor editor = spf.edit();
				editor.putInt("pre_main_favorite_count", favoriteCount);
				editor.commit();
				
				//刷新左侧收藏数量
				Intent intent = new Intent("com.drametro.kone.db_operate_favorite_song_count_update");
				// The broadcast carries the list's new size, not the decremented preference value.
				intent.putExtra("favoriteCount", mSongEntities.size());
				mContext.sendBroadcast(intent);
				
				//Toast
				ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.fav_delete_success));
			}
			
			notifyDataSetChanged();
			
			// Returning true marks the message as handled, so the Handler does not fall back to
			// its own handleMessage.
			return true;
		}
	}

	
	
	/**
	 * Caches a row's views in its tag, so rebinding a recycled row avoids findViewById.
	 */
	final static class ViewHolder {
		//序号
		TextView rankTV;
		//向右箭头
		ImageView arrowIV;
		//歌曲名字
		TextView NameTV;
		//歌手名字和歌曲分类
		TextView singerNameAndClassTV;
		//线性布局
		LinearLayout footLL;
		RelativeLayout leftRL;
		LinearLayout arrowLL;
		LinearLayout likeLL;
		//优先
		LinearLayout priorLL;
		//分享
		LinearLayout shareLL;
		//删除
		LinearLayout deleteLL;
		//底部间隔
		View bottomGapV;
		
		//查找歌手
		LinearLayout layout_find_singer;
		
		LinearLayout layout_search_singerormusic;
		TextView tv_search_singerormusic;
		
		RelativeLayout layout_song_list_item;
		
		//云端歌曲
		ImageView imgbtn_song_cloud;
		TextView tv_song_biaoqian;
	}
}
