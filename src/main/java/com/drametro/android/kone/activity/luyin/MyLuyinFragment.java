/*
 * Shows the signed-in user's recordings as a paged list that grows as the user scrolls to the
 * bottom. onCreate requests the first page before any view exists. The request posts the JSON
 * reply to mHandler, which parses the "notice" array with Gson, appends it to mLuyinList and
 * refreshes the adapter. The scroll listener tracks the last visible position and asks for the
 * next page only when the list is idle at its end and no request is in flight. mPage moves forward
 * when a request is sent and back when it fails, and loadingFrag blocks overlapping requests.
 */
package com.drametro.android.kone.activity.luyin;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.drametro.android.kone.R;
import com.drametro.android.kone.common.AboutPreferences;
import com.drametro.android.kone.holder.SaveInfoHolder;
import com.drametro.android.kone.model.music.LuyinEntity;
import com.drametro.android.kone.util.HttpGetPostUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 录音首页下的“我的录音” 界面 
 */
public class MyLuyinFragment extends Fragment {

	private Context mContext;

	/**
	 * Holds every page received so far; the adapter is given this same list, so appending to it
	 * and calling updateListView is how new rows appear.
	 */
	private List<LuyinEntity> mLuyinList = new ArrayList<LuyinEntity>();

	private MyLuyinAdapter mMyLuyinAdapter;

	/**
	 * Index of the next page to request, starting at 0. Rolling it back on a failed reply means
	 * the same page is asked for again on the next scroll to the end.
	 */
	private int mPage = 0;

	/**
	 * One past the index of the last visible row, set in onScroll; it equals mLuyinList.size()
	 * exactly when the bottom row is on screen.
	 */
	private int lastItem = 0;

	/**
	 * True while a page request is outstanding; it is set before posting and cleared by the
	 * handler or a failure callback.
	 */
	private boolean loadingFrag = false;

	private View mView;

	private ListView lst_fragment_luyin;

	private JSONArray mInfoArry;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		// Runs before onCreateView builds the adapter; the reply reaches the UI later through
		// mHandler on the main thread.
		getMyluyinList();
		SaveInfoHolder.getSaveInfo(savedInstanceState);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		SaveInfoHolder.putSaveInfo(outState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_luyin_list, container, false);
		lst_fragment_luyin = (ListView) mView.findViewById(R.id.lst_fragment_luyin);
		mMyLuyinAdapter = new MyLuyinAdapter(mContext, mLuyinList);
		lst_fragment_luyin.setAdapter(mMyLuyinAdapter);
		lst_fragment_luyin.setOnScrollListener(new MyListOnScrollListener());
		return mView;
	}

	/**
	 * 获取我的录音列表
	 */
	public void getMyluyinList() {
		String mUserId = AboutPreferences.getPreference("user_id");
		// With an empty stored user id nothing is sent, and mPage and loadingFrag stay unchanged.
		if (("").equals(mUserId)) {
			return;
		}

		RequestParams params = new RequestParams();
		params.put("member_id", mUserId);
		// The current page is sent and then mPage advances; for example, the first call sends page
		// 0 and leaves mPage at 1.
		params.put("page", mPage);
		mPage++;
		loadingFrag = true;
		HttpGetPostUtil.post("http://api.karaoke.example/web.php?r=expand/recordlist", params, new JsonHttpResponseHandler() {

							public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
								super.onSuccess(statusCode, headers, response);
								try {
									// Serves only as a check: a missing or non-boolean "result"
									// key throws, and the catch rolls the page back.
									response.getBoolean("result");
									Message msg = new Message();
									// 2401 is the code that handleMessage matches.
									msg.what = 2401;
									msg.obj = response;

									mHandler.sendMessage(msg);

								} catch (JSONException e) {
									e.printStackTrace();
									mPage--;
									loadingFrag = false;
								}
							}

							// Both failure overloads, for a text body and for a JSON body, undo
							// the page increment and clear the busy flag.
							public void onFailure(int statusCode, Header[] headers, java.lang.String responseString, java.lang.Throwable throwable) {
								super.onFailure(statusCode, headers, responseString, throwable);
								mPage--;
								loadingFrag = false;
							} 
							
							@Override
							public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
								super.onFailure(statusCode, headers, throwable, errorResponse);
								mPage--;
								loadingFrag = false;
							}
						});

	}
	
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 2401){
				// The flag is cleared before parsing, so the next scroll can request again even if
				// parsing throws.
				loadingFrag = false;
				try {
					JSONObject jsonObject = (JSONObject) msg.obj;
					// Expects response.data.notice to be a JSON array; a missing key throws
					// JSONException and the page is rolled back.
					mInfoArry = jsonObject.getJSONObject("data").getJSONArray("notice");
					//service层返回Json数组，或许有数据，或许是空，用Gson解析
					Gson gson = new Gson();
					List<LuyinEntity> mSingleLuyinList = gson.fromJson(mInfoArry.toString(), new TypeToken<ArrayList<LuyinEntity>>(){}.getType());
					// New entries are appended rather than replacing the list, so earlier pages
					// stay visible.
					mLuyinList.addAll(mSingleLuyinList);
					mMyLuyinAdapter.updateListView(mLuyinList);
				} catch (JSONException e) {
					e.printStackTrace();
					mPage--;
				}
			}
		}
		
	};

	/**
	 * 滚动到底部时加载下一页
	 */
	private class MyListOnScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Example: with 20 rows loaded and rows 12 to 19 visible, onScroll set lastItem to 12
			// + 8 = 20, so stopping the scroll there loads the next page.
			if (lastItem == mLuyinList.size() && scrollState == SCROLL_STATE_IDLE) {
				if (loadingFrag == false) {
					getMyluyinList();
				}
			}

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {
			lastItem = firstVisibleItem + visibleItemCount;
		}
	}
}
