/*
 * Binds a list of SongEntity rows to a ranked song list and handles each row's actions: ordering a
 * song, moving it to the front of the queue, adding it to favourites and sharing it. getView fills
 * each recycled row from its entity and attaches a new ElementClickListener that holds that row's
 * position. The listener changes the entity's pressed and select flags and calls
 * notifyDataSetChanged, so the next getView redraws the colours and the expanded footer. Orders go
 * either through PushJsonUtil, whose success callback reaches mHandler, or through
 * KTVControlHolder, depending on AppConfig.IS_GETUI_4G_MODE. A separate deleteHandler path removes
 * a favourite by the position carried in the reply message and updates the cached favourite count.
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
import com.drametro.android.kone.activity.music.KMusicSearchActivity;
import com.drametro.android.kone.activity.user.LoginActivity;
import com.drametro.android.kone.common.AboutPreferences;
import com.drametro.android.kone.common.value.AppConfig;
import com.drametro.android.kone.holder.BindHodler;
import com.drametro.android.kone.holder.KTVControlHolder;
import com.drametro.android.kone.holder.KoneAnimationHolder;
import com.drametro.android.kone.holder.OftenaddHolder;
import com.drametro.android.kone.holder.ShareSDKHolder;
import com.drametro.android.kone.httputil.PushJsonUtil;
import com.drametro.android.kone.httputil.ServerUtil;
import com.drametro.android.kone.model.music.SongEntity;
import com.drametro.android.kone.model.user.UserEntity;
import com.drametro.android.kone.service.UpdateService;
import com.drametro.android.kone.util.Pinyin4jUtil;
import com.drametro.android.kone.util.ToastUtil;
import com.drametro.android.kone.util.ToolUtil;
import com.drametro.android.kone.view.BaseProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class KSongListAdapter extends BaseAdapter
{
	private static final int requestCodeBindRoom = 1;
	/**
	 * Holds the caller's list by reference, and updateListView replaces it. Flags set on its
	 * entities change those same objects, so the caller sees them too.
	 */
	private List<SongEntity> mSongEntities = new ArrayList<SongEntity>();
	private Context mContext;
	private ShareSDKHolder mShare;
	private KoneAnimationHolder mKoneAnimationHolder;
	private KTVControlHolder mKtvControlHolder;
	/**
	 * The entity whose footer menu was last expanded; expanding another row collapses this one
	 * first.
	 */
	private SongEntity lastSelectedEntity;
	/**
	 * When true, only row 0 shows the search entry.
	 */
	private boolean isneedSearch;
	private Dialog progressDialog;
	/**
	 * Opened with mode 0 (private); holds the cached favourite count that the delete path
	 * decrements.
	 */
	private SharedPreferences spf;
	private int redColor = Color.rgb(0xff, 0x00, 0x0);//排名第一第二第三字体颜色
	private int blackColor = Color.rgb(0x00, 0x00, 0x0);
	private int orangeColor = Color.rgb(0xFF, 0x79, 0x05);
	private int yellowColor = Color.rgb(0xFF, 0xBC, 0x0F);

	//Handler for push send callback
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// 30006 is the code that the push success callbacks in onClick send. This Handler was
			// built with no looper argument, so the toast runs on the thread that created the
			// adapter, not on whichever thread calls SendOk.
			if(msg.what == 30006){
				ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.get_server_success));
			}
		}
	};

	/**
	 * The third argument only sets isneedSearch. The share, animation and KTV control helpers are
	 * created once here and reused for every row.
	 */
	public KSongListAdapter(Context context,List<SongEntity> songEntities,boolean is)
	{
		mContext = context;
		mSongEntities = songEntities;
		isneedSearch = is;
		mShare = new ShareSDKHolder(context);
		mKoneAnimationHolder = new KoneAnimationHolder(context);
		mKtvControlHolder = new KTVControlHolder(context);
		spf = context.getSharedPreferences("kone_config", 0);
	}

	/**
	 * Swaps in the new list and redraws; lastSelectedEntity is left pointing at whatever entity it
	 * held before.
	 */
	public void updateListView(List<SongEntity> songEntities)
	{
		mSongEntities = songEntities;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return mSongEntities.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mSongEntities.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The id is just the position, so ids do not follow an entity when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final SongEntity songEntity = mSongEntities.get(position);
		View view = null;
		ViewHolder viewHolder;
		// Inflates a row only when there is none to recycle, finds its children once, and keeps
		// them in the tag so recycled rows skip findViewById.
		if (convertView == null)
		{
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.singer_personal_listitem_layout, parent, false);
			viewHolder.rankTV = (TextView) view.findViewById(R.id.singer_personal_listitem_ranking_tv);
			viewHolder.arrowIV = (ImageView) view.findViewById(R.id.singer_personal_listitem_arrow_iv);
			viewHolder.NameTV = (TextView) view.findViewById(R.id.singer_personal_listitem_music_name_tv);
			viewHolder.singerNameAndClassTV = (TextView) view.findViewById(R.id.singer_personal_listitem_singername_property_tv);
			viewHolder.footLL = (LinearLayout) view.findViewById(R.id.singer_persional_item_foot_operate_ll);
			viewHolder.leftRL = (RelativeLayout) view.findViewById(R.id.singer_persional_listitem_left_rl);
			viewHolder.arrowLL = (LinearLayout) view.findViewById(R.id.singer_personal_listitem_right_ll);
			viewHolder.likeLL = (LinearLayout) view.findViewById(R.id.singer_persional_listitem_like_ll);
			viewHolder.priorLL = (LinearLayout) view.findViewById(R.id.singer_persional_listitem_prior_ll);
			viewHolder.shareLL = (LinearLayout) view.findViewById(R.id.singer_persional_listitem_share_ll);
			viewHolder.bottomGapV = view.findViewById(R.id.singer_persional_listitem_bottom_gap_v);
			viewHolder.layout_find_singer = (LinearLayout) view.findViewById(R.id.layout_find_singer);
			// Hidden only when the row is inflated; nothing in this adapter shows it again.
			viewHolder.layout_find_singer.setVisibility(View.GONE);
			viewHolder.layout_search_singerormusic = (LinearLayout) view.findViewById(R.id.layout_search_singerormusic);
			viewHolder.tv_search_singerormusic = (TextView) view.findViewById(R.id.tv_search_singerormusic);
			viewHolder.layout_song_list_item = (RelativeLayout) view.findViewById(R.id.layout_song_list_item);
			viewHolder.imgbtn_song_cloud = (ImageView) view.findViewById(R.id.imgbtn_song_cloud);
			viewHolder.tv_song_biaoqian = (TextView) view.findViewById(R.id.tv_song_biaoqian);
			view.setTag(viewHolder);

		} else
		{
			viewHolder = (ViewHolder) convertView.getTag();
			view = convertView;
		}
		// A new listener is made on every bind because a recycled row would otherwise keep the
		// position of the row it showed before.
		ElementClickListener listener = new ElementClickListener(position);
		viewHolder.arrowLL.setOnClickListener(listener);
		viewHolder.likeLL.setOnClickListener(listener);
		viewHolder.priorLL.setOnClickListener(listener);
		viewHolder.shareLL.setOnClickListener(listener);
		viewHolder.leftRL.setOnClickListener(listener);
		viewHolder.imgbtn_song_cloud.setOnClickListener(listener);
		
		// The rank is 1-based: position 0 shows "1".
		String order = "" + (position + 1);
		viewHolder.rankTV.setText(order);//设置排名
		String songNameSkill = songEntity.getSONG();
		// Splits a tagged title: "Hello(Live)" gives sNames ["Hello", "Live)"], then sBiaoqian[0]
		// "Live", so the name shows "Hello" and the tag shows "Live". With "A(B)(C)" only the
		// first bracket is used, and the tag is "B".
		if(songNameSkill.contains("(")&&songNameSkill.contains(")")){
			viewHolder.tv_song_biaoqian.setVisibility(View.VISIBLE);
			// 分割标签
			String sNames[] = songNameSkill.split("\\(", -1);
			String sBiaoqian[] = sNames[1].split("\\)", -1);
			//判断中文是否需要汉语拼音
			if(AboutPreferences.getBooleanPreference("language_is_pinyin") == false){
				viewHolder.NameTV.setText(sNames[0]);//设置歌名
			}else{
				String songNamePinyin = sNames[0];
				String sn = Pinyin4jUtil.converterToFirstSpell(songNamePinyin);
				viewHolder.NameTV.setText(songNamePinyin + "(" + sn + ")");//设置歌名
			}
			viewHolder.tv_song_biaoqian.setText(sBiaoqian[0]);//设置标签	
		}else{
			viewHolder.tv_song_biaoqian.setVisibility(View.GONE);
			viewHolder.NameTV.setText(songNameSkill);//设置歌名
		}
		String singerAndClass = songEntity.getSINGER();
		//判断是否需要汉语拼音
		if(AboutPreferences.getBooleanPreference("language_is_pinyin") == false){
			viewHolder.singerNameAndClassTV.setText(singerAndClass);//设置歌手和类型
		}else{
			String singerAndClassPinyin = Pinyin4jUtil.converterToFirstSpell(singerAndClass);
			viewHolder.singerNameAndClassTV.setText(singerAndClass + "(" + singerAndClassPinyin + ")");//设置歌手和类型
		}
		// Pressed rows (already ordered) draw all three texts in red; other rows use black with a
		// grey singer line.
		if(songEntity.getPressed()==false){
			viewHolder.rankTV.setTextColor(blackColor);
			viewHolder.NameTV.setTextColor(Color.rgb(0x00, 0x00, 0x0));
			viewHolder.singerNameAndClassTV.setTextColor(Color.parseColor("#A9A9A9"));
		}else if(songEntity.getPressed()==true){
			viewHolder.rankTV.setTextColor(Color.RED);;
			viewHolder.NameTV.setTextColor(Color.RED);
			viewHolder.singerNameAndClassTV.setTextColor(Color.RED);
		}
		// Runs after the pressed colouring, so the rank text of the first three rows is always
		// red, whatever their pressed state.
		if(position==0){
			viewHolder.rankTV.setTextColor(redColor);;
		}else if(position==1){
			viewHolder.rankTV.setTextColor(redColor);;
		}else if(position==2){
			viewHolder.rankTV.setTextColor(redColor);;
		}
		// The search entry sits inside the row's own layout and is shown only on the first row of
		// a list built with the flag set.
		if (isneedSearch == true)
		{
			if (position == 0)
			{
				viewHolder.layout_search_singerormusic.setVisibility(View.VISIBLE);
			} else
			{
				viewHolder.layout_search_singerormusic.setVisibility(View.GONE);
			}
		} else
		{
			viewHolder.layout_search_singerormusic.setVisibility(View.GONE);
		}
		viewHolder.layout_search_singerormusic.setOnClickListener(listener);

		// The show or hide animation runs on every bind, so a recycled row is animated into the
		// state of the entity it now shows.
		if (songEntity.isSelect() == true)
		{
			viewHolder.arrowIV.setImageResource(R.drawable.circle_arrow_up);
			mKoneAnimationHolder.startItemMenuShowAnim(viewHolder.footLL, viewHolder.bottomGapV);
		} else
		{
			viewHolder.arrowIV.setImageResource(R.drawable.circle_arrow_down);
			mKoneAnimationHolder.startItemMenuHideAnim(viewHolder.footLL, viewHolder.bottomGapV);
		}
		
		
		return view;
	}
	
	//删除喜爱歌曲
		private void deleteLoveSong(String songNumber,int position)
		{
			progressDialog = progressDialog(mContext.getString(R.string.mylove_delete_music_now));
	        progressDialog.show();
	        
			deleteOneLoveSongsToService(songNumber,position);
		}
		
		public Dialog progressDialog(String message){
	    		return new BaseProgressDialog(mContext, message);
	    }
		 /**
		  * Replies to the delete request arrive here and are handled by DeleteHanderCallback on
		  * this handler's thread.
		  */
		 private Handler deleteHandler = new Handler(new DeleteHanderCallback()); 
		/**
		 * Returns before any request when there is no user or the user id is empty.
		 */
		private void deleteOneLoveSongsToService(String songNumber,int position)
		{
			UserEntity user = AboutPreferences.getUser(mContext);
			if(user == null || "".equals(user.getUserId()))
			{
				return;
			}
			new ServerUtil(mContext,deleteHandler);
		}
		
		/**
		 * Reply rule: a negative msg.what means failure; zero or more means success, with msg.arg1
		 * holding the row position to remove.
		 */
		private class DeleteHanderCallback implements Handler.Callback
		{

			@Override
			public boolean handleMessage(Message msg)
			{
				if(progressDialog != null && progressDialog.isShowing())
				{
					progressDialog.dismiss();
				}
				
				int result = msg.what;
				int position = msg.arg1;
				if(result < 0)
				{
					ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.fav_delete_failed));
				}
				else if(result >= 0)
				{
					// Removes by the position from the reply, so that index must still point to
					// the same song when the reply arrives.
					mSongEntities.remove(position);
					
					//更新收藏歌曲表中的缓存信息
					int playCount = spf.getInt("pre_main_favorite_count", 0) - 1;
					SharedPreferences.Editor e = spf.edit();
					e.putInt("pre_main_favorite_count", playCount);
					e.commit();
					//send broadcast to sync the count of the favorite songs.
					Intent closePlayerIntent = new Intent("com.drametro.kone.db_operate_favorite_song_count_update");
					// The broadcast carries the list size after the removal, not the value just
					// stored in preferences.
					closePlayerIntent.putExtra("favoriteCount", mSongEntities.size());
					mContext.sendBroadcast(closePlayerIntent);
					
					ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.fav_delete_success));
				}

				// Redraws in both the failure and success cases.
				notifyDataSetChanged();
				
				return true;
			}
			
		}
		
	/**
	 * Keeps the position captured at bind time and reads the entity at that index only when
	 * clicked, so it acts on whatever the list holds there at that moment.
	 */
	class ElementClickListener implements View.OnClickListener
	{
		private int position;

		public ElementClickListener(int position)
		{
			this.position = position;
		}

		@Override
		public void onClick(View v)
		{
			int id = v.getId();
			final SongEntity songEntity = mSongEntities.get(position);
			switch (id)
			{
			case R.id.singer_persional_listitem_left_rl:
			case R.id.imgbtn_song_cloud:
				// Ignores a second tap that comes too soon after the last one.
				if (ToolUtil.isFastDoubleClick())
				{
					return;
				}
				// 用户是否绑定点歌机判断
				if (AppConfig.IS_BIND == false)
				{
					// Without a bound device the binding dialog is shown and nothing is ordered or
					// marked.
					BindHodler bindHodler = new BindHodler(mContext);
					bindHodler.showDialog();
					return;
				}
				// Marks the song as ordered, so the next redraw turns the row red.
				if (songEntity.getPressed() == false)
				{
					songEntity.setPressed(true);
				}
				notifyDataSetChanged();
				// In 4G mode the order is posted with action "ADD", and success is reported back
				// as message 30006; otherwise the song goes straight to the local order list.
				if(AppConfig.IS_GETUI_4G_MODE)
				{
					String urlString ="https://push.example/TP/Frontend//Weixin/Push";	
					PushJsonUtil.postOrderJson(urlString,"ADD", songEntity.getSONGID(),new OnPushListener(){
						public void SendOk(){
								Message msg=new Message();
								msg.what=30006;
								mHandler.sendMessage(msg);
						    }
					});	
				}else{
					/*add to Song order list*/
				    mKtvControlHolder.AddSongToOrderList(songEntity);			    
	     		}
			    // Created with the song id on both paths, only for what its constructor does; the
			    // object is not kept.
			    new OftenaddHolder(mContext,songEntity.getSONGID());		    	 
				
				break;
			case R.id.layout_search_singerormusic:
				// Opens the search screen.
				Intent intent = new Intent(mContext, KMusicSearchActivity.class);
				mContext.startActivity(intent);
				break;
			case R.id.singer_personal_listitem_right_ll:
				// Toggles this row's footer. When expanding, the previously expanded entity is
				// collapsed first, so only one footer stays open through these toggles.
				if (songEntity.isSelect() == true)
				{
					songEntity.setSelect(false);
					notifyDataSetChanged();
				} else
				{
					if (lastSelectedEntity != null)
					{
						lastSelectedEntity.setSelect(false);
					}
					songEntity.setSelect(true);
					lastSelectedEntity = songEntity;
					notifyDataSetChanged();
				}
				break;
			case R.id.singer_persional_listitem_prior_ll:
				//防止频繁按击多次点击,造成的异常请求服务器
				if (ToolUtil.isFastDoubleClick())
				{
					return;
				}
				
				// 用户是否绑定点歌机判断
				if (AppConfig.IS_BIND == false)
				{
					BindHodler bindHodler = new BindHodler(mContext);
					bindHodler.showDialog();
					return;
				}
				
				if(AppConfig.IS_GETUI_4G_MODE)
				{
					// Same gating as ordering, but the push action is "INSERT" and the local path
					// puts the song at the front of the order list.
					PushJsonUtil.postOrderJson("https://push.example/TP/Frontend//Weixin/Push","INSERT", songEntity.getSONGID(), new OnPushListener(){
						public void SendOk(){
								Message msg=new Message();
								msg.what=30006;
								mHandler.sendMessage(msg);
						    }
					});
				}else{
				//置顶到出歌列表
				mKtvControlHolder.InsertSongToOrderList(songEntity);
				}
				// Closes the footer menu after the action and marks the song as ordered.
				songEntity.setSelect(false);
				if (songEntity.getPressed() == false)
				{
					songEntity.setPressed(true);
				}
				notifyDataSetChanged();
				new OftenaddHolder(mContext,songEntity.getSONGID());
				
				break;
			case R.id.singer_persional_listitem_like_ll:
				
				if (ToolUtil.isFastDoubleClick())
				{
					return;
				}

				// 用户登陆判断
				UserEntity user = AboutPreferences.getUser(mContext);
				// A missing user, or one with an empty id, is sent to LoginActivity with loginType
				// 8215 instead.
				if (user == null || "".equals(user.getUserId()))
				{
					// Reuses the intent variable declared in the search case; all switch cases
					// share one scope, and it is assigned here before use.
					intent = new Intent(mContext, LoginActivity.class);
					intent.putExtra("loginType", 8215);
					mContext.startActivity(intent);
					return;
				}
				
				// Hands the favourite to UpdateService with the song id and update code 4100. The
				// success toast is shown as soon as the service starts, not after it finishes.
				Intent intent1 = new Intent(mContext, UpdateService.class);
				intent1.putExtra("songNumber", songEntity.getSONGID());
				intent1.putExtra("update", 4100);				
				mContext.startService(intent1);
				ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.app_favorite_suc));
				songEntity.setSelect(false);
				notifyDataSetChanged();

				break;
			case R.id.singer_persional_listitem_share_ll:
				// Shares the song by its raw name, including any bracketed tag, then closes the
				// footer menu.
				mShare.getSongShareObject(songEntity.getSONG()).show(mContext);
				songEntity.setSelect(false);
				notifyDataSetChanged();
				
				break;
			default:
				break;
			}

		}

	}

	
	/**
	 * Caches the row's child views in the view tag. deleteLL is never looked up in getView.
	 */
	final static class ViewHolder
	{
		TextView rankTV;
		TextView NameTV;
		TextView singerNameAndClassTV;
		ImageView arrowIV;
		LinearLayout likeLL;
		LinearLayout priorLL;
		LinearLayout shareLL;
		LinearLayout arrowLL;
		LinearLayout footLL;
		LinearLayout deleteLL;
		View bottomGapV;
		LinearLayout layout_find_singer;
		LinearLayout layout_search_singerormusic;
		TextView tv_search_singerormusic;
		RelativeLayout layout_song_list_item;
		/*leftRL is song name list layout*/
		RelativeLayout leftRL;
		/**云图标*/
		ImageView imgbtn_song_cloud;
		/**这里主要是歌曲名称带有（）那种数据特殊显示情况*/
		TextView tv_song_biaoqian;
	}

}
