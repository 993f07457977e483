/*
 * Runs the chat screen, where the user writes text with inline face images, picks magic or text
 * emoticons, taps preset barrage phrases, and sends photos or drawings. Every sent item becomes a
 * ChatInfo appended to the list held by KoneApplication, which ChatLVAdapter then redraws,
 * scrolling to the last entry. Text goes out on a fresh UniversalSocketThread. Magic commands,
 * photos and videos are posted over HTTP to UDPClient.ADDRESS on port 8080. Upload-done callbacks
 * post a message to mHandler, which clears the adapter's sending flag. onCreate must build the
 * face, magic and word lists before initViews and the grid adapters use them.
 */
package com.drametro.android.kone.activity.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drametro.android.kone.R;
import com.drametro.android.kone.adapter.chat.BarrageAdapter;
import com.drametro.android.kone.adapter.chat.ChatLVAdapter;
import com.drametro.android.kone.adapter.chat.FaceGVAdapter;
import com.drametro.android.kone.adapter.chat.FaceVPAdapter;
import com.drametro.android.kone.adapter.chat.MagicGridViewAdapter;
import com.drametro.android.kone.adapter.chat.WordGridViewAdapter;
import com.drametro.android.kone.common.AppConfig;
import com.drametro.android.kone.common.KoneApplication;
import com.drametro.android.kone.log.Logger;
import com.drametro.android.kone.model.chat.ChatInfo;
import com.drametro.android.kone.model.music.MagicEntiy;
import com.drametro.android.kone.model.music.WordEntiy;
import com.drametro.android.kone.socket.UDPClient;
import com.drametro.android.kone.socket.UniversalSocketThread;
import com.drametro.android.kone.util.FaceUtil;
import com.drametro.android.kone.util.OnUploadProcessListener;
import com.drametro.android.kone.util.ToastUtil;
import com.drametro.android.kone.util.UpInfoUtil;
import com.drametro.android.kone.util.UpVideoUtil;
import com.drametro.android.kone.util.UploadUtil;
import com.drametro.android.kone.view.MyEditText;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//聊天页面
public class ChatActivity extends Activity {
	private ImageView iv_chat_back;
	private MyEditText mEditTextContent;// 输入内容
	private Map<String, String> params;

	private View layout_more;// 表情、文字、更多三个图片的父布局
	private LinearLayout btnContainer;// 三个图片
	private Button buttonSetModeVoice;// 从更多页面切换为文本图片
	private View buttonSetModeKeyboard;// 文本图片切换到按住说话
	private RelativeLayout edittext_layout;// 文本输入框父布局
	private Button btnMore;// +号按钮，表情，语音
	private ImageView iv_emoticons_normal;// 表情
	private ImageView iv_emoticons_checked;// 表情
	private View buttonSend;// 发送
	private View buttonPressToSpeak;// 按住说话

	private InputMethodManager manager;
	private String reply = "";// 发送的内容

	private ViewPager face_viewpager;// 表情ViewPager
	private LinearLayout mDotsLayout;// 表情点
	/**
	 * Faces per page are columns * rows - 1 = 23, because the last grid cell on every page is kept
	 * for the delete icon.
	 */
	private int columns = 6;// 列
	private int rows = 4;// 行
	private List<String> staticFacesList;
	/**
	 * One inflated face grid per pager page, filled by Init_face_Pager and handed to
	 * FaceVPAdapter.
	 */
	private List<View> viewLists = new ArrayList<View>();

	private ImageView img_barrage_bombing;// 弹幕
	private ImageView img_send_picture;// 照片
	private ImageView img_send_music;// 音乐
	private ImageView img_send_video;// 视频
	private ImageView img_send_graffiti;// 涂鸦
	private ImageView img_missing_song_feedback;// 漏歌反馈

	private ListView barrage_listview;// 弹幕列表
	/**
	 * Preset barrage phrases from getBarrageDate; a tapped row's text is sent exactly like typed
	 * text.
	 */
	private List<String> BarrageList;// 弹幕消息
	private BarrageAdapter _BarrageAdapter;// 弹幕适配器
	private ListView message_chat_listview;// 聊天列表
	private ChatLVAdapter mLvAdapter;// 聊天适配器

	/**
	 * Application object that owns the shared chat history list; this screen only appends to it
	 * and re-reads it.
	 */
	private KoneApplication _KoneApplication;// 数据中心
	private SimpleDateFormat sd;// 发送时间

	/**
	 * Holds only the most recently started send thread; every sendtoMessages call replaces it with
	 * a new thread.
	 */
	private UniversalSocketThread mSocketClient;

	private List<MagicEntiy> _MagicEntiy;
	private RelativeLayout ic_magic_expression;// 表情父布局
	private GridView gv_magic_expression;// 魔法表情
	private GridView gv_word_expression;// 文字表情
	private Button layout_onclik_magic_expression;// 点击表情标题
	private Button layout_onclik_word_expression;// 点击文字标题
	private List<WordEntiy> _WordEntiy;// 文字实体类

	private MagicGridViewAdapter _MagicGridAdapter;
	private WordGridViewAdapter _WordGridAdapter;
	public static final String COPY_IMAGE = "EASEMOBIMG";
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	public static final int REQUEST_CODE_LOCAL = 19;// 从相册选择一张图片
	public static final int REQUEST_CODE_SELECT_VIDEO = 23;// 选择本地视频
	public static final int REQUEST_CODE_LOCAL_MP3 = 26;// 选择本地mp3
	public static final int REQUEST_CODE_DRAW_PEN = 27;// 选择涂写的图片

	/**
	 * Loads the three static lists first, because initViews builds the face pager from
	 * staticFacesList. initViews must run before the grid adapters are set, since it is what finds
	 * the grid views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		_KoneApplication = (KoneApplication) getApplication();
		initStaticFaces();
		initMagicExpression();
		initWordExpression();
		initViews();

		_MagicGridAdapter = new MagicGridViewAdapter(_MagicEntiy,
				ChatActivity.this);
		gv_magic_expression.setAdapter(_MagicGridAdapter);
		gv_magic_expression.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
			
				// A magic tap posts the command string of the chosen entry (for example "0" for
				// the first item) to the server, then shows that entry's image locally as a type-3
				// chat row.
				String ADDRESS = UDPClient.ADDRESS;
				params = new HashMap<String, String>();
				params.put("yc_http_cmd", "httpCmd_magicExp");
				params.put("magicExp_type", 
						_MagicEntiy.get(position).getMagiccmd());
			
				UpInfoUtil u = UpInfoUtil.getInstance();
				u.uploadInfoStart("http://" + ADDRESS + ":8080", params);

				ChatInfo temp = getChatInfoToMagic(_MagicEntiy.get(position)
						.getImgid());
				_KoneApplication.addAppChatInfo(temp);
				mLvAdapter.setList(_KoneApplication.getAppChatInfos());
				mLvAdapter.notifyDataSetChanged();
				// Scrolls to index size - 1 so the newly appended entry is visible.
				message_chat_listview.setSelection(_KoneApplication.getAppChatInfos().size() - 1);
				Logger.e("_____________", "第几个" + position);
			}
		});
		_WordGridAdapter = new WordGridViewAdapter(_WordEntiy,
				ChatActivity.this);
		gv_word_expression.setAdapter(_WordGridAdapter);
		gv_word_expression.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Text emoticons are only appended to the input box, not sent; the 60-character
				// filter still applies to them.
				mEditTextContent.append(_WordEntiy.get(arg2).getWordname());
			}
		});

	}

	/**
	 * Fills staticFacesList with the file names under the face/gif asset folder. If listing fails,
	 * the list stays empty.
	 */
	private void initStaticFaces() {
		try {
			staticFacesList = new ArrayList<String>();
			String[] faces = getAssets().list("face/gif");
			for (int i = 0; i < faces.length; i++) {
				staticFacesList.add(faces[i]);
			}
			// 删除资源中的重复图片
			this.staticFacesList.remove("emotion_del_normal.png");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 初始化魔法表情
	private void initMagicExpression() {
		// Eight magic entries, each with a label, a drawable and a command string "0" to "7". The
		// command string is sent to the server and the drawable is shown in the chat row.
		_MagicEntiy = new ArrayList<MagicEntiy>();
		MagicEntiy temp0 = new MagicEntiy();
		temp0.setMagicname("鼓掌");
		temp0.setImgid(R.drawable.img_magic_1);
		temp0.setMagiccmd("0");
		_MagicEntiy.add(temp0);
		MagicEntiy temp1 = new MagicEntiy();
		temp1.setMagicname("欢呼");
		temp1.setImgid(R.drawable.img_magic_2);
		temp1.setMagiccmd("1");
		_MagicEntiy.add(temp1);
		MagicEntiy temp2 = new MagicEntiy();
		temp2.setMagicname("倒彩");
		temp2.setImgid(R.drawable.img_magic_3);
		temp2.setMagiccmd("2");
		_MagicEntiy.add(temp2);
		MagicEntiy temp3 = new MagicEntiy();
		temp3.setMagicname("口哨");
		temp3.setImgid(R.drawable.img_magic_4);
		temp3.setMagiccmd("3");
		_MagicEntiy.add(temp3);
		MagicEntiy temp4 = new MagicEntiy();
		temp4.setMagicname("点赞");
		temp4.setImgid(R.drawable.img_magic_5);
		temp4.setMagiccmd("4");
		_MagicEntiy.add(temp4);
		MagicEntiy temp5 = new MagicEntiy();
		temp5.setMagicname("太雷人了");
		temp5.setImgid(R.drawable.img_magic_6);
		temp5.setMagiccmd("5");
		_MagicEntiy.add(temp5);
		MagicEntiy temp6 = new MagicEntiy();
		temp6.setMagicname("约约约");
		temp6.setImgid(R.drawable.img_magic_7);
		temp6.setMagiccmd("6");
		_MagicEntiy.add(temp6);
		MagicEntiy temp7 = new MagicEntiy();
		temp7.setMagicname("生日快乐");
		temp7.setImgid(R.drawable.img_magic_8);
		temp7.setMagiccmd("7");
		_MagicEntiy.add(temp7);

	}

	// 初始化文字表情
	private void initWordExpression() {
		// Twelve fixed text emoticons. Their text is appended directly to the input field when
		// tapped.
		_WordEntiy = new ArrayList<WordEntiy>();
		WordEntiy temp0 = new WordEntiy();
		temp0.setWordname("凸(¬､¬)");
		_WordEntiy.add(temp0);

		WordEntiy temp1 = new WordEntiy();
		temp1.setWordname("凸(｀0´)凸");
		_WordEntiy.add(temp1);

		WordEntiy temp2 = new WordEntiy();
		temp2.setWordname("┐(´-｀)┌");
		_WordEntiy.add(temp2);

		WordEntiy temp3 = new WordEntiy();
		temp3.setWordname("(=^ェ^=)");
		_WordEntiy.add(temp3);

		WordEntiy temp4 = new WordEntiy();
		temp4.setWordname("(つ``ˉ³ˉ)つ``");
		_WordEntiy.add(temp4);

		WordEntiy temp5 = new WordEntiy();
		temp5.setWordname("╰(*´︶`*)╯");
		_WordEntiy.add(temp5);

		WordEntiy temp6 = new WordEntiy();
		temp6.setWordname("(｡･ω･｡)");
		_WordEntiy.add(temp6);

		WordEntiy temp7 = new WordEntiy();
		temp7.setWordname("(´⊙ω⊙`)");
		_WordEntiy.add(temp7);

		WordEntiy temp8 = new WordEntiy();
		temp8.setWordname("(*^.^*)");
		_WordEntiy.add(temp8);

		WordEntiy temp9 = new WordEntiy();
		temp9.setWordname("Y(^_^)Y");
		_WordEntiy.add(temp9);

		WordEntiy temp10 = new WordEntiy();
		temp10.setWordname("(￢_￢)ノ");
		_WordEntiy.add(temp10);
		
		WordEntiy temp11 = new WordEntiy();
		temp11.setWordname("( •_•)_†");
		_WordEntiy.add(temp11);
	}

	/**
	 * Looks up every view, wires the click listeners, builds the face pager and attaches the chat
	 * adapter to the application's shared list. The date format prints month-day hour:minute for
	 * the chat rows.
	 */
	@SuppressLint("SimpleDateFormat")
	private void initViews() {

		sd = new SimpleDateFormat("MM-dd HH:mm");
		manager = ((InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE));
		iv_chat_back = (ImageView) this.findViewById(R.id.iv_chat_back);
		iv_chat_back.setOnClickListener(new Myclick());
		mEditTextContent = (MyEditText) findViewById(R.id.et_sendmessage);
		mEditTextContent.setFocusable(true);
		mEditTextContent.setFocusableInTouchMode(true);
		mEditTextContent.requestFocus();
		mEditTextContent.requestFocusFromTouch();
		// Caps the message at 60 characters, and this includes the "#[name]#" tags that face
		// images insert.
		mEditTextContent
				.setFilters(new InputFilter[] { new InputFilter.LengthFilter(60) });
		InputMethodManager imm = (InputMethodManager) mEditTextContent
				.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(mEditTextContent, 0);
		layout_more = findViewById(R.id.layout_more);
		btnContainer = (LinearLayout) findViewById(R.id.ll_btn_container);

		buttonSetModeVoice = (Button) findViewById(R.id.btn_set_mode_voice);
		buttonSetModeVoice.setOnClickListener(new Myclick());

		buttonSetModeKeyboard = findViewById(R.id.btn_set_mode_keyboard);
		buttonSetModeKeyboard.setOnClickListener(new Myclick());

		edittext_layout = (RelativeLayout) findViewById(R.id.edittext_layout);
		edittext_layout.setBackgroundResource(R.drawable.input_bar_bg_normal);
		edittext_layout.requestFocus();

		iv_emoticons_normal = (ImageView) findViewById(R.id.iv_emoticons_normal);
		iv_emoticons_checked = (ImageView) findViewById(R.id.iv_emoticons_checked);
		iv_emoticons_normal.setVisibility(View.VISIBLE);
		iv_emoticons_checked.setVisibility(View.INVISIBLE);
		iv_emoticons_normal.setOnClickListener(new Myclick());
		iv_emoticons_checked.setOnClickListener(new Myclick());

		buttonSend = findViewById(R.id.btn_send);
		buttonSend.setOnClickListener(new Myclick());

		buttonPressToSpeak = findViewById(R.id.btn_press_to_speak);

		btnMore = (Button) findViewById(R.id.btn_more);
		btnMore.setOnClickListener(new Myclick());
		// btnContainer is looked up a second time here; both lookups return the same view.
		btnContainer = (LinearLayout) findViewById(R.id.ll_btn_container);

		img_barrage_bombing = (ImageView) this
				.findViewById(R.id.img_barrage_bombing);
		img_send_picture = (ImageView) this.findViewById(R.id.img_send_picture);
		img_send_music = (ImageView) this.findViewById(R.id.img_send_music);
		img_send_video = (ImageView) this.findViewById(R.id.img_send_video);
		img_send_graffiti = (ImageView) this
				.findViewById(R.id.img_send_graffiti);
		img_missing_song_feedback = (ImageView) this
				.findViewById(R.id.img_missing_song_feedback);
		img_barrage_bombing.setOnClickListener(new MoreOnclick());
		img_send_picture.setOnClickListener(new MoreOnclick());
		img_send_music.setOnClickListener(new MoreOnclick());
		img_send_video.setOnClickListener(new MoreOnclick());
		img_send_graffiti.setOnClickListener(new MoreOnclick());
		img_missing_song_feedback.setOnClickListener(new MoreOnclick());

		face_viewpager = (ViewPager) findViewById(R.id.face_viewpager);
		mDotsLayout = (LinearLayout) findViewById(R.id.face_dots_container);
		// The dot listener has to be set before Init_face_Pager adds the dots it toggles.
		face_viewpager.setOnPageChangeListener(new DotsPageChange(mDotsLayout));
		Init_face_Pager();

		message_chat_listview = (ListView) findViewById(R.id.message_chat_listview);
		mLvAdapter = new ChatLVAdapter(this,_KoneApplication.getAppChatInfos());
		message_chat_listview.setAdapter(mLvAdapter);
		overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);

		setEditviewclick();
		/*点击列表空白处切换布局*/
		message_chat_listview.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (ic_magic_expression.getVisibility() == View.VISIBLE) {
						ic_magic_expression.setVisibility(View.GONE);
					}
					if (btnContainer.getVisibility() == View.VISIBLE) {
						btnContainer.setVisibility(View.GONE);
					}
					if (barrage_listview.getVisibility() == View.VISIBLE) {
						barrage_listview.setVisibility(View.GONE);
					}
					 hideSoftInputView();
					iv_emoticons_normal.setVisibility(View.VISIBLE);
					iv_emoticons_checked.setVisibility(View.INVISIBLE);	
				}
				return false;
			}
		});
		// The barrage list and emoticon views are looked up after the touch listener above is
		// registered. The listener only reads them once a touch arrives, and by then they are set.
		barrage_listview = (ListView) this.findViewById(R.id.barrage_listview);
		getBarrageDate();
		_BarrageAdapter = new BarrageAdapter(BarrageList);
		barrage_listview.setAdapter(_BarrageAdapter);
		barrage_listview.setOnItemClickListener(new myOnItemClick());
		ic_magic_expression = (RelativeLayout) this
				.findViewById(R.id.ic_magic_expression);
		gv_magic_expression = (GridView) this
				.findViewById(R.id.gv_magic_expression);
		gv_word_expression = (GridView) this
				.findViewById(R.id.gv_word_expression);
		layout_onclik_magic_expression = (Button) this
				.findViewById(R.id.layout_onclik_magic_expression);
		layout_onclik_word_expression = (Button) this
				.findViewById(R.id.layout_onclik_word_expression);
		layout_onclik_magic_expression
				.setOnClickListener(new MagicOnclick());
		layout_onclik_word_expression.setOnClickListener(new MagicOnclick());
	}

	/**
	 * Adds one grid page and one 16x16 dot per page, then marks the first dot as selected to match
	 * page 0.
	 */
	private void Init_face_Pager() {
		for (int i = 0; i < this.getPagerCount(); i++) {
			viewLists.add(PacePagerItem(i));
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(16, 16);
			mDotsLayout.addView(dotsItem(i), params);
		}

		FaceVPAdapter mVpAdapter = new FaceVPAdapter(viewLists);
		face_viewpager.setAdapter(mVpAdapter);
		mDotsLayout.getChildAt(0).setSelected(true);
	}


	/**
	 * Ceiling division of the face count by 23. For example, 50 faces give 50 % 23 = 4, which is
	 * not 0, so 50 / 23 + 1 = 3 pages. 46 faces give exactly 2 pages.
	 */
	private int getPagerCount() {
		int count = staticFacesList.size();
		return count % (columns * rows - 1) == 0 ? count
				/ (columns * rows - 1) : count / (columns * rows - 1) + 1;
	}

	/**
	 * Builds the grid for one page from the slice [position*23, min((position+1)*23, size)). With
	 * 50 faces, page 2 takes indexes 46 to 49, plus the delete icon at the end.
	 */
	private View PacePagerItem(int position) {
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.face_gridview, null);
		GridView gridview = (GridView) layout.findViewById(R.id.chart_face_gv);

		List<String> subList = new ArrayList<String>();
		subList.addAll(staticFacesList.subList(position
				* (columns * rows - 1),
				(columns * rows - 1) * (position + 1) > staticFacesList.size() ? staticFacesList
						.size() : (columns * rows - 1) * (position + 1)));

		/**
		 * 末尾添加删除图标
		 */
		subList.add("emotion_del_normal.png");
		FaceGVAdapter mGvAdapter = new FaceGVAdapter(subList,ChatActivity.this);
		gridview.setAdapter(mGvAdapter);
		gridview.setNumColumns(columns);
		gridview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// The face name is read back from the second child of the tapped cell, which
					// must be a TextView inside a LinearLayout. Any other cell layout throws an
					// exception, which the catch below swallows.
					String png = ((TextView) ((LinearLayout) view)
							.getChildAt(1)).getText().toString();
					if (!png.contains("emotion_del_normal")) {// 如果不是删除图标
						FaceUtil.insertface(getFace(png),
								mEditTextContent);
					} else {
						FaceUtil.deleteface(mEditTextContent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		return gridview;
	}

	/**
	 * Text row: fromOrTo 1 marks an outgoing item and type 1 marks text. The type value selects
	 * the row layout in ChatLVAdapter.
	 */
	private ChatInfo getChatInfoToMsg(String message) {
		ChatInfo tempinfo = new ChatInfo();
		tempinfo.content = message;
		tempinfo.fromOrTo = 1;// 1是发送到屏幕
		tempinfo.type = 1;// 1是文字
		tempinfo.time = sd.format(new Date());
		return tempinfo;
	}

	/**
	 * Photo row: type 2, content left empty, with the local file path kept for display.
	 */
	private ChatInfo getChatInfoToThoto(String path) {
		ChatInfo tempinfo = new ChatInfo();
		tempinfo.content = "";
		tempinfo.fromOrTo = 1;// 1是发送到屏幕
		tempinfo.type = 2;
		tempinfo.photopath = path;
		tempinfo.time = sd.format(new Date());
		return tempinfo;
	}

	/**
	 * Magic row: type 3, storing the drawable id of the chosen magic entry.
	 */
	private ChatInfo getChatInfoToMagic(int magicid) {
		ChatInfo tempinfo = new ChatInfo();
		tempinfo.content = "";
		tempinfo.fromOrTo = 1;// 1是发送到屏幕
		tempinfo.type = 3;
		tempinfo.magicid = magicid;
		tempinfo.time = sd.format(new Date());
		return tempinfo;
	}

	/**
	 * Audio row: type 4. The chosen file path is stored as its content.
	 */
	private ChatInfo getChatInfoToMp3(String message) {
		ChatInfo tempinfo = new ChatInfo();
		tempinfo.content = message;
		tempinfo.fromOrTo = 1;// 1是发送到屏幕
		tempinfo.type = 4;
		tempinfo.time = sd.format(new Date());
		return tempinfo;
	}

	/**
	 * Video row: type 5, storing the id returned by the video picker.
	 */
	private ChatInfo getChatInfoToVideo(Long videoId) {
		ChatInfo tempinfo = new ChatInfo();
		tempinfo.content = "";
		tempinfo.fromOrTo = 1;// 1是发送到屏幕
		tempinfo.type = 5;
		tempinfo.videoid = videoId;
		tempinfo.time = sd.format(new Date());
		return tempinfo;
	}

	private void getBarrageDate() {
		BarrageList = new ArrayList<String>();
		BarrageList.add("“中国好声音”欢迎您！“我是歌手”欢迎您！“中国梦之声”欢迎您！");
		BarrageList.add("天哪，简直歌神附体，我还以为播的是原唱！");
		BarrageList.add("欢呼声在哪里？尖叫声在哪里？大家一起嗨起来！");
		BarrageList.add("哈哈哈，太逗了，搞笑，你是专业的！");
		BarrageList.add("祝你生日快乐！祝你生日快乐！祝你生日快乐！重要的事情说三遍！");
		BarrageList
				.add("祝大家一帆风顺、二龙腾飞、三羊开泰、四季平安、五福临门、六六大顺、七星高照、八方来财、九九同心、十全十美、百事可乐！");
	}

	// 输入表情
	private SpannableStringBuilder getFace(String png) {
		// Builds "#[name]#" and covers that whole tag with an ImageSpan decoded from the asset of
		// the same name. The input therefore holds plain tag text but shows the picture. If the
		// asset cannot be opened, the tag text is returned without a span.
		SpannableStringBuilder sb = new SpannableStringBuilder();
		try {

			String tempText = "#[" + png + "]#";
			sb.append(tempText);
			InputStream is = getAssets().open(png);
			try {
				// The span range is [length - tag length, length), which here is the whole
				// builder, since the tag is the only text appended.
				sb.setSpan(new ImageSpan(this, BitmapFactory
						.decodeStream(is)), sb.length()
						- tempText.length(), sb.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} finally {
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb;
	}

	private ImageView dotsItem(int position) {
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dot_image, null);
		ImageView iv = (ImageView) layout.findViewById(R.id.face_dot);
		// The dot's id is its page index. onPageSelected finds dots by child position, so the
		// order they are added in must match the page order.
		iv.setId(position);
		return iv;
	}

	class DotsPageChange implements OnPageChangeListener {
		private LinearLayout mLayout;

		public DotsPageChange(LinearLayout layout) {
			this.mLayout = layout;
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Clears every dot, then selects the dot at the page's index, so exactly one dot is
			// selected.
			for (int i = 0; i < mLayout.getChildCount(); i++) {
				mLayout.getChildAt(i).setSelected(false);
			}
			mLayout.getChildAt(position).setSelected(true);
		}
	}

	/**
	 * Hides the keyboard unless the window's soft input mode is the hidden state. It needs a
	 * focused view, because the window token is taken from it.
	 */
	public void hideSoftInputView() {
		InputMethodManager manager = ((InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE));
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}

	}

	private class MoreOnclick implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Handles the six buttons in the more panel. Picture and graffiti open screens whose
			// results come back through onActivityResult. Feedback opens a screen without
			// expecting a result.
			switch (v.getId()) {
			case R.id.img_barrage_bombing:
				// Shows the barrage list in place of the button grid; picking a row sends it
				// through myOnItemClick.
				barrage_listview.setVisibility(View.VISIBLE);
				btnContainer.setVisibility(View.GONE);
				break;
			case R.id.img_send_picture:
				 Intent sendtophoto= new Intent(ChatActivity.this,ChatAllPhotoActivity.class);
				 // Extra value 1 tells the photo chooser which screen opened it.
				 sendtophoto.putExtra("to_photo_from_where", 1);
				 startActivityForResult(sendtophoto, REQUEST_CODE_LOCAL);
				break;
			case R.id.img_send_music:
				Toast.makeText(ChatActivity.this, "暂未开放敬请期待", Toast.LENGTH_SHORT).show();
				break;
			case R.id.img_send_video:
				Toast.makeText(ChatActivity.this, "暂未开放敬请期待", Toast.LENGTH_SHORT).show();
				break;
			case R.id.img_send_graffiti:
				Intent sendtotuya= new Intent(ChatActivity.this,GraffitiActivity.class);
				startActivityForResult(sendtotuya, REQUEST_CODE_DRAW_PEN);
				break;
			case R.id.img_missing_song_feedback:
				Intent sendfeedback= new Intent(ChatActivity.this,SongFeedbackActivity.class);
				startActivity(sendfeedback);
				break;
			default:
				break;
			}
		}
	}

	private class myOnItemClick implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// The list index maps straight to BarrageList because BarrageAdapter was built on this
			// same list.
			String themsg = BarrageList.get(arg2);
			ChatInfo temp = getChatInfoToMsg(themsg);
			_KoneApplication.addAppChatInfo(temp);
			sendSMG(themsg);
			mLvAdapter.setList(_KoneApplication.getAppChatInfos());
			mLvAdapter.notifyDataSetChanged();
			message_chat_listview.setSelection(_KoneApplication.getAppChatInfos().size() - 1);
			
		}
	}

	private class MagicOnclick implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Switches the emoticon panel between the magic grid and the word grid. The chosen
			// tab's button gets the highlight color, and the other is set to black.
			switch (v.getId()) {
			case R.id.layout_onclik_magic_expression:
				layout_onclik_magic_expression.setBackgroundColor(Color
						.parseColor("#3799D1"));
				layout_onclik_word_expression.setBackgroundColor(Color
						.parseColor("#000000"));
				gv_magic_expression.setVisibility(View.VISIBLE);
				gv_word_expression.setVisibility(View.GONE);
				break;
			case R.id.layout_onclik_word_expression:
				layout_onclik_magic_expression.setBackgroundColor(Color
						.parseColor("#000000"));
				layout_onclik_word_expression.setBackgroundColor(Color
						.parseColor("#3799D1"));
				gv_magic_expression.setVisibility(View.GONE);
				gv_word_expression.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}// end switch

		}
	}

	/**
	 * Wires the input field: focus changes swap the bar background, a tap closes every panel, and
	 * text changes choose between the more button and the send button.
	 */
	private void setEditviewclick() {
		mEditTextContent.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					edittext_layout
							.setBackgroundResource(R.drawable.input_bar_bg_active);
				} else {
					edittext_layout
							.setBackgroundResource(R.drawable.input_bar_bg_normal);
				}

			}
		});
		mEditTextContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				edittext_layout
						.setBackgroundResource(R.drawable.input_bar_bg_active);
				layout_more.setVisibility(View.GONE);
				iv_emoticons_normal.setVisibility(View.VISIBLE);
				iv_emoticons_checked.setVisibility(View.INVISIBLE);
				ic_magic_expression.setVisibility(View.GONE);
				btnContainer.setVisibility(View.GONE);
			}
		});
		
		mEditTextContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Non-empty text shows Send and hides More. Clearing the text, as sendText does
				// after sending, brings More back.
				if (!TextUtils.isEmpty(s)) {
					btnMore.setVisibility(View.GONE);
					buttonSend.setVisibility(View.VISIBLE);
				} else {
					btnMore.setVisibility(View.VISIBLE);
					buttonSend.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
	}

	class Myclick implements OnClickListener {
		@Override
		public void onClick(View v) {
			// One listener class serves the back arrow, the keyboard switch, both emoticon
			// toggles, the more button and the send button, dispatching by view id.
			switch (v.getId()) {
			case R.id.iv_chat_back:
				finish();
				overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
				break;
			case R.id.btn_set_mode_keyboard:
				setModeKeyboard(buttonSetModeKeyboard);
				break;
			case R.id.iv_emoticons_normal:
				// Opens the emoticon panel on the magic tab, closes the button grid and barrage
				// list, and hides the keyboard so the panel is not covered.
				layout_more.setVisibility(View.VISIBLE);
				iv_emoticons_normal.setVisibility(View.INVISIBLE);
				iv_emoticons_checked.setVisibility(View.VISIBLE);
				btnContainer.setVisibility(View.GONE);
				ic_magic_expression.setVisibility(View.VISIBLE);
				gv_magic_expression.setVisibility(View.VISIBLE);
				gv_word_expression.setVisibility(View.GONE);
				layout_onclik_magic_expression.setBackgroundColor(Color
						.parseColor("#3799D1"));
				layout_onclik_word_expression.setBackgroundColor(Color
						.parseColor("#000000"));
				barrage_listview.setVisibility(View.GONE);
				hideKeyboard();
				break;
			case R.id.iv_emoticons_checked:
				iv_emoticons_normal.setVisibility(View.VISIBLE);
				iv_emoticons_checked.setVisibility(View.INVISIBLE);
				// Closing the emoticon panel shows btnContainer, but its parent layout_more is set
				// to GONE on the next lines.
				btnContainer.setVisibility(View.VISIBLE);
				ic_magic_expression.setVisibility(View.GONE);
				layout_more.setVisibility(View.GONE);
				break;
			case R.id.btn_more:
				Showmore(btnMore);
				break;
			case R.id.btn_send:
				// The text is read before sendText clears the field, so sendSMG still gets the
				// full message. Send is only visible while the field has text.
				String msg = mEditTextContent.getText().toString();
				sendText(msg);
				sendSMG(msg);
				break;
			default:
				break;
			}

		}
	}

	/**
	 * Adds the input text as an outgoing text row and then clears the field. It does nothing when
	 * the text is empty.
	 */
	private void sendText(String content) {
		if (content.length() > 0) {
			reply = mEditTextContent.getText().toString();
			if (!TextUtils.isEmpty(reply)) {
				ChatInfo temp = getChatInfoToMsg(reply);
				_KoneApplication.addAppChatInfo(temp);
				mLvAdapter.setList(_KoneApplication.getAppChatInfos());
				mLvAdapter.notifyDataSetChanged();
				message_chat_listview.setSelection(_KoneApplication.getAppChatInfos().size() - 1);
				mEditTextContent.setText("");
			}
		}
	}

	private void hideKeyboard() {
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}

	}

	/**
	 * Shows the text input and hides the voice button. It then shows Send or More depending on
	 * whether the field already has text, so the two buttons agree with the TextWatcher.
	 */
	public void setModeKeyboard(View view) {
		edittext_layout.setVisibility(View.VISIBLE);
		layout_more.setVisibility(View.GONE);
		view.setVisibility(View.GONE);
		buttonSetModeVoice.setVisibility(View.VISIBLE);
		mEditTextContent.requestFocus();

		buttonPressToSpeak.setVisibility(View.GONE);
		if (TextUtils.isEmpty(mEditTextContent.getText())) {
			btnMore.setVisibility(View.VISIBLE);
			buttonSend.setVisibility(View.GONE);
		} else {
			btnMore.setVisibility(View.GONE);
			buttonSend.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Toggles the more-buttons panel: from GONE it hides the keyboard and opens it with the
	 * emoticon panel closed, and from VISIBLE it closes it. Either way, the barrage list is
	 * hidden.
	 */
	public void Showmore(View view) {

		if (btnContainer.getVisibility() == View.GONE) {
			hideKeyboard();
			layout_more.setVisibility(View.VISIBLE);
			btnContainer.setVisibility(View.VISIBLE);
			iv_emoticons_normal.setVisibility(View.VISIBLE);
			iv_emoticons_checked.setVisibility(View.INVISIBLE);
			ic_magic_expression.setVisibility(View.GONE);
		} else {
			if (btnContainer.getVisibility() == View.VISIBLE) {
				layout_more.setVisibility(View.GONE);
				btnContainer.setVisibility(View.GONE);
			}

		}
		barrage_listview.setVisibility(View.GONE);
	}

	/**
	 * Passed to every UniversalSocketThread. Its handleMessage is empty, so whatever the thread
	 * posts back is ignored.
	 */
	Handler operateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

		}

	};

	// 根据图片路径取得该图片的名称
	public String getFileName(String pathandname) {

		// Returns the text between the last "/" and the last ".". For example, "/sdcard/a/pic.jpg"
		// gives "pic". It returns null when there is no "/" or no ".".
		int start = pathandname.lastIndexOf("/");
		int end = pathandname.lastIndexOf(".");
		if (start != -1 && end != -1) {
			return pathandname.substring(start + 1, end);
		} else {
			return null;
		}
	}
	
	/**
	 * Listener for the video upload. Only completion matters: it posts what = 20 whatever the
	 * response code, and progress callbacks are ignored.
	 */
	class UpVideoProcess implements OnUploadProcessListener {

		/**
		 * 上传响应
		 * 
		 * @param responseCode
		 * @param message
		 */
		@Override
		public void onUploadDone(int responseCode, String message) {
			Message msg = new Message();
			msg.what = 20;
			mHandler.sendMessage(msg);
		}

		@Override
		public void onUploadProcess(int uploadSize) {
		}

		@Override
		public void initUpload(int fileSize) {
		}

	}

	/**
	 * Photo and graffiti results both end in sendphoto; they differ only in the extra key that
	 * holds the path. Each case is skipped when the result intent is null, for example when the
	 * user backs out.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_DRAW_PEN:
			if(data != null){
				String path = data.getStringExtra("send_tuya_photo");// 本地的图片path
				sendphoto(path);
			}
		break;
		case REQUEST_CODE_LOCAL:
			if (data != null) {
				String path = data.getStringExtra("photo_choose");// 本地的图片path
				sendphoto(path);
				
			}
			break;
		case REQUEST_CODE_SELECT_VIDEO:
			if (data != null) {
				// The id defaults to -1 when the extra is missing. In that case nothing is
				// uploaded and no row is added.
				Long videoId = data.getLongExtra("video_choose", -1);
				String videopath = data.getStringExtra("video_path");
				String videotitle = data.getStringExtra("video_title");
				if (videoId != -1) {
					params = new HashMap<String, String>();
					params.put("yc_http_cmd", "httpCmd_pushMpg");
					params.put("mpg_name", videotitle);
					UpVideoUtil u = UpVideoUtil.getInstance();
					u.setOnUploadProcessListener(new UpVideoProcess());
					String ADDRESS = UDPClient.ADDRESS;
					// Starts the upload with the video title in the request parameters, then adds
					// a type-5 row and sets the adapter's video-sending flag until UpVideoProcess
					// reports done.
					u.uploadFile(videopath, "key", "http://" + ADDRESS + ":8080", params);
					ChatInfo temp = getChatInfoToVideo(videoId);
					_KoneApplication.addAppChatInfo(temp);
					mLvAdapter.setList(_KoneApplication.getAppChatInfos());
					mLvAdapter.setVideoSend(true);
					mLvAdapter.notifyDataSetChanged();
					message_chat_listview.setSelection(_KoneApplication.getAppChatInfos().size() - 1);
				}
			}
			break;
		case REQUEST_CODE_LOCAL_MP3:
			if(data != null){
				String mp3Path = data.getStringExtra("mp3_choose");
				ChatInfo temp = getChatInfoToMp3(mp3Path);
				_KoneApplication.addAppChatInfo(temp);
				mLvAdapter.setList(_KoneApplication.getAppChatInfos());
				mLvAdapter.notifyDataSetChanged();
				message_chat_listview.setSelection(_KoneApplication.getAppChatInfos().size() - 1);
			}
		break;
		default:
			break;
		}
	}

	/**
	 * Created as an Activity field, so it is bound to the main thread's looper and its adapter
	 * updates run on the UI thread. what = 10 ends the photo-sending state and what = 20 ends the
	 * video-sending state.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg != null) {
				switch (msg.what) {
				case 10:
					mLvAdapter.setPhotoSend(false);
					mLvAdapter.notifyDataSetChanged();
				break;
				case 20:
					mLvAdapter.setVideoSend(false);
					mLvAdapter.notifyDataSetChanged();
				break;

				}
			}
		};
	};

	/**
	 * Back finishes the screen with the same slide animation as the back arrow. It returns false
	 * for every key, including Back.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
		}
		return false;
	}
	
	/**
	 * Sends the text with opcode 1000, prefixed by AppConfig.MD5 and "0113#", and asks for it to
	 * go to the screen. The confirmation toast is shown only when AppConfig.IS_SINGLE is false.
	 */
	private void sendSMG(String textString) {
		sendtoMessages(1000, AppConfig.MD5 + "0113#" + textString, true);
		if (!AppConfig.IS_SINGLE) {
			ToastUtil.showToastAndCancel(ChatActivity.this,
					getString(R.string.atmosphere_message_alreadysend));
		}
	}
	
	/**
	 * Each call starts a new thread for a single message, with delay turned off so it does not
	 * wait after success or failure.
	 */
	private void sendtoMessages(int opcode, String msg, boolean isSendMessageToScreen){
		mSocketClient = new UniversalSocketThread(operateHandler, opcode, msg, true, isSendMessageToScreen);
		mSocketClient.setDelay(false); //发送完成或者失败后是否延迟
		mSocketClient.start();
	}
	
	/**
	 * Listener for the photo upload. On completion it posts what = 10 so mHandler clears the
	 * photo-sending flag, whatever the response code.
	 */
	class UpphotoProcess implements OnUploadProcessListener {

		/**
		 * 上传响应
		 * 
		 * @param responseCode
		 * @param message
		 */
		@Override
		public void onUploadDone(int responseCode, String message) {
			Message msg = new Message();
			msg.what = 10;
			mHandler.sendMessage(msg);
		}

		@Override
		public void onUploadProcess(int uploadSize) {

		}

		@Override
		public void initUpload(int fileSize) {

		}

	}

	/**
	 * Uploads the file with the picture command to port 8080, then adds a type-2 row at once with
	 * the photo-sending flag set. The row appears before the upload ends, and UpphotoProcess
	 * clears the flag later.
	 */
	private void sendphoto(String path ){
		params = new HashMap<String, String>();
		params.put("yc_http_cmd", "httpCmd_pushPicture");
		UploadUtil u = UploadUtil.getInstance();
		u.setOnUploadProcessListener(new UpphotoProcess());
		String ADDRESS = UDPClient.ADDRESS;
		u.uploadFile(path, "key", "http://" + ADDRESS + ":8080", params);
		ChatInfo temp = getChatInfoToThoto(path);
		_KoneApplication.addAppChatInfo(temp);
		mLvAdapter.setList(_KoneApplication.getAppChatInfos());
		mLvAdapter.setPhotoSend(true);
		mLvAdapter.notifyDataSetChanged();
		message_chat_listview.setSelection(_KoneApplication.getAppChatInfos().size() - 1);
	}
	
}
