/*
 * Shows local movies in a grid and lets the user search them by keyword, typed or spoken. On start
 * it loads the first 12 movies ordered by FILMID descending. Typing in the autocomplete box
 * queries the DAO for suggestions and switches the screen into keyword mode. In keyword mode,
 * scrolling to the bottom loads further 12-row pages into LocalMovieEntityLists, the list the grid
 * adapter shows. Page loads and resets post message 1101 or 1102 to mHandle, which updates the
 * footer, the empty view and the adapter. The state shared between these steps is pageIndex,
 * mkeyWord, isdefault and isLastData, and it decides which page is fetched next and whether the
 * footer is attached. Voice input opens the iFlytek RecognizerDialog once audio permission is
 * granted, and writes the recognised text into the search box.
 */
package com.drametro.android.kone.activity.movie;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Selection;
import android.text.Spannable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.umeng.analytics.MobclickAgent;
import com.drametro.android.kone.Permission.PermissionListener;
import com.drametro.android.kone.Permission.PermissionsUtil;
import com.drametro.android.kone.R;
import com.drametro.android.kone.adapter.viewing.ViewingAdapter;
import com.drametro.android.kone.dao.localmovie.LocalMovieDao;
import com.drametro.android.kone.holder.SaveInfoHolder;
import com.drametro.android.kone.holder.ToControlHolder;
import com.drametro.android.kone.model.viewing.LocalMovieEntity;
import com.drametro.android.kone.util.HideSoftUtil;
import com.drametro.android.kone.util.ToastUtil;
import com.drametro.android.kone.view.GridViewWithHeaderAndFooter;
import com.drametro.android.kone.view.viewing.DataSet;
import com.drametro.android.kone.view.viewing.MyAutoCompleteTextView;
import com.drametro.android.kone.view.viewing.MyAutoCompleteTextViewHelperListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SearchMovieActivity extends Activity implements View.OnClickListener{
	private static final int SEARCH_KEYWORD_CHANGED_WHAT = 28673;
	private static final int SEARCH__CHANGED_TYPE_ARG2 = 28674;
	private static final String TAG = "SearchMovieActivity";
	private GifView emptyGifView;
	private ImageView imageEmpty;
    private TextView classifyMusicEmptyView; 
	/**
	 * Index used to detect the bottom of the grid. onScroll sets it to firstVisibleItem +
	 * visibleItemCount - 3, and onScrollStateChanged compares it by rows of three.
	 */
	private int lastItem;
	private TextView searchRemindTV ;
	private View  loadView;
	private View loadMoreView; // 加载更多页面
	private GifView itemFootGifView;		//gridview的foot页面
	/**
	 * All rows the grid currently shows, built up page by page. The adapter is created over this
	 * list.
	 */
	private List<LocalMovieEntity> LocalMovieEntityLists = new ArrayList<LocalMovieEntity>();
    private List<LocalMovieEntity> tempList = new ArrayList<LocalMovieEntity>();     //电影的集合对象
    private List<LocalMovieEntity> searchList = new ArrayList<LocalMovieEntity>();  
    private LocalMovieDao _LocalMovieDao=null;                 //电影数据的访问对象
    private ViewingAdapter _ViewingAdapter;
    private Context mContext;
	private Activity mView;                   //窗体对象
    private String mkeyWord ;                //记录用户输入的关键字
    /**
     * Position of the highlighted suggestion, or -1 after resetMarkNum.
     */
    private int num = -1;
    private GridViewWithHeaderAndFooter   _viewing_gridview;
    private Looper mWorkLooper;  
    private DataSet mMyAutoCompleteTextViewDataSet=null;           //联想词对象
    private Handler mWorkHander; 
    /**
     * True while the default list is shown, and paging is disabled then. The first suggestion
     * query sets it to false, and resetClear sets it back to true.
     */
    private boolean isdefault=true;
	private LinearLayout search_title_back_ll;//返回按钮布局
	private boolean isSearch=false;
	private String[] arryID;
	private String[] arryName;

	private ImageView searchTextIV;
	private ImageView search_voic_img;		//语音搜索标志
	private MyAutoCompleteTextView mysearch_input_content_et;
	private TextView titleNameTV;
	private int pageIndex=0;
	/**
	 * Set once a page comes back empty and the footer has been removed. A new keyword reads it to
	 * add the footer back exactly once.
	 */
	private boolean isLastData=false;
	
	private String keywords="";
	private final String mPageName = "SearchMovieActivity";

	private RecognizerDialog iatDialog;// 语音识别dialog

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchmovie);
		mView = this;
		mContext = this;
		// InitData must run before InitView, because the adapter is built over
		// LocalMovieEntityLists, which InitData fills.
		InitData();
		InitView();
		 Message msg = new Message();            //发送消息
		 msg.what =1102;           
		 // Message 1102 makes AllPageView push the first page to the adapter, or show the empty
		 // image if there are no movies.
		 mHandle.sendMessage(msg);
		 new ToControlHolder(mContext,this);
		SaveInfoHolder.getSaveInfo(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		SaveInfoHolder.putSaveInfo(outState);
	}

	/**
	 * 初始化数据访问对象并加载第一页数据
	 */
	private void InitData() {
		_LocalMovieDao = new LocalMovieDao(mContext);
		// Loads page 0 of the default list: 12 rows, newest FILMID first.
		tempList = _LocalMovieDao.getMovie("FILMID desc", pageIndex, 12);
		LocalMovieEntityLists.addAll(tempList);
	}

	private ImageView emptyImageView;
	/**
	 * 初始化页面组件
	 */
	private void InitView() {
		titleNameTV = (TextView)mView.findViewById(R.id.search_title_name);
		titleNameTV.setText(getString(R.string.search_song_title));
		searchRemindTV = (TextView)mView.findViewById(R.id.search_remind_tv); 
		search_title_back_ll = (LinearLayout)mView.findViewById(R.id.search_title_back_ll);
		search_title_back_ll.setOnClickListener(this);
		search_voic_img = (ImageView) mView.findViewById(R.id.search_voice_search_iv);
		search_voic_img.setOnClickListener(this);
		_viewing_gridview = (GridViewWithHeaderAndFooter)mView.findViewById(R.id.gv_viewing_gridview);
		//去除黑色头影
		_viewing_gridview.setSelector(new ColorDrawable(0));
		//设置Adapter      
		_ViewingAdapter = new  ViewingAdapter(mContext,LocalMovieEntityLists);
		//加载foot页面信息
		loadMoreView = getLayoutInflater().inflate(R.layout.listview_foot_load_more_layout, null);
		itemFootGifView = (GifView)loadMoreView.findViewById(R.id.listview_foot_load_gv);
		itemFootGifView.setGifImageType(GifView.GifImageType.SYNC_DECODER);
		itemFootGifView.setGifImage(R.drawable.list_foot_downloading);
		//加载程序显示为空的样式
		 loadView= getLayoutInflater().inflate(R.layout.container_empty_view_layout,null);
		 ((ViewGroup)_viewing_gridview.getParent()).addView(loadView);
		 RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
	        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			loadView.setLayoutParams(lp);
			emptyGifView = (GifView)loadView.findViewById(R.id.container_empty_load_gv);
			emptyGifView.setGifImageType(GifView.GifImageType.SYNC_DECODER);
			emptyGifView.setGifImage(R.drawable.list_foot_downloading);
		classifyMusicEmptyView = (TextView) loadView.findViewById(R.id.container_empty_tv);
		imageEmpty = (ImageView) loadView.findViewById(R.id.container_empty_iv);
		imageEmpty.setVisibility(View.GONE);
		//初始化自定义的AutoCompleteTextView
		mysearch_input_content_et = (MyAutoCompleteTextView) mView.findViewById(R.id.mysearch_input_content_et);
		mysearch_input_content_et.setOnItemSelectedListener(new InputOnItemSelectedListener());
		mysearch_input_content_et.setAutoCompleteTextViewHelpListener(new InputMyAutoCompleteTextViewHelperListener());
		//初始化选择下来框的信息
		mMyAutoCompleteTextViewDataSet = new DataSet();
		// When the adapter has no rows, the grid shows loadView. AllPageView then swaps its
		// loading gif for the empty image.
		_viewing_gridview.setEmptyView(loadView);
		// Adds the footer as not selectable, so item clicks come only from data cells.
		_viewing_gridview.addFooterView(loadMoreView,null,false);
		_viewing_gridview.setAdapter(_ViewingAdapter);
		_viewing_gridview.setOnItemClickListener(new myOnitemclick());
		_viewing_gridview.setOnScrollListener(new MyOnScrollListener());
		initVoice();
	}

	/**
	 * 初始化语音识别
	 */
	private void initVoice() {
		iatDialog = new RecognizerDialog(mContext, mInitListener);
	}

	/**
	 *  请求获取录音权限
	 */
	public void requestAudioPermission() {
		// If recording is already allowed the dialog opens at once. Otherwise it opens from the
		// grant callback, and a denial does nothing.
		if (PermissionsUtil.hasPermission(mContext,"android.permission.RECORD_AUDIO")) {
			showReconigizerDialog();
		}
		else{
			PermissionListener mPermissionListener = new PermissionListener() {
				@Override
				public void permissionGranted(@NonNull String[] permissions) {
					showReconigizerDialog();
				}
				@Override
				public void permissionDenied(@NonNull String[] permissions) {
				}
			};
			PermissionsUtil.requestPermission(mContext,mPermissionListener, "android.permission.RECORD_AUDIO");
		}
	}

	/**
	 * 开启语音识别
	 */
	private void showReconigizerDialog() {
		// The listener is set again each time the dialog is shown, so every session reports to
		// recognizerDialogListener.
		iatDialog.setListener(recognizerDialogListener);
		iatDialog.show();
		ToastUtil.showToastAndCancel(mContext,getString(R.string.voice_recognise_begin));
	}

	/**
	 * 解析语音识别结果的JSON，拼接识别出的文字
	 */
	public static String parseIatResult(String json) {
		// Builds the text from the first candidate "w" in each "ws" entry's "cw" array. For
		// example, entries with candidates "a" then "b" give "ab".
		StringBuffer ret = new StringBuffer();
		try {
			JSONTokener tokener = new JSONTokener(json);
			JSONObject joResult = new JSONObject(tokener);
			JSONArray words = joResult.getJSONArray("ws");
			for (int i = 0; i < words.length(); i++) {
				JSONObject wsItem = words.getJSONObject(i);
				JSONArray items = wsItem.getJSONArray("cw");
				JSONObject obj = items.getJSONObject(0);
				ret.append(obj.getString("w"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret.toString();
	}

	// 科大讯飞 初始化监听后的回调消息
	private InitListener mInitListener = new InitListener() {
		@Override
		public void onInit(int i) {
			Log.d(TAG, "SpeechRecognizer init() code = " + i);
			// A non-zero init code means the engine failed to start, and the code is appended to
			// the toast.
			if (i != 0) {
				ToastUtil.showToastAndCancel(mContext,mContext.getString(R.string.voice_init_failed) + i);
			}
		}
	};

	// 科大讯飞语音输入回调消息
	private RecognizerDialogListener recognizerDialogListener = new RecognizerDialogListener() {
		public void onResult(RecognizerResult results, boolean isLast) {
			// Only partial results are written into the box. The call with isLast true changes
			// nothing.
			if (!isLast) {
				String text = parseIatResult(results.getResultString())
						.replace("\u3002", "");
				mysearch_input_content_et.setText(text);
				CharSequence charSequence = mysearch_input_content_et.getText();
				if (charSequence instanceof Spannable) {
					Spannable spanText = (Spannable) charSequence;
					// Moves the cursor to the end of the inserted text.
					Selection.setSelection(spanText, charSequence.length());
				}
			}
		}
		// 识别错误回调
		public void onError(SpeechError error) {
			ToastUtil.showToastAndCancel(mContext, error.getPlainDescription(true));
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			//返回
			case R.id.search_title_back_ll:
				HideSoftUtil.hideSoftInputView(mContext);
				finish();
				break;
			case R.id.search_voice_search_iv:
				requestAudioPermission();
				break;
			default:
				break;
		}
	}

	/**
	 * 按关键字查询当前页的数据
	 */
	private void getListData(){
		tempList.clear();
		// Fetches page pageIndex of movies whose FILM matches mkeyWord, ordered by click count
		// descending.
		tempList= _LocalMovieDao.getMovieByLikeKeyWord("CLICKNUM desc", "FILM", mkeyWord, pageIndex, 12);
		// Page 0 is the first page of a keyword, so it replaces the grid contents. Later pages are
		// appended.
		if (pageIndex==0) {
			LocalMovieEntityLists.clear();
		}
		LocalMovieEntityLists.addAll(tempList);
		Message msg = new Message();            //发送消息
		msg.what =1101;           
		mHandle.sendMessage(msg);
	}
	 Handler mHandle = new Handler()	 {	//消息处理,刷新列表数据
		 @Override
		 public void handleMessage(Message msg) {
			 switch (msg.what) {
			 // Case 1101 has no break, so after CurrentPageView handles the footer, it falls
			 // through to AllPageView and the full list is refreshed too.
			 case 1101:
				 CurrentPageView(tempList);//加载对应的数据显示界面
			 case 1102:
				 //加载全部的列表显示界面
				 AllPageView(LocalMovieEntityLists);
				 break;
			 }

		 }
	 };

	/**
	 * 根据传递的集合加载对应的数据界面显示
	 * @param tempList
	 */
	private void CurrentPageView(List<LocalMovieEntity> tempList) {
		// A non-empty page only hides the footer. An empty page means the end of the results, so
		// the footer is removed until a new keyword adds it back.
		if (tempList.size()>0) {
			loadMoreView.setVisibility(View.GONE);
		} else {
			ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.no_more_data_remind));
			if (_viewing_gridview!=null) {
				_viewing_gridview.removeFooterView(loadMoreView);//移除footerview
				isLastData=true;
			}
		}
	}

	/**
	 * 加载全部的列表数据显示界面
	 * @param LocalMovieEntityLists
	 */
	private void AllPageView(List<LocalMovieEntity> LocalMovieEntityLists) {
		// An empty list leaves the adapter untouched and only changes the empty view from loading
		// to the empty image.
		if (LocalMovieEntityLists.size()==0) {
			emptyGifView.setVisibility(View.GONE);
			imageEmpty.setVisibility(View.VISIBLE);
		} else {
			_ViewingAdapter.updateListView(LocalMovieEntityLists);
		}
	}

	private class MyOnScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScrollStateChanged(AbsListView arg0, int arg1) {
			// Rows hold three items. With 12 items, firstVisibleItem 6 and visibleItemCount 9 give
			// lastItem 12, and 12/3 equals 12/3, so a load starts.
			if (LocalMovieEntityLists.size()%3==0) {
				if (lastItem / 3 == LocalMovieEntityLists.size() / 3) {
					// 下拉到空闲是。且最后一个itemVisibleItem能够等于数据盛装。表示滑动到底部
					if (arg1 == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						loadingMoreDate();
					}
				}
			}else {
				// With a partial last row, for example 14 items, the target row is 14/3+1 = 5.
				// This needs a lastItem from 15 to 17.
				if (LocalMovieEntityLists.size()%3>0) {
					if (lastItem / 3 == (LocalMovieEntityLists.size() / 3+1)) {
						// 下拉到空闲是。且最后一个itemVisibleItem能够等于数据盛装。表示滑动到底部
						if (arg1 == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
							loadingMoreDate();
						}
					}
				}
			}
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			// Subtracting 3 offsets the count by one row of three cells.
			lastItem = firstVisibleItem + visibleItemCount-3;  
		}
	}


	private void loadingMoreDate() {
		// Only keyword mode pages. The default list stays at its first 12 rows.
		if (!isdefault) {
			loadMoreView.setVisibility(View.VISIBLE);
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					//加入了延迟
					try {
						Thread.sleep(500);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			thread.start();
			// The page is loaded synchronously on the UI thread, and pageIndex is incremented
			// afterwards. The first load after a new keyword therefore runs with page 0 and
			// replaces the list, and later loads use pages 1, 2 and so on.
			getListData();
			pageIndex++;
		}
	}

	@Override
	public void onDestroy() {
		if (mWorkLooper != null) {
			// Stops the worker looper if one was set, before the activity is torn down.
			mWorkLooper.quit();
		}
		super.onDestroy();
	}

	/**
	 * 在gridView中的单击事件
	 */
	private class myOnitemclick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> adpre, View view, int position,
								long id) {
			HideSoftUtil.hideSoftInputView(mContext);
			Intent it = new Intent(mContext, MovieDetailActivity.class);
			// position indexes LocalMovieEntityLists directly. The entity is cast to Serializable
			// to go into the intent for MovieDetailActivity.
			it.putExtra("moviedetail", (Serializable) LocalMovieEntityLists.get(position));
			startActivity(it);
		}
	}

	//输入框输入内容联想
	private class InputMyAutoCompleteTextViewHelperListener implements MyAutoCompleteTextViewHelperListener
	{

		@Override
		public DataSet refreshPostData(String arg0) {
			// A new or first keyword restarts paging from page 0. It also reattaches the footer if
			// the last search had removed it.
			if (mkeyWord == null || !mkeyWord.equals(arg0)) {
				pageIndex=0;
				if (isLastData) {
					_viewing_gridview.addFooterView(loadMoreView,null,false);
					isLastData=false;
				}
			}
			mkeyWord=arg0;
			isdefault=false;
			mMyAutoCompleteTextViewDataSet.clear();
			// Suggestions use the current pageIndex. An unchanged keyword therefore queries
			// whichever page paging has reached.
			searchList = _LocalMovieDao.getMovieByLikeKeyWord("CLICKNUM desc", "FILM", arg0, pageIndex, 12);
			for (int i = 0; i < searchList.size(); i++) {
				mMyAutoCompleteTextViewDataSet.addData(searchList.get(i));
			}
			return mMyAutoCompleteTextViewDataSet;
		}

		@Override
		public void resetMarkNum() {
			num= -1;
		}
		@Override
		public void ChangeActivity(LocalMovieEntity entity) {//跳转影片的详细页面
			HideSoftUtil.hideSoftInputView(mContext);
			Intent it = new Intent(mContext, SearchMovieDetailActivity.class);
			// A chosen suggestion opens SearchMovieDetailActivity rather than the
			// MovieDetailActivity used by grid clicks.
			it.putExtra("moviedetail",entity);
			startActivity(it);
		}

		/**
		 * 重置为默认的电影列表
		 */
		@Override
		public void resetClear() {
			// Restores the default list. isdefault turns paging off, and mkeyWord is set to null
			// so the next keyword counts as new.
			isdefault=true;
			pageIndex=0;
			mkeyWord=null;
			tempList.clear();
			LocalMovieEntityLists.clear();
			// Reloads page 0 of the default FILMID-descending list, the same query InitData runs.
			tempList = _LocalMovieDao.getMovie("FILMID desc", pageIndex, 12);
			LocalMovieEntityLists.addAll(tempList);
			Message msg = new Message();            //发送消息
			msg.what =1102;           
			mHandle.sendMessage(msg);		
		}
	}

	/**
	 * 联想词item获取焦点时的监听
	 */
	private class InputOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Records which suggestion is highlighted. resetMarkNum later clears it to -1.
			num=position;
		}
		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// The page start and resume calls are paired with the end and pause calls in onPause, so
		// each visit is counted once.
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
