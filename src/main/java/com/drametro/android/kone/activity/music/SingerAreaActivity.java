/*
 * Shows the singers of one singer class, passed in the intent as "dataEntity", in a letter-grouped
 * list with a side letter bar, a pinned group header and a text filter. initView wires the views
 * and starts a worker thread; filledData loads singers from the DAO, gives each a sort letter from
 * the pinyin of its name and sorts them. The UI thread then receives the result through mHandler
 * and refreshes the adapter. The isSearch flag chooses whether list positions, sections and clicks
 * refer to the full list or to the last filter result.
 */
package com.drametro.android.kone.activity.music;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.umeng.analytics.MobclickAgent;
import com.drametro.android.kone.R;
import com.drametro.android.kone.activity.main.BaseActivity;
import com.drametro.android.kone.adapter.music.SortListViewAdapter;
import com.drametro.android.kone.dao.music.SingerMusicDao;
import com.drametro.android.kone.holder.FontManager;
import com.drametro.android.kone.holder.KTVControlHolder;
import com.drametro.android.kone.holder.KoneAnimationHolder;
import com.drametro.android.kone.model.music.SingerClassEntity;
import com.drametro.android.kone.model.music.SingerEntity;
import com.drametro.android.kone.util.CharacterParserUtil;
import com.drametro.android.kone.view.ListSideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 歌手分类页面
 *
 */

public class SingerAreaActivity extends BaseActivity implements SectionIndexer{
	private Context mContext;
	private final String mPageName = "SingerAreaActivity";
	private SingerClassEntity singerClassEntity;
	private ImageView emptyImage;
	private GifView itemFootGifView;
	private RelativeLayout footView_ll;//底部控制控件
	private LinearLayout backLL;//返回键控件
	private LinearLayout searchLL;//搜索框控件
	private EditText mEditText;//输入框
	private TextView titleTV;//背景文字
	private TextView dialog;//中间显示当前字母的动画
	private KoneAnimationHolder mAnimationUtil;//动画辅助类
	private ListSideBar sideBar;//右侧的子母索引栏
	private LinearLayout contentTitleLL;
	private TextView contentTitleTV;
	private TextView tvNoSonger;
	private KTVControlHolder mKtvControlHolder;
	private PinyinComparator pinyinComparator;//比较大小
	private CharacterParserUtil characterParser;
	private SingerMusicDao mSingerDao;
	private TextView sortListEmptyView;
	private ListView sortListView;
	private View loadView;
	/**
	 * Holds every singer of this class, sorted by sort letter. It is filled once on the UI thread
	 * with the loader's sorted result and never cleared, so the full list can be shown again after a search.
	 */
	private List<SingerEntity> mSortList = new ArrayList<SingerEntity>();
	/**
	 * Last filter result, replaced on every text change; list positions refer to it while isSearch
	 * is true.
	 */
	private List<SingerEntity> searchList = new ArrayList<SingerEntity>();
	private SortListViewAdapter adapter;
	/**
	 * Query clause of the singer class; null or empty means every singer is loaded.
	 */
	private String where = "";
	/**
	 * Set true by each text change and reset to false when the search box is hidden.
	 */
	private boolean isSearch = false;
	/**
	 * Starts at -1 so the first onScroll call always sets the header text.
	 */
	private int lastFirstVisibleItem = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.singer_area_activity_layout);
		mContext = this;
		initView();
		FontManager.changeFonts((ViewGroup)this.getWindow().getDecorView(), this);
	}
	private void initView(){
		// The intent must carry a SingerClassEntity under "dataEntity"; without it the getName
		// call below throws.
		singerClassEntity = (SingerClassEntity) getIntent().getSerializableExtra("dataEntity");

		/**返回功能*/
		backLL = (LinearLayout) findViewById(R.id.singer_area_back_ll);
		backLL.setOnClickListener(onButtonClickListener);
		
		/**搜索功能**/
		searchLL = (LinearLayout) findViewById(R.id.singer_area_search_ll);
		searchLL.setOnClickListener(onButtonClickListener);
		mEditText = (EditText) findViewById(R.id.singer_area_title_et);
		mEditText.addTextChangedListener(mTextWatcher);
		
		/**最上面标题**/
		titleTV = (TextView) findViewById(R.id.singer_area_title_text_tv);
		titleTV.setText(singerClassEntity.getName());
		this.where = singerClassEntity.getWhere();
		
		/***底部控制控件**/
		footView_ll = (RelativeLayout) findViewById(R.id.ktv_control_foot_rl);
		mAnimationUtil = new KoneAnimationHolder(SingerAreaActivity.this, footView_ll);
		
		/**子母列表头**/
		contentTitleLL = (LinearLayout) findViewById(R.id.singer_area_content_title_layout);
		tvNoSonger = (TextView) findViewById(R.id.singer_area_content_title_layout_no_singer);
		contentTitleTV = (TextView) findViewById(R.id.singer_area_content_title_layout_catalog);
		/**底部控制条**/
		mKtvControlHolder = new KTVControlHolder(SingerAreaActivity.this);
		mKtvControlHolder.obtainKtvControlView(SingerAreaActivity.this);
		
		/**ListView*/
		characterParser = CharacterParserUtil.getInstance();
		pinyinComparator = new PinyinComparator();
		sideBar = (ListSideBar) findViewById(R.id.singer_area_content_sidrbar);
		dialog = (TextView) findViewById(R.id.singer_area_content_dialog);
		sideBar.setTextView(dialog);
		sideBar.setOnTouchingLetterChangedListener(onTouchingLetterChangedListener);
		sortListView = (ListView) findViewById(R.id.singer_area_content_lv);
		sortListView.setOnItemClickListener(onItemClickListener);
		
		// The view is inflated without a parent and then added to the list's parent, because
		// ListView only shows an empty view that sits in the layout; it shows the loading gif
		// until data arrives.
		loadView = getLayoutInflater().inflate(R.layout.container_empty_view_layout,null);
		((ViewGroup)sortListView.getParent()).addView(loadView);
		itemFootGifView = (GifView) loadView.findViewById(R.id.container_empty_load_gv);
		itemFootGifView.setGifImageType(GifView.GifImageType.SYNC_DECODER);
		itemFootGifView.setGifImage(R.drawable.list_foot_downloading);
		sortListEmptyView = (TextView) loadView.findViewById(R.id.container_empty_tv);
		emptyImage = (ImageView) loadView.findViewById(R.id.container_empty_iv);
		// The empty image stays hidden until emptyDataRemind finds an empty list.
		emptyImage.setVisibility(View.GONE);
		
		mSingerDao = new SingerMusicDao(mContext);
		adapter = new SortListViewAdapter(mContext, mSortList);
		sortListView.setEmptyView(loadView);
		sortListView.setAdapter(adapter);
		sortListView.setOverScrollMode(View.OVER_SCROLL_NEVER);//去掉底部的白线
		sortListView.setOnScrollListener(onScrollListener);
		
		// Loading runs off the UI thread; results come back only through mHandler.
		Thread mThread = new Thread(new UpdateRunnable());
		mThread.start();
	}

	/**
	 * 处理消息，数据加载完成后刷新列表
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// 2 is the only code sent. The addAll that filledData posted was queued on this same
			// handler first, so mSortList is already filled here.
			if (msg.what == 2) {//如果完成则开始刷新adapter
				adapter.updateListView(mSortList);
				emptyDataRemind(mSortList);
			}
		}
	};
	/**
	 * Changes the views only when the list is empty; with items it leaves them as they are, and
	 * the ListView hides its empty view itself.
	 */
	private void emptyDataRemind(List<SingerEntity> dataEntities){
		if(dataEntities.size() <=0){
			sortListEmptyView.setVisibility(View.GONE);
			emptyImage.setVisibility(View.VISIBLE);
			itemFootGifView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public Object[] getSections() {
		// Lookups go through the two methods below, which use character codes as section indexes.
		return null;
	}

	/**
	 * 此方法是根据 字母表中的索引捕捉到该字母位置在listview中的具体位置
	 */
	@Override
	public int getPositionForSection(int sectionIndex) {
		// sectionIndex is a character code, e.g. 'B' = 66; returns the index of the first shown
		// item whose sort letter starts with it, or -1.
		for (int i = 0; i < shownList().size(); i++) {
			String sortStr = shownList().get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == sectionIndex) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * 此方法是根据position来获取该listview中position位置的字母
	 */
	@Override
	public int getSectionForPosition(int position) {
		// Returns the character code of the item's sort letter, e.g. 'A' gives 65 and '#' gives
		// 35.
		return shownList().get(position).getSortLetters().charAt(0);
	}

	private List<SingerEntity> shownList() {
		return isSearch ? searchList : mSortList;
	}

	/**
	 * 更新mSortList
	 */
	class UpdateRunnable implements Runnable{
		@Override
		public void run() {
			// filledData runs first, so the message is queued after its posted addAll.
			Message msg = new Message();
			filledData();
			msg.what = 2;
			mHandler.sendMessage(msg);
		} 
	}
	/**
	 * 加载歌手数据并设置首字母
	 * 
	 */
	private void filledData() {
		List<SingerEntity> mdatasList = new ArrayList<SingerEntity>();
		final List<SingerEntity> loadedList = new ArrayList<SingerEntity>();
		// Null or empty where loads every singer; otherwise the where query runs with 0 and
		// Integer.MAX_VALUE as its numeric arguments.
		if(where == null || where.equals("")){
			mdatasList = mSingerDao.GetAllSingerList();
		}else{
			mdatasList = mSingerDao.GetSingerListByWhere(where, 0, Integer.MAX_VALUE);
		}
		for (int j = 0; j < mdatasList.size(); j++) {
			SingerEntity sortModel = new SingerEntity();
			// The DAO's own entity gets its sort letter set in place.
			sortModel = mdatasList.get(j);
			/**获取拼音**/
			String pinyin = characterParser.getSelling(sortModel.getSINGER());
			// Uppercased first pinyin letter, e.g. "zhou" gives "Z"; getSelling must return at
			// least one character or substring throws.
			String sortString = pinyin.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}
			loadedList.add(sortModel);
		}
		/**根据a-z进行排序源数据**/
		Collections.sort(loadedList, pinyinComparator);
		// mSortList is backed by the adapter, so it is filled only on the UI thread.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mSortList.addAll(loadedList);
			}
		});
	}
	/**
	 * 根据关键字过滤歌手
	 * 
	 * @param keywords
	 */
	private List<SingerEntity> matchSearchSongers(String keywords) {
		// This local list shadows the field; filtering always starts from the full mSortList.
		List<SingerEntity> searchList = new ArrayList<SingerEntity>();
		for (SingerEntity mSingerEntity : mSortList) {
			String name = mSingerEntity.getSINGER();
            String enableStrUpCase = mSingerEntity.getFIRSTCHAR();
            enableStrUpCase = enableStrUpCase.toUpperCase();         
			// Name match is case-sensitive; FIRSTCHAR match ignores case, e.g. "zj" matches "ZJL".
			// An empty keyword matches every singer.
			if (name.contains(keywords) || enableStrUpCase.contains(keywords.toUpperCase())) {
				searchList.add(mSingerEntity);
			}
		}
		return searchList;
	}

	/***
	 * ListView的滚动事件
	 */
	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// 0 marks a scroll-state call and 1 a scroll-position call.
			mAnimationUtil.setFootScrollListenerForListView(0, view,
					scrollState, 0, 0, 0);
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
							 int visibleItemCount, int totalItemCount) {

			mAnimationUtil.setFootScrollListenerForListView(1, view, 0, firstVisibleItem, visibleItemCount, totalItemCount);

			// At least two items are needed, because the row after the first visible one is read.
			if (shownList().size() > 1) {
				// E.g. rows 0–4 are "A" and row 5 is "B" with row 4 on top: section 65,
				// nextSection 66, nextSecPosition 5, so the next row starts a new group.
				int section = getSectionForPosition(firstVisibleItem);//头文件符号
				int nextSection = getSectionForPosition(firstVisibleItem + 1);//头文件下一数据符号
				int nextSecPosition = getPositionForSection(+nextSection);//头文件下一数据符号所在位置
				/**判断是否滚动**/
				if (firstVisibleItem != lastFirstVisibleItem) {
					ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) contentTitleLL
										.getLayoutParams();
					params.topMargin = 0;
					contentTitleLL.setLayoutParams(params);
					contentTitleTV.setText(shownList().get(getPositionForSection(section)).getSortLetters());
				}
				/**解决遮盖问题，上下移动**/
				if (nextSecPosition == firstVisibleItem + 1) {
					View childView = view.getChildAt(0);
					if (childView != null) {
						int titleHeight = contentTitleLL.getHeight();
						int bottom = childView.getBottom();
						ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) contentTitleLL.getLayoutParams();
						if (bottom < titleHeight) {
							float pushedDistance = bottom - titleHeight;
							params.topMargin = (int) pushedDistance;
							contentTitleLL.setLayoutParams(params);
						} else {
							if (params.topMargin != 0) {
								params.topMargin = 0;
								contentTitleLL.setLayoutParams(params);
							}
						}
					}
				}
				lastFirstVisibleItem = firstVisibleItem;
			}
		}
	};
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			Intent personalIntent = new Intent(SingerAreaActivity.this,SingerPersonalActivity.class);
			SingerEntity tempEntity;
			// The position indexes whichever list the adapter currently shows.
			if (isSearch){
				tempEntity = searchList.get(position);
			} else {
				tempEntity = mSortList.get(position);
			}
			personalIntent.putExtra("dataEntity", tempEntity);
			startActivity(personalIntent);
		}
	};
	/**
	 * 根据a-z a-z
	 *
	 */
	class PinyinComparator implements Comparator<SingerEntity> {

		/**
		 * Equal letters compare as 0, "@" sorts first, "#" last, and other letters in string
		 * order; the loader only produces A–Z and "#".
		 */
		@Override
		public int compare(SingerEntity o1, SingerEntity o2) {
			// 这里主要是用来对ListView里面的数据根据ABCDEF进行排序
			if (o1.getSortLetters().equals(o2.getSortLetters())) {
				return 0;
			}
			if (o1.getSortLetters().equals("@") || o2.getSortLetters().equals("#")) {
				return -1;
			} else if(o1.getSortLetters().equals("#") || o2.getSortLetters().equals("@")) {
				return 1;
			} else {
				return o1.getSortLetters().compareTo(o2.getSortLetters());
			}
		}
	}
	
	/**
	 * 右侧的子母索引栏 滚动事件
	 */
	private ListSideBar.OnTouchingLetterChangedListener onTouchingLetterChangedListener = new ListSideBar.OnTouchingLetterChangedListener() {
		public void onTouchingLetterChanged(String s) {
			// 该字母首次出现的位置
			int position = adapter.getPositionForSection(s.charAt(0));
			if (position != -1) {
				sortListView.setSelection(position);
			}
		}
	};
	/**
	 * 最上排 搜索、返回按钮功能
	 */
	private View.OnClickListener onButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			switch (viewId) {
			case R.id.singer_area_back_ll:// 返回
				finish();
				break;
			case R.id.singer_area_search_ll:// 搜索
				// Showing the box does not filter. Hiding it restores the full list, and clearing
				// the text fires the watcher, which sets isSearch to true with every singer
				// matched. That is why isSearch is reset afterwards.
				if (mEditText.getVisibility() == View.GONE) {
					// 输入框
					mEditText.setVisibility(View.VISIBLE);
				} else {
					// 输入框
					mEditText.setVisibility(View.GONE);
					adapter.updateListView(mSortList);
					mEditText.setText("");
					isSearch = false;
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 输入框 事件
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// 根据输入内容过滤列表
			String keywords = mEditText.getText().toString();
			searchList = matchSearchSongers(keywords);
			adapter.updateListView(searchList);
			emptyDataRemind(searchList);
			isSearch = true;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
	
	/**
	 * 键盘事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// The control holder handles back first; the activity finishes only when it returns
			// false, and back is always consumed here.
			boolean isShow = mKtvControlHolder.onClickBackKey();
			if(!isShow){
				finish();
			}
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Page analytics start here and end in onPause, under the same page name.
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(mContext);
	}
	
	@Override
	public void onPause() {
		super.onPause();	
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(mContext);
	}
}
