/*
 * Runs a song search screen whose mode comes from the "search_type" extra. Mode 1 searches songs
 * of the application's current singer. Modes 2 and 3 also search singers and show up to three of
 * them, plus a "more" row, in a list header. Every edit of the input box resets paging and the
 * results, queries the DAOs synchronously and pushes the collected list into the adapter. In mode
 * 1 a scroll listener fetches further pages of 50 until an empty page marks the data as exhausted.
 * Voice input, offered once the record-audio permission is granted, writes into the same input box
 * and so follows the same text-watcher path.
 */
package com.drametro.android.kone.activity.music;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.drametro.android.kone.adapter.music.SongListAdapter;
import com.drametro.android.kone.common.KoneApplication;
import com.drametro.android.kone.dao.music.SingerMusicDao;
import com.drametro.android.kone.dao.music.SongMusicDao;
import com.drametro.android.kone.holder.ImageLoaderHolder;
import com.drametro.android.kone.holder.SaveInfoHolder;
import com.drametro.android.kone.holder.ToControlHolder;
import com.drametro.android.kone.model.music.SingerEntity;
import com.drametro.android.kone.model.music.SongEntity;
import com.drametro.android.kone.util.HideSoftUtil;
import com.drametro.android.kone.util.ToastUtil;
import com.drametro.android.kone.util.ToolUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SearchSingerSongactivity extends Activity {

    /**
     * 搜索界面相关UI相关
     */

    private LinearLayout search_title_back_ll; // 返回按钮
    private ListView mainSearchListView; // 搜索结果列表
    private EditText mEditText; // 搜索输入框
    private ImageView search_voic_img; // 语音搜索按钮

    private SongListAdapter mainSearchMusicAdapter; // 主页搜索结果适配器
    /**
     * Songs shown by the adapter: cleared on every text change and grown by one page per
     * getSingerSongData call. The same list object is handed to the adapter and to updateListView.
     */
    private List<SongEntity> mSearchsongEntities = Collections.synchronizedList(new ArrayList<SongEntity>());

    private View loadMoreView; // 底部“加载更多”
    private GifView itemFootGifView; // 底部加载更多旋转动画
    /**
     * Set in onScroll and compared with the song count in onScrollStateChanged to decide whether
     * the end of the list has been reached.
     */
    private int lastItem; // 点击加载更多的时候记录上一个值
    /**
     * Reset to 0 by the text watcher and incremented after every fetch, including one that returns
     * nothing.
     */
    private int pageIndex = 0; // 记录当前分页位置
    private boolean isLastData = false; // 是否已经是最后一屏数据
    private Context mContext;
    private Activity mView;
    /**
     * 数据相关
     */

    private String keywords = ""; // 输入框搜索内容
    private String CurrentSinger; // 搜歌手上 当前歌手
    private SongMusicDao mSongDao;
    private SingerMusicDao mSingerDao;
    private KoneApplication _KoneApplication;
    /**
     * 主页歌手搜索结果所需要的相关组件
     */
    private View singerHeadView;
    private LinearLayout layout_singer_list_header;
    private LinearLayout layout_singer_headview;
    private ImageLoaderHolder imageLoaderHolder = ImageLoaderHolder.create();
    /**
     * Replaced by each getSingerData call, which rebuilds the header rows at the same time. Each
     * row's singeronclick stores its index into this list, so rows and list must stay in step.
     */
    private List<SingerEntity> SingertempList = new ArrayList<SingerEntity>();

    /**
     * Any other value, including the default 0, leaves the hint unset and makes typing only clear
     * the results without querying.
     */
    private int searchtype; // 1-歌手歌曲搜索  2、3-歌手与歌曲同时搜索

    private class myonclick implements View.OnClickListener {
        public void onClick(View v) {
            switch (v.getId()) {

                /**
                 * 取消搜索
                 */
                case R.id.search_title_back_ll:
                    finish();
                    break;

                /**
                 * 语音搜索
                 */
                case R.id.search_voice_search_iv:
                    requestAudioPermission();
                    break;
                default:
                    break;
            }

        }
    }


    /**
     * Opens the singer page for the entry at the stored index of SingertempList, passing it as
     * "dataEntity" with "key_Intent_is_find_singer" set to false.
     */
    private class singeronclick implements View.OnClickListener {

        int mPosition;

        singeronclick(int mPosition) {
            this.mPosition = mPosition;
        }

        @Override
        public void onClick(View arg0) {
            HideSoftUtil.hideSoftInputView(mContext);
            SingerEntity tempSingerEntity = SingertempList.get(mPosition);
            Intent intent = new Intent(mContext, SingerPersonalActivity.class);
            intent.putExtra("key_Intent_is_find_singer", false);
            intent.putExtra("dataEntity", tempSingerEntity);
            mContext.startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pingfen_search);
        mContext = SearchSingerSongactivity.this;
        mView = this;
        _KoneApplication = (KoneApplication) getApplication();
        searchtype = getIntent().getIntExtra("search_type", 0);
        HideSoftUtil.forceOpenSoftKeyboard(mContext);
        /**
         * 初始化界面
         */
        InitView();
        ToControlHolder _ToControlHolder = new ToControlHolder(mContext, this);
        // Pairs with SaveInfoHolder.putSaveInfo in onSaveInstanceState to carry holder state
        // across recreation.
        SaveInfoHolder.getSaveInfo(savedInstanceState);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SaveInfoHolder.putSaveInfo(outState);
    }

    private void InitView() {
        search_title_back_ll = (LinearLayout) mView.findViewById(R.id.search_title_back_ll);
        search_title_back_ll.setOnClickListener(new myonclick());

        search_voic_img = (ImageView) mView.findViewById(R.id.search_voice_search_iv);
        search_voic_img.setOnClickListener(new myonclick());

        // 搜索结果ListView
        mainSearchListView = (ListView) mView.findViewById(R.id.search_lv);
        mainSearchMusicAdapter = new SongListAdapter(mContext, mSearchsongEntities, 8197, false, false);

        loadMoreView = getLayoutInflater().inflate(R.layout.listview_foot_load_more_layout, null);
        itemFootGifView = (GifView) loadMoreView.findViewById(R.id.listview_foot_load_gv);
        itemFootGifView.setGifImageType(GifView.GifImageType.SYNC_DECODER);
        itemFootGifView.setGifImage(R.drawable.list_foot_downloading);

        singerHeadView = getLayoutInflater().inflate(R.layout.singer_list_header, null);
        layout_singer_list_header = (LinearLayout) singerHeadView.findViewById(R.id.layout_singer_list_header);
        layout_singer_headview = (LinearLayout) singerHeadView.findViewById(R.id.layout_singer_headview);
        // Stays hidden until getSingerData finds at least one singer.
        layout_singer_headview.setVisibility(View.GONE);

        // Header and footer are added before setAdapter, as older ListView versions require. The
        // false flag keeps them from being selectable, so list positions for songs are offset by
        // the header.
        mainSearchListView.addHeaderView(singerHeadView, null, false);
        mainSearchListView.addFooterView(loadMoreView, null, false);
        mainSearchListView.setAdapter(mainSearchMusicAdapter);

        // Only mode 1 pages by scrolling, and CurrentSinger is read once here. Modes 2 and 3 show
        // only the first page of songs for each keyword.
        if (searchtype == 1) {
            mainSearchListView.setOnScrollListener(new MyListOnScrollListener());
            CurrentSinger = _KoneApplication.getCurrentSinger();
        }

        mEditText = (EditText) mView.findViewById(R.id.search_input_content_et);
        mEditText.addTextChangedListener(mTextWatcher);
        mEditText.setFocusable(true);
        mEditText.setFocusableInTouchMode(true);
        mEditText.requestFocus();
        mEditText.requestFocusFromTouch();
        if (searchtype == 1) {
            mEditText.setHint("搜索歌星歌曲");
        } else if (searchtype == 2 || searchtype == 3) {
            mEditText.setHint("搜索歌曲、歌星、简拼");
        }
        initVoice();
    }

    private class MyListOnScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            /**
             * 歌手搜索歌手歌曲 加载更多
             */
            if (!isLastData && lastItem == mSearchsongEntities.size()
                    && scrollState == SCROLL_STATE_IDLE) {
                loadMoreView.setVisibility(View.VISIBLE);
                if (searchtype == 1) {
                    getSingerSongData();
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // The 2 subtracts the header and footer rows. Example: with 50 songs fully visible,
            // firstVisibleItem 0 and visibleItemCount 52 give lastItem 50, which matches the song
            // count and allows a load.
            lastItem = firstVisibleItem + visibleItemCount - 2;
        }
    }

    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            // Each change starts a fresh search: keywords, songs, singer header rows, page index
            // and end flag are all reset before any query runs.
            keywords = mEditText.getText().toString();
            mSearchsongEntities.clear();
            layout_singer_list_header.removeAllViews();
            pageIndex = 0;
            isLastData = false;
            // Empty input shows an empty list and hides the singer header without touching the
            // DAOs.
            if (TextUtils.isEmpty(keywords)) {
                mainSearchMusicAdapter.updateListView(mSearchsongEntities);
                layout_singer_headview.setVisibility(View.GONE);
            } else {
                if (searchtype == 1) {
                    getSingerSongData();
                } else if (searchtype == 2 || searchtype == 3) {
                    // Singers are queried before songs, so the header is rebuilt before the first
                    // song page is shown.
                    getSingerData();
                    getSingerSongData();
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        }

        @Override
        public void afterTextChanged(Editable arg0) {
        }
    };

    private void getSingerSongData() {
        List<SongEntity> _List = new ArrayList<SongEntity>();
        mSongDao = new SongMusicDao(mContext);
        int LIMIT = 50;
        // Mode 1 restricts matches to CurrentSinger. Both branches ask for page pageIndex with a
        // limit of 50.
        if (searchtype == 1) {
            _List = mSongDao.getSingerSongsByKeyword(CurrentSinger, keywords, pageIndex, LIMIT);
        } else if (searchtype == 2 || searchtype == 3) {
            _List = mSongDao.getSongsByKeyword(keywords, pageIndex, LIMIT);
        }

        // An empty page sets isLastData, which stops further scroll loads until the text changes.
        // Example: a keyword with 120 matches loads pages 0, 1 and 2, and page 3 comes back empty.
        if (_List.size() < 1) {
            isLastData = true;
        }
        mSearchsongEntities.addAll(_List);
        mainSearchMusicAdapter.updateListView(mSearchsongEntities);
        loadMoreView.setVisibility(View.GONE);
        // Incremented unconditionally, so the next scroll load asks for the following page.
        pageIndex++;
    }

    private void getSingerData() {
        mSingerDao = new SingerMusicDao(mContext);
        // Asks the singer DAO for keyword matches with arguments 0 and 10. The header and "more"
        // row below are built from whatever comes back.
        SingertempList = mSingerDao.getSingerByLikeKeyWord(keywords, 0, 10);

        if (SingertempList.size() > 0) {
            layout_singer_headview.setVisibility(View.VISIBLE);
        } else {
            layout_singer_headview.setVisibility(View.GONE);
        }

        for (int i = 0; i < SingertempList.size(); i++) {
            // The loop breaks at index 3, so at most three singers (indices 0 to 2) get a row even
            // when more are returned.
            if (i != 3) {
                View mView = getLayoutInflater().inflate(R.layout.area_top_singer_listitem_alyout, null);
                TextView singer_area_item_name_tv = (TextView) mView.findViewById(R.id.singer_area_item_name_tv);
                singer_area_item_name_tv.setText(SingertempList.get(i).getSINGER());
                ImageView singer_area_item_image_iv = (ImageView) mView
                        .findViewById(R.id.singer_area_item_image_iv);
                String SINGERID = SingertempList.get(i).getSINGERID() + ".jpg";
                // IDs not already recognised by ToolUtil.isHaveHttp get the avatar base address
                // prefixed. Example: singer ID 42 becomes that base followed by "42.jpg".
                if (!ToolUtil.isHaveHttp(SINGERID)) {
                    SINGERID = "http://singer-images.example/avatars/singer/" + SINGERID;
                }
                imageLoaderHolder
                        .displayImageForSingerAvatar(SINGERID, singer_area_item_image_iv);
                mView.setOnClickListener(new singeronclick(i));
                layout_singer_list_header.addView(mView);
            } else {
                break;
            }
        }
        // With four or more matches, a row is added that opens MoreSearchSingerActivity with the
        // current keywords, since only three are shown inline.
        if (SingertempList.size() > 3) {
            View moreView = getLayoutInflater().inflate(R.layout.singer_list_more, null);
            TextView singer_list_more_tv = (TextView) moreView.findViewById(R.id.tv_singer_list_more);
            singer_list_more_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HideSoftUtil.hideSoftInputView(mContext);
                    Intent intent = new Intent(mContext, MoreSearchSingerActivity.class);
                    intent.putExtra("singer_key_word", keywords);
                    startActivity(intent);
                }
            });
            layout_singer_list_header.addView(moreView);
        }
    }


    private RecognizerDialog iatDialog; // 语音对话框
    private InitListener mInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            // A non-zero init code is treated as failure, and the code is appended to the toast
            // text.
            if (code != 0) {
                ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.voice_init_failed) + code);
            }
        }
    };


    /**
     * 初始化语音控件
     */
    private void initVoice() {
        iatDialog = new RecognizerDialog(mContext, mInitListener);
    }

    /**
     * 请求录音权限
     */
    public void requestAudioPermission() {
        // With the permission already held the dialog opens at once. Otherwise it opens only from
        // the granted callback, and a denial does nothing.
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
                    },
                    Manifest.permission.RECORD_AUDIO);
        }
    }

    /**
     * 显示语音对话框
     */
    private void showReconigizerDialog() {
        // The listener is attached each time before showing, so every recognition session reports
        // to recognizerDialogListener.
        iatDialog.setListener(recognizerDialogListener);
        iatDialog.show();
        ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.voice_recognise_begin));
    }

    /**
     * 语音回调
     */
    private RecognizerDialogListener recognizerDialogListener = new RecognizerDialogListener() {
        public void onResult(RecognizerResult results, boolean isLast) {
            // Only partial results with isLast false are written into the input box.
            if (isLast == false) {
                String text = parseIatResult(results.getResultString());
                // Full-width periods are removed before the text is used as a search keyword.
                text = text.replace("。", "");
                // setText fires mTextWatcher, so recognised speech immediately runs the same
                // search as typed input.
                mEditText.setText(text);
                CharSequence charSequence = mEditText.getText();
                if (charSequence instanceof Spannable) {
                    Spannable spanText = (Spannable) charSequence;
                    // Moves the cursor to the end of the recognised text so further typing
                    // appends.
                    Selection.setSelection(spanText, charSequence.length());
                }
            }
        }

        public void onError(SpeechError error) {
            ToastUtil.showToastAndCancel(mContext, error.getPlainDescription(true));
        }

    };

    /**
     * 表示解析语音的json数据
     */
    public static String parseIatResult(String json) {
        // Joins the first candidate "w" of each "cw" array under "ws". Example:
        // {"ws":[{"cw":[{"w":"a"}]},{"cw":[{"w":"b"}]}]} yields "ab".
        StringBuffer ret = new StringBuffer();
        try {
            JSONTokener tokener = new JSONTokener(json);
            JSONObject mJSONObject = new JSONObject(tokener);
            JSONArray words = mJSONObject.getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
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
     * The same page name is passed to onPageStart in onResume and to onPageEnd in onPause so the
     * analytics agent can pair them.
     */
    private final String mPageName = "SearchSingerSongActivity";

    @Override
    public void onResume() {
        super.onResume();
        // 友盟统计页面停留时间
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(mContext);
    }

    @Override
    public void onPause() {
        super.onPause();
        // 友盟统计页面停留时间
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(mContext);
    }

    /**
     * Hides the soft keyboard using the EditText's window token, and does nothing when the
     * activity or the field is null.
     */
    public static void hideSoftInputbyEditText(Activity activity, EditText editText) {
        if (activity != null && editText != null) {
            try {
                // Without a window token nothing is hidden. Any exception from the input method
                // manager is caught and ignored.
                if (editText.getWindowToken() != null) {
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                }
            } catch (Exception e) {

            }
        }
    }
}
