/*
 * Searches songs whose SONGTYPE ends in 1 and whose SONG value starts with the typed text, listing
 * matches most-clicked first and loading more pages of 50 as the list is scrolled to its end. Each
 * text change resets the list and offset and queries the first page on the UI thread, while later
 * pages are queried on a worker thread. Every result is posted to mHandler tagged with the
 * keywords and offset it was made for. The handler keeps only results that still match the current
 * search and offset. Voice input writes recognised text into the box, which starts the same search
 * path.
 */
package com.drametro.android.kone.activity.music;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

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
import com.drametro.android.kone.adapter.music.KSongListAdapter;
import com.drametro.android.kone.dao.music.SongMusicDao;
import com.drametro.android.kone.holder.SaveInfoHolder;
import com.drametro.android.kone.holder.ToControlHolder;
import com.drametro.android.kone.model.music.SongEntity;
import com.drametro.android.kone.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class KMusicSearchActivity extends Activity {
	private Context mContext;
	private Activity mView;
	private final String mPageName = "SearchActivity";
	private LinearLayout search_title_back_ll;
	private ImageView search_voic_img;

	/**
	 * This list is synchronized; it is cleared, filled and handed to the adapter on the UI thread
	 * only.
	 */
	private List<SongEntity> mSearchsongEntities = Collections.synchronizedList(new ArrayList<SongEntity>());
	private SongMusicDao mSongMusicDao;
	private EditText mEditText;
	private ListView mainSearchListView;
	private KSongListAdapter mKSongListAdapter;
	private View loadMoreView;
	private GifView itemFootGifView;
	/**
	 * Offset of the next page to query; reset to 0 on each text change and advanced by 50 only in
	 * the handler when a matching page arrives.
	 */
	private int pageIndex = 0;
	private int lastItem;
	/**
	 * Set when a page for the current search comes back null or empty, and cleared again by the
	 * next text change.
	 */
	private boolean isLastData = false;
	/**
	 * Current search text; read by getSQL and compared in the handler to drop results of older
	 * searches.
	 */
	private String keywords = "";
	private Handler mHandler = new Handler(new HandlerCallback());
	private InitListener mInitListener;
	// 语音弹出窗口
	private RecognizerDialog iatDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pingfen_search);
		mContext = this;
		mView = this;
		mSongMusicDao = new SongMusicDao(mContext);
		initView();
		new ToControlHolder(mContext, this);
		SaveInfoHolder.getSaveInfo(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		SaveInfoHolder.putSaveInfo(outState);
	}

	private void initView() {
		mEditText = (EditText) mView.findViewById(R.id.search_input_content_et);
		mEditText.addTextChangedListener(mTextWatcher);
		mEditText.setFocusable(true);
		mEditText.setFocusableInTouchMode(true);
		mEditText.requestFocus();
		mEditText.requestFocusFromTouch();

		search_title_back_ll = (LinearLayout) mView.findViewById(R.id.search_title_back_ll);
		search_title_back_ll.setOnClickListener(new myonclick());
		search_voic_img = (ImageView) mView.findViewById(R.id.search_voice_search_iv);
		search_voic_img.setOnClickListener(new myonclick());
		mainSearchListView = (ListView) mView.findViewById(R.id.search_lv);
		mKSongListAdapter = new KSongListAdapter(mContext, mSearchsongEntities, false);
		loadMoreView = getLayoutInflater().inflate(R.layout.listview_foot_load_more_layout, null);
		itemFootGifView = (GifView) loadMoreView.findViewById(R.id.listview_foot_load_gv);
		itemFootGifView.setGifImageType(GifView.GifImageType.SYNC_DECODER);
		itemFootGifView.setGifImage(R.drawable.list_foot_downloading);
		mainSearchListView.addFooterView(loadMoreView, null, false);
		mainSearchListView.setAdapter(mKSongListAdapter);
		mainSearchListView.setOnScrollListener(new MyListOnScrollListener());
		initVoice();
	}

	private void getPingfenData() {
		String queryKeywords = keywords;
		// Keywords and offset are copied before the query so the handler can tell whether this
		// result still belongs to the search on screen.
		int queryIndex = pageIndex;
		List<SongEntity> songOnPinfenOnSql = mSongMusicDao.getSongOnPinfenOnSql(getSQL(), queryIndex, 50);

		Message message = mHandler.obtainMessage();
		message.what = 2;
		message.obj = new Object[] { queryKeywords, queryIndex, songOnPinfenOnSql };
		mHandler.sendMessage(message);

	}

	private String getSQL() {
		String sql = "select " + "songs.SONGID , songs.DVD_VCD ,songs.SONG ,";
		sql += "songs.VOL , songs.LANGUAGE ,songs.SONGSORT ,";
		sql += "songs.SONGSIZE,songs.SINGER ,songs.FIRSTCHAR , ";
		sql += "songs.CLICKNUM ,songs.SONGTYPE ,songs.LOCALPATH ";

		sql += "from songs ";
		sql += " where songs.SONGTYPE like '%1' ";
		sql += "AND songs.SONG like '";
		// 转义单引号，防止关键字破坏SQL语句
		sql += keywords.replace("'", "''");
		// The pattern has % only at the end, so it matches titles starting with the text; the
		// keyword it's becomes like 'it''s%'.
		sql += "%' ";
		sql += "order by songs.CLICKNUM desc ";
		sql += "limit ";
		return sql;
	}

	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Every edit restarts the search: rows are cleared and paging state reset before the
			// first page is queried synchronously here, and an empty box just shows the emptied
			// list.
			keywords = mEditText.getText().toString();
			mSearchsongEntities.clear();
			pageIndex = 0;
			isLastData = false;
			if (TextUtils.isEmpty(keywords)) {
				mKSongListAdapter.updateListView(mSearchsongEntities);
			} else {
				getPingfenData();
			}
		}
	};

	private class HandlerCallback implements Handler.Callback {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 2) {
				Object[] result = (Object[]) msg.obj;
				@SuppressWarnings("unchecked")
				List<SongEntity> songOnPinfenOnSql = (List<SongEntity>) result[2];
				// Drops results whose keywords or offset no longer match, e.g. a query for ab that
				// finishes after the box says abc, or a second scroll load for offset 50 arriving
				// after the first already moved pageIndex to 100; the adapter is refreshed and the
				// footer hidden either way.
				if (keywords.equals(result[0]) && pageIndex == (Integer) result[1]) {
					pageIndex += 50;
					if (songOnPinfenOnSql != null) {
						mSearchsongEntities.addAll(songOnPinfenOnSql);
					}
					if (songOnPinfenOnSql == null || songOnPinfenOnSql.isEmpty()) {
						isLastData = true;
					}
				}
				mKSongListAdapter.updateListView(mSearchsongEntities);
				loadMoreView.setVisibility(View.GONE);
			}
			return true;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(mContext);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(mContext);
	}

	/**
	 * 语音输入相关  begin........
	 */
	private void initVoice() {

		// A non-zero init code from the recognizer is appended to the failure text and shown in a
		// toast.
		mInitListener = new InitListener() {
			@Override
			public void onInit(int code) {
				if (code != 0) {
					ToastUtil.showToastAndCancel(mContext, getString(R.string.voice_init_failed) + code);
				}
			}
		};
		iatDialog = new RecognizerDialog(mContext, mInitListener);
	}

	public void requestAudioPermission() {
		// Shows the dialog at once when RECORD_AUDIO is held; otherwise it asks for the permission
		// and shows the dialog only on grant, doing nothing on denial.
		if (PermissionsUtil.hasPermission(mContext, Manifest.permission.RECORD_AUDIO)) {
			showReconigizerDialog();

		} else {
			PermissionsUtil.requestPermission(mContext, new PermissionListener() {
				@Override
				public void permissionGranted(@NonNull String[] permissions) {
					showReconigizerDialog();
				}

				@Override
				public void permissionDenied(@NonNull String[] permissions) {
				}
			}, Manifest.permission.RECORD_AUDIO);
		}
	}

	private void showReconigizerDialog() {
		// 设置听写Dialog的监听
		iatDialog.setListener(recognizerDialogListener);
		// 显示听写对话框
		iatDialog.show();
		ToastUtil.showToastAndCancel(mContext, getString(R.string.voice_recognise_begin));
	}

	/**
	 * 初始化监听器。
	 */
	private RecognizerDialogListener recognizerDialogListener = new RecognizerDialogListener() {
		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			// Only non-final results are applied; each is parsed, stripped of the full stop 。 and
			// written into the box, which fires the TextWatcher and so runs a new search.
			if (!isLast) {
				String text = parseIatResult(results.getResultString());
				String replace = text.replace("。", "");
				mEditText.setText(replace);

				CharSequence text2 = mEditText.getText();
				// Moves the cursor to the end of the inserted text so further typing appends to
				// it.
				if (text2 instanceof Spannable) {
					Spannable spanText = (Spannable) text2;
					Selection.setSelection(spanText, text2.length());
				}
			}
		}

		@Override
		public void onError(SpeechError error) {
			ToastUtil.showToastAndCancel(mContext, error.getPlainDescription(true));
		}

	};

	/**
	 * Concatenates the first candidate word of each entry in the ws array; for
	 * {"ws":[{"cw":[{"w":"ab"}]},{"cw":[{"w":"c"}]}]} it returns abc. Any parse error is printed
	 * and the words gathered so far are returned, so bad input gives a partial or empty string,
	 * never null.
	 */
	public static String parseIatResult(String json) {

		StringBuffer ret = new StringBuffer();
		try {
			JSONTokener tokener = new JSONTokener(json);
			JSONObject joResult = new JSONObject(tokener);

			JSONArray words = joResult.getJSONArray("ws");
			for (int i = 0; i < words.length(); i++) {
				// 转写结果词，默认使用第一个结果
				JSONArray items = words.getJSONObject(i).getJSONArray("cw");
				JSONObject obj = items.getJSONObject(0);
				ret.append(obj.getString("w"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret.toString();
	}

	/**
	 * 语音输入相关   end.......
	 */

	/**
	 * 滚动监听
	 */
	class MyListOnScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			// No in-flight flag is checked here, so repeated idle events at the end may each start
			// a load; the handler's offset check keeps only the one whose offset still matches.
			if (!isLastData) {
				if (lastItem == mSearchsongEntities.size() && scrollState == this.SCROLL_STATE_IDLE) {
					loadMoreView.setVisibility(View.VISIBLE);
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(500);
							} catch (Exception e) {
								e.printStackTrace();
							}
							getPingfenData();
						}
					}).start();
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Index of the last visible item; with 50 rows, first 45 and 6 visible give 50, which
			// is the footer's position and equals the row count, so stopping there loads the next
			// page.
			lastItem = firstVisibleItem + visibleItemCount - 1;
		}

	}

	private class myonclick implements View.OnClickListener {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.search_title_back_ll:
				finish();
				break;
			// The voice icon goes through the permission check before the recognizer dialog opens.
			case R.id.search_voice_search_iv:
				requestAudioPermission();
				break;
			}
		}

	}

}
