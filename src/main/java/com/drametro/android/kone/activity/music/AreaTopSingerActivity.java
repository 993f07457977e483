/*
 * Shows a paged list of singers for the category passed in the "dataEntity" extra, loading 50 rows
 * at a time from SingerMusicDao and optionally narrowing them to one letter picked from a grid.
 * Every load ends by posting message 2 to mHandler, which appends the rows to mSortList, advances
 * pageIndex and refreshes the adapter on the UI thread. Loads come from the first call in
 * onCreate, from a letter pick, or from the scroll-to-end loader on a worker thread. pageIndex,
 * isSearch and mKeyword are shared by the letter grid and the scroll loader, so a letter pick
 * resets paging and decides which query later pages use. Touching the list or title bar hides the
 * letter grid, and tapping the title or arrow toggles it.
 */
package com.drametro.android.kone.activity.music;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.umeng.analytics.MobclickAgent;
import com.drametro.android.kone.R;
import com.drametro.android.kone.adapter.music.SearchSingerAdapter;
import com.drametro.android.kone.adapter.music.TopSortListViewAdapter;
import com.drametro.android.kone.dao.music.SingerMusicDao;
import com.drametro.android.kone.holder.SaveInfoHolder;
import com.drametro.android.kone.holder.ToControlHolder;
import com.drametro.android.kone.holder.YidianMusicHodler;
import com.drametro.android.kone.model.music.SingerClassEntity;
import com.drametro.android.kone.model.music.SingerEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 地区的歌手
 * 
 */
public class AreaTopSingerActivity extends Activity {
    private SingerMusicDao mSingerDao;
    /**
     * Letter last picked in the grid; the scroll loader passes it to getLetterSingerData while
     * isSearch is true.
     */
    private String mKeyword;
    private Context mContext;
    private Activity mView;

    private LinearLayout backLL;
    private TextView titleTV;
    private TextView tvNoSonger;
    private TextView dialog;
    private ListView sortListView;
    private TopSortListViewAdapter _adapter;
    private final String mPageName = "AreaTopSingerActivity";
    /**
     * Category read from the intent: its name fills the title, and its where value picks the
     * query, with "ALL" meaning the top-singer list and anything else handed to the DAO as a
     * condition.
     */
    private SingerClassEntity singerClassEntity;
    /**
     * Rows shown so far; a letter pick replaces it with a new list, which reaches the adapter only
     * when the next message 2 calls updateListView.
     */
    private List<SingerEntity> mSortList = new ArrayList<SingerEntity>();
    private GridView gv_search_singer_byletter;
    private LinearLayout layout_singer_search_byletter;
    private FrameLayout layout_singer_list;
    private RelativeLayout singer_area_title_rl;
    private RelativeLayout layout_music_yidian;
    private TextView tv_music_yidian;
    private SearchSingerAdapter mSearchSingerAdapter;
    private ImageView img_topsinger_zimu;
    /**
     * True while a letter other than 热门 is chosen; tells the scroll loader which query fetches the
     * next page.
     */
    private boolean isSearch = false;
    private View loadMoreView;
    private GifView itemFootGifView;
    /**
     * Adapter position of the last visible row, footer included, compared with mSortList.size() to
     * tell that the footer is on screen.
     */
    private int lastItem;
    /**
     * The grid shows these 27 entries in this order, so a grid position is an index here; the last
     * entry switches back to the unfiltered list.
     */
    private static String letterary[] = { "A", "B", "C", "D", "E", "F", "G", "H",
        "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
        "W", "X", "Y", "Z", "热门" };// 26个字母和热门
    private List<String> letterList = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.area_topsinger_activity_layout);
        mContext = this;
        mView = this;
        // 获取未被回收的Bundle
        SaveInfoHolder.getSaveInfo(savedInstanceState);
        mSingerDao = new SingerMusicDao(mContext);
        singerClassEntity = (SingerClassEntity) this.getIntent()
                .getSerializableExtra("dataEntity");
        // letterList must be filled before initView, which hands it to SearchSingerAdapter.
        for (int i = 0; i < letterary.length; i++) {
            letterList.add(letterary[i]);

        }
        initView();
        // Loads page 0 on the UI thread; the rows appear once mHandler handles the posted message.
        getSingerData();
        new ToControlHolder(mContext, this);

    }

    /**
     * 保持基本数据,是系统Bundle数据不会被冲掉
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with SaveInfoHolder.getSaveInfo in onCreate so the holder's data is carried across
        // the activity being recreated.
        SaveInfoHolder.putSaveInfo(outState);
    }

    private void initView() {
        this.backLL = (LinearLayout) mView
                .findViewById(R.id.singer_area_back_ll);
        this.backLL.setOnClickListener(onButtonClickListener);
        layout_music_yidian = (RelativeLayout) mView
                .findViewById(R.id.layout_music_yidian);
        tv_music_yidian = (TextView) mView.findViewById(R.id.tv_music_yidian);
        layout_music_yidian.setOnClickListener(onButtonClickListener);
        tv_music_yidian.setOnClickListener(onButtonClickListener);



        titleTV = (TextView) mView.findViewById(R.id.singer_area_title_text_tv);
        // The title and the arrow image share myonclick, so tapping either toggles the letter
        // grid.
        titleTV.setOnClickListener(new myonclick());
        tvNoSonger = (TextView) mView
                .findViewById(R.id.singer_area_content_title_layout_no_singer);

        dialog = (TextView) mView.findViewById(R.id.singer_area_content_dialog);

        sortListView = (ListView) mView.findViewById(R.id.singer_area_content_lv);
  
        sortListView.setOnItemClickListener(ListonItemClickListener);
        gv_search_singer_byletter = (GridView) mView
                .findViewById(R.id.gv_search_singer_byletter);

        layout_singer_search_byletter = (LinearLayout) mView
                .findViewById(R.id.layout_singer_search_byletter);


        layout_singer_list = (FrameLayout) mView
                .findViewById(R.id.layout_singer_list);
        singer_area_title_rl = (RelativeLayout) mView
                .findViewById(R.id.singer_area_title_rl);

        img_topsinger_zimu = (ImageView) mView
                .findViewById(R.id.img_topsinger_zimu);
        img_topsinger_zimu.setOnClickListener(new myonclick());
        // These touch listeners close the letter grid as soon as the user touches the list area or
        // the title bar.
        layout_singer_list.setOnTouchListener(new listontouch());
        singer_area_title_rl.setOnTouchListener(new listontouch());
        sortListView.setOnTouchListener(new listontouch());

        // Relies on singerClassEntity having been read from the intent in onCreate before initView
        // runs.
        titleTV.setText(singerClassEntity.getName());
        _adapter = new TopSortListViewAdapter(mContext, mSortList);
        loadMoreView = getLayoutInflater().inflate(
                R.layout.listview_foot_load_more_layout, null);
        itemFootGifView = (GifView) loadMoreView
                .findViewById(R.id.listview_foot_load_gv);
        itemFootGifView.setGifImageType(GifView.GifImageType.SYNC_DECODER);
        itemFootGifView.setGifImage(R.drawable.list_foot_downloading);
        // Added before setAdapter, which older Android versions require; passed as not selectable
        // so a tap on the spinner never reaches ListonItemClickListener.
        sortListView.addFooterView(loadMoreView, null, false);

        sortListView.setAdapter(_adapter);
        sortListView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        sortListView.setOnScrollListener(new MyListOnScrollListener());

        mSearchSingerAdapter = new SearchSingerAdapter(mContext, letterList);
        gv_search_singer_byletter.setAdapter(mSearchSingerAdapter);

        gv_search_singer_byletter.setOnItemClickListener(new letterOnitem());

    }

    /**
     * Zero-based page number passed to the DAO; a letter pick resets it to 0 and mHandler advances
     * it.
     */
    private int pageIndex = 0;
    /**
     * Set when the scroll loader starts a thread and cleared in mHandler, so idle events at the
     * list end start no second load while one is running.
     */
    private boolean isLoading = false;
    /**
     * Created on the UI thread with the activity, so handleMessage runs there even when the load
     * ran on the scroll loader's worker thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

            case 2:
                List<SingerEntity> rows = (List<SingerEntity>) msg.obj;
                if (rows.size() > 0) {
                    mSortList.addAll(rows);
                    pageIndex++;
                }
                isLoading = false;
                // This also hands a fresh mSortList to the adapter after a letter pick, replacing
                // the previous results on screen.
                _adapter.updateListView(mSortList);
                emptyDataRemind(mSortList);
                break;
            default:
                break;
            }
        }
    };

    /**
     * 热门歌手
     */
    private void getSingerData() {

        List<SingerEntity> singerList = new ArrayList<SingerEntity>();
        // Category queries are sorted by HIT, highest first, and fetched 50 rows per page.
        if ("ALL".equals(singerClassEntity.getWhere())) {
            singerList = mSingerDao.GetAllTopSingerList(pageIndex, 50);
        } else {
            singerList = mSingerDao.GetSingerListByWhere(
                    singerClassEntity.getWhere() + " order by HIT desc",
                    pageIndex, 50);
        }
        // pageIndex advances only when a page came back non-empty. An empty page leaves it
        // unchanged, so the next scroll to the end asks for the same page again.
        // Every load ends with message 2, whether or not rows came back, so the adapter is
        // refreshed and the footer hidden each time.
        Message msg = new Message();
        msg.what = 2;
        msg.obj = singerList;
        mHandler.sendMessage(msg);

    }

    /**
     * 字母查询的歌手
     * 
     * @param mKeyword
     */
    private void getLetterSingerData(String mKeyword) {

        List<SingerEntity> singerList = new ArrayList<SingerEntity>();

        // Same split as getSingerData, with mKeyword passed to the by-letter queries; results also
        // arrive through message 2, so paging and appending work the same way.
        if ("ALL".equals(singerClassEntity.getWhere())) {
            singerList = mSingerDao.GetByLetterTopSingerList(mKeyword,
                    pageIndex, 50);

        } else {
            singerList = mSingerDao.GetByLetterSingerListByWhere(mKeyword,
                    singerClassEntity.getWhere(), pageIndex, 50);
        }

        Message msg = new Message();
        msg.what = 2;
        msg.obj = singerList;
        mHandler.sendMessage(msg);

    }

    private void emptyDataRemind(List<SingerEntity> list) {
        // Runs after every load, so the footer is hidden whether or not rows came back; the scroll
        // loader shows it again for the next load.
        loadMoreView.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();

        // onPageStart here and onPageEnd in onPause bracket the time this screen is in the
        // foreground under mPageName.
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
     * 字母搜索单击事件
     * 
     */
    class letterOnitem implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {

            // SearchSingerAdapter was built from letterList, so the grid position indexes it
            // directly.
            mKeyword = letterList.get(position);
            // Restarting at page 0 with an empty list makes the new filter replace the current
            // rows instead of extending them.
            pageIndex = 0;

            mSortList = new ArrayList<SingerEntity>();
            if (!"热门".equals(mKeyword)) {
                // 不为热门时候
                isSearch = true;
                getLetterSingerData(mKeyword);
            } else {

                isSearch = false;
                // Picking 热门 clears isSearch, so this load and later scroll loads use the
                // unfiltered category query.
                getSingerData();

            }

        }

    }

    private AdapterView.OnItemClickListener ListonItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            // The footer was added as not selectable, so the positions that reach here index rows
            // of mSortList.
            if (mSortList.size() > 0) {
                SingerEntity singer = mSortList.get(position);
                Intent intent = new Intent(mContext,
                        SingerPersonalActivity.class);
                intent.putExtra("key_Intent_is_find_singer", false);
                intent.putExtra("dataEntity", singer);
                mContext.startActivity(intent);
            }
        }
    };

    /**
     * listView触碰的事件
     */
    class listontouch implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            layout_singer_search_byletter.setVisibility(View.GONE);
            img_topsinger_zimu
                    .setImageResource(R.drawable.img_topsinger_zimu_xiala);
            // Returning false leaves the event unconsumed, so the list still scrolls and rows
            // still take clicks.
            return false;
        }

    }

    // 单击就下拉的事件

    class myonclick implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
            // No break: the arrow falls through to the title case, so both toggle the grid the
            // same way.
            case R.id.img_topsinger_zimu:

            case R.id.singer_area_title_text_tv:
                // 0 and 8 are View.VISIBLE and View.GONE; a grid left INVISIBLE would match
                // neither branch and stay as it is.
                if (layout_singer_search_byletter.getVisibility() == 0) {
                    layout_singer_search_byletter.setVisibility(View.GONE);
                    img_topsinger_zimu
                            .setImageResource(R.drawable.img_topsinger_zimu_xiala);
                } else if (layout_singer_search_byletter.getVisibility() == 8) {

                    layout_singer_search_byletter.setVisibility(View.VISIBLE);
                    img_topsinger_zimu
                            .setImageResource(R.drawable.img_topsinger_zimu_shangla);
                }

                break;

            default:
                break;
            }

        }

    }

    /**
     * ListView的OnScrollListener
     * 
     */
    private class MyListOnScrollListener implements
            android.widget.AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            /* 判断加载更多监听 */
            if (lastItem == mSortList.size() && scrollState == 0 && !isLoading) {
                isLoading = true;

                loadMoreView.setVisibility(View.VISIBLE);

                // The query runs off the UI thread after a 500 ms pause, with the footer spinner
                // showing meanwhile; the result comes back through mHandler.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            Thread.sleep(500);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // isSearch and mKeyword are read when the thread runs, so a letter picked
                        // during the pause decides which query this load uses.
                        if (!isSearch) {
                            // 不是搜索的时候
                            getSingerData();

                        } else {

                            getLetterSingerData(mKeyword);
                        }

                    }

                }).start();

            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {

            // Counts the footer as a child: 9 visible children starting at 42 give lastItem 50.
            lastItem = firstVisibleItem + visibleItemCount - 1;
        }

    }
    
    /**
     * 抽离出来的点击事件
     */
    private View.OnClickListener onButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            // The layout and its text share one case, so a tap on either opens YidianMusicHodler.
            case R.id.layout_music_yidian:
            case R.id.tv_music_yidian:
                new YidianMusicHodler(mContext);
                break;
            case R.id.singer_area_back_ll:
                finish();
                break;

            default:
                break;
            }
        }

    };
}
