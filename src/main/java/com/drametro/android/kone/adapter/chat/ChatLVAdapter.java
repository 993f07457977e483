/*
 * Binds a list of ChatInfo messages to rows of one shared layout, showing either the received
 * block or the sent block on each row. getView picks the block from fromOrTo and the content
 * widget from the numeric type. Text runs through handlerFace, which turns face codes into GIF
 * spans, and mp3 entries are styled through setstyle. Sent rows show the user's name and avatar,
 * read from the kone_config preferences. The flags set by setPhotoSend and setVideoSend only drive
 * the spinner on the last row, and a change shows only when rows are bound again.
 */
package com.drametro.android.kone.adapter.chat;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.drametro.android.kone.R;
import com.drametro.android.kone.activity.chat.ShowBigPicActivity;
import com.drametro.android.kone.common.AppConfig;
import com.drametro.android.kone.gif.AnimatedGifDrawable;
import com.drametro.android.kone.gif.AnimatedImageSpan;
import com.drametro.android.kone.model.chat.ChatInfo;
import com.drametro.android.kone.view.CircleImageView;
import com.drametro.android.kone.view.VideoThumbnail;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("NewApi")
public class ChatLVAdapter extends BaseAdapter {

	/**
	 * Backing data, held by reference: getCount, getItem and getView read it live, and setList
	 * swaps it without telling the list view.
	 */
	private List<ChatInfo> list;

	private Context mContext;
	private Dialog barmyDialog;
	private AlertDialog.Builder barmyBuilder;
	private View bardialogView;
	/**
	 * Static, so all adapter instances share these options; each constructor builds them again.
	 */
	private static DisplayImageOptions options;
	
	/**
	 * Shared loader singleton; each constructor calls init on it again with a default
	 * configuration.
	 */
	private static ImageLoader imageLoader;
	private static DisplayImageOptions useroptions;
	private SharedPreferences mPrefs;
	/**
	 * Side length in pixels for photo and video thumbnails. The constructor replaces the default
	 * 300 with two fifths of the stored screen width.
	 */
	private int imgwitdh=300;
	private int imgheight=300;
	private boolean isphotoSend =false;
	private boolean isVideoSend =false;

	public ChatLVAdapter(Context context, List<ChatInfo> list) {
		this.mContext = context;
		this.list = list;
		
		/*头像等图片加载*/
		mPrefs = context.getSharedPreferences("kone_config", Context.MODE_PRIVATE);
		// Integer math: with the fallback width of 720, 720*2 = 1440 and 1440/5 = 288 pixels. The
		// height copies this value, so thumbnails are square.
		imgwitdh = mPrefs.getInt("kone_screen_width", 720)*2/5;
		imgheight = imgwitdh;
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));

		 // Photos use a square placeholder while loading, for an empty URI and on failure. They
		 // are cached in memory and on disk and decoded as RGB_565, which takes 2 bytes per pixel
		 // instead of the 4 used by ARGB_8888.
		 options = new DisplayImageOptions.Builder()  
        .showImageOnLoading(R.drawable.default_square)
        .showImageForEmptyUri(R.drawable.default_square)
        .showImageOnFail(R.drawable.default_square)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .considerExifParams(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build();
		 
		 // Same caching as options, but uses the default head image as placeholder, for avatars.
		 useroptions = new DisplayImageOptions.Builder()  
        .showImageOnLoading(R.drawable.iv_head_to)
        .showImageForEmptyUri(R.drawable.iv_head_to)
        .showImageOnFail(R.drawable.iv_head_to)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .considerExifParams(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build();
	}
	
	  /**
	   * Replaces the backing list; the rows are only redrawn after notifyDataSetChanged or another
	   * rebind.
	   */
	  public void setList(List<ChatInfo> list) {
		this.list = list;
		}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	/**
	 * Returning false for every row means no row can be selected or clicked as a list item, while
	 * click listeners on its child views still fire.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}
	/**
	 * Shows or hides the photo spinner on the last row the next time that row is bound.
	 */
	public void setPhotoSend(boolean is)
	{
		isphotoSend =is;
	}
	public void setVideoSend(boolean is)
	{
		isVideoSend =is;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The holder pattern: child views are looked up once per inflated row and reused when the
		// row is recycled.
		ViewHodler hodler =null;
		if(convertView ==null){
			hodler = new ViewHodler();		
			convertView= LayoutInflater.from(mContext).inflate(R.layout.chat_lv_item,null);
			hodler.fromContainer = (ViewGroup) convertView.findViewById(R.id.chart_from_container);
			hodler.toContainer = (ViewGroup) convertView.findViewById(R.id.chart_to_container);
			hodler.fromContent = (TextView) convertView.findViewById(R.id.chatfrom_content);
			hodler.toContent = (TextView) convertView.findViewById(R.id.chatto_content);
			hodler.time =	 (TextView) convertView.findViewById(R.id.chat_time);
			hodler.img_show_choose =(ImageView) convertView.findViewById(R.id.img_show_choose);
			hodler.img_show_magic =(ImageView) convertView.findViewById(R.id.img_show_magic);
			hodler.layout_show_video =(RelativeLayout) convertView.findViewById(R.id.layout_show_video);//显示视频的图标
			hodler.img_thumb_videoLogo =(VideoThumbnail) convertView.findViewById(R.id.img_thumb_videoLogo);//显示视频的缩略图
			hodler.chatto_icon=(CircleImageView) convertView.findViewById(R.id.chatto_icon);
			hodler.chatto_name=(TextView) convertView.findViewById(R.id.chatto_name);
			hodler.pb_photo_send=(ProgressBar) convertView.findViewById(R.id.pb_photo_send);
			hodler.pb_video_send=(ProgressBar) convertView.findViewById(R.id.pb_video_send);
			convertView.setTag(hodler);
		}
		else{
			hodler =(ViewHodler)convertView.getTag();
			
		}

		
		
		int mtype =list.get(position).type;
		// Rows are recycled, so both spinners are reset here and turned back on only for the last
		// row further down.
		hodler.pb_photo_send.setVisibility(View.GONE);
		hodler.pb_video_send.setVisibility(View.GONE);
		
		// fromOrTo 0 is a message received from customer service; any other value is drawn as sent
		// by the user.
		if (list.get(position).fromOrTo==0)//消息类型是从客服收到的消息0客服 1客户
		{
			hodler.toContainer.setVisibility(View.GONE);//隐藏掉自己用户的信息
			hodler.fromContainer.setVisibility(View.VISIBLE);
			
			//字符类型的聊天内容
			if(mtype==1)
			{
				hodler.img_show_choose.setVisibility(View.GONE);
				hodler.fromContent.setVisibility(View.VISIBLE);
				hodler.img_show_magic.setVisibility(View.GONE);
				SpannableStringBuilder sb = handlerFace(hodler.fromContent, list.get(position).content);
				hodler.fromContent.setText(sb);
				
			}
			
			hodler.time.setText(list.get(position).time);
			
		}
		else {//消息类型是发送到客服的消息
			
			hodler.toContainer.setVisibility(View.VISIBLE);
			hodler.fromContainer.setVisibility(View.GONE);//隐藏掉收到的消息布局内容
			
			// A normal login builds the avatar URL from a fixed prefix plus the stored photo path.
			// A third-party login uses the stored name and full image URL. Without a login, the
			// row shows the default head image and a fixed placeholder name.
			if(AppConfig.IS_LOGIN)
			{
				//不是第三方登陆 传真实姓名
				if(!mPrefs.getBoolean("kone_is_thrid_login", false))
				{
					String nickname =mPrefs.getString("nickname", "");
					hodler.chatto_name.setText(nickname);
					//设置头像
					imageLoader.displayImage("http://media.example"+mPrefs.getString("photo", ""), hodler.chatto_icon,useroptions);
				
				}
				else if(mPrefs.getBoolean("kone_is_thrid_login", false))
				{
					hodler.chatto_name.setText(mPrefs.getString("kone_thrid_login_name", ""));
					String imageUrl =mPrefs.getString("kone_thrid_login_imgurl", "");
					imageLoader.displayImage(imageUrl, hodler.chatto_icon,useroptions);
				}
			}
			else 
			{
				hodler.chatto_icon.setImageResource(R.drawable.iv_head_to);
				hodler.chatto_name.setText("蒙面歌手");
			}
			//字符类型的聊天内容
			if(mtype==1||mtype==4)//是文字消息或者是mp3消息
			{
				hodler.img_show_choose.setVisibility(View.GONE);
				hodler.toContent.setVisibility(View.VISIBLE);
				hodler.img_show_magic.setVisibility(View.GONE);
				hodler.layout_show_video.setVisibility(View.GONE);
				if(mtype==1)//是文字消息
				{
					
				
					SpannableStringBuilder sb = handlerFace(hodler.toContent, list.get(position).content);
					hodler.toContent.setText(sb);
				
				
				}
				else if(mtype==4)//发送的是mp3消息
				{
					// Example: content "song" becomes "song.mp3", which has length 8, so setstyle
					// styles characters 0 to 8, the whole text.
					String Msg =list.get(position).content+".mp3";
					hodler.toContent.setText(Msg);
					setstyle(0, Msg.length(), hodler.toContent);
					
				}
			
			}
			else if (mtype==2) {//发送的照相类型的消息
				hodler.img_show_choose.setVisibility(View.VISIBLE);
				hodler.toContent.setVisibility(View.GONE);
				hodler.img_show_magic.setVisibility(View.GONE);
				hodler.layout_show_video.setVisibility(View.GONE);
				ViewGroup.LayoutParams para;
				 // The layout params object is changed in place and set back, so the photo shows
				 // as a square of imgwitdh by imgheight.
				 para= hodler.img_show_choose.getLayoutParams();
				 para.width =imgwitdh;
				 para.height =imgheight;
				hodler.img_show_choose.setLayoutParams(para);
				imageLoader.displayImage("file://"+list.get(position).photopath, hodler.img_show_choose, options);
				// Only the last row reflects isphotoSend; earlier photo rows keep the spinner
				// hidden from the reset above.
				if(position ==list.size()-1)
				{
					if(isphotoSend)
					{
						hodler.pb_photo_send.setVisibility(View.VISIBLE);
					}
					else {
						hodler.pb_photo_send.setVisibility(View.GONE);
					}
				}
				// A new listener is attached on every bind. It reads list.get(position) when
				// clicked, so it opens whatever photo path sits at that position at click time.
				hodler.img_show_choose.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//点击图片之后放大
						   Intent intent=new Intent(mContext, ShowBigPicActivity.class);
					       intent.putExtra("path", list.get(position).photopath);
					       mContext.startActivity(intent);
					}
				});
			}
			else if(mtype==3)//发送的是魔拍的消息
			{
				hodler.img_show_choose.setVisibility(View.GONE);
				hodler.toContent.setVisibility(View.GONE);
				hodler.img_show_magic.setVisibility(View.VISIBLE);
				hodler.layout_show_video.setVisibility(View.GONE);
				// magicid is used directly as a drawable resource id.
				hodler.img_show_magic.setImageResource(list.get(position).magicid);
			
			
			}
			else if(mtype==5)//发送的是视频的消息
			{
				hodler.img_show_choose.setVisibility(View.GONE);
				hodler.toContent.setVisibility(View.GONE);
				hodler.img_show_magic.setVisibility(View.GONE);
				hodler.layout_show_video.setVisibility(View.VISIBLE);//显示图片类型
				
				 ViewGroup.LayoutParams para;
				 para= hodler.img_thumb_videoLogo.getLayoutParams();
				 para.width =imgwitdh;
				 para.height =imgheight;
				 hodler.img_thumb_videoLogo.setLayoutParams(para);	
				 
				 // The thumbnail view loads its own image from videoid; it is sized like photos
				 // first.
				 hodler.img_thumb_videoLogo.fetchImage(list.get(position).videoid);
				 if(position ==list.size()-1)
					{
						if(isVideoSend)
						{
							hodler.pb_video_send.setVisibility(View.VISIBLE);
						}
						else {
							hodler.pb_video_send.setVisibility(View.GONE);
						}
					}
			
			}
			hodler.time.setText(list.get(position).time);
		}
		
		hodler.fromContent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
		hodler.toContent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		return convertView;
	}



	
	/**
	 * Holds the child views found when a row is inflated; it is stored as the row's tag and read
	 * back on reuse.
	 */
	class ViewHodler
	{
		private ViewGroup fromContainer;
		private ViewGroup toContainer;
		private TextView fromContent;
		private TextView toContent;
		private ImageView fromIcon;
		private ImageView toIcon;
		private TextView time;
		private ImageView img_show_choose;
		private ImageView img_show_magic;
		private RelativeLayout layout_show_video;
		private VideoThumbnail img_thumb_videoLogo;
		private CircleImageView chatto_icon;
		private TextView chatto_name;
		private ProgressBar pb_photo_send,pb_video_send;


	}
	
	
	/**
	 * Adds image spans over content for every face code of the form #[face/gif/fNNN.gif]# with
	 * three digits. For #[face/gif/f012.gif]#, the two-character markers at each end are stripped,
	 * leaving face/gif/f012.gif. That path is opened from the app assets as an animated GIF, and
	 * its span covers the whole code. Each frame update invalidates the given TextView so the
	 * animation redraws. Text outside the codes stays unchanged.
	 */
	private SpannableStringBuilder handlerFace(TextView gifTextView, String content) {
		SpannableStringBuilder sb = new SpannableStringBuilder(content);
		String regex = "(\\#\\[face/gif/f)\\d{3}(.gif\\]\\#)";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(content);
		while (m.find()) {
			String tempText = m.group();
			InputStream is = null;
			try {
				String gif = tempText.substring("#[".length(), tempText.length() - "]#".length());
				is = mContext.getAssets().open(gif);
				sb.setSpan(new AnimatedImageSpan(new AnimatedGifDrawable(is, new AnimatedGifDrawable.UpdateListener() {
					@Override
					public void update() {
						
						gifTextView.postInvalidate();
					}
				})), m.start(), m.end(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				is.close();
			} catch (Exception e) {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e2) {
					}
				}
				String png = tempText.substring("#[".length(), tempText.length() - "]#".length());
				InputStream pngIs = null;
				try {
					pngIs = mContext.getAssets().open(png);
					sb.setSpan(new ImageSpan(mContext, BitmapFactory.decodeStream(pngIs)), m.start(), m.end(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				} catch (IOException e1) {
					e1.printStackTrace();
				} finally {
					if (pngIs != null) {
						try {
							pngIs.close();
						} catch (IOException e3) {
						}
					}
				} 
			 e.printStackTrace();
			}
			
		}
		return sb;
	}
	
	
	/**
	 * Rebuilds the TextView's text as plain characters, which drops any existing spans. It then
	 * adds underline, a fixed foreground color and italic from start to end, with end exclusive.
	 * start and end must lie within the text, or setSpan throws.
	 */
	private void setstyle(int start,int end,TextView mTextView){
		SpannableStringBuilder spannable = new SpannableStringBuilder(mTextView.getText().toString());
		CharacterStyle span = null;

		span = new UnderlineSpan();
		spannable.setSpan(span, start, end,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);  
		
		ForegroundColorSpan span1 = new ForegroundColorSpan(Color.parseColor("#522CF8"));
		spannable.setSpan(span1, start, end,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		span = new StyleSpan(Typeface.ITALIC);
		spannable.setSpan(span, start, end,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mTextView.setText(spannable);
		
	}
}
