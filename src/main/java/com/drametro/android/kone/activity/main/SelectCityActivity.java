/*
 * Lets the user pick a city, either from a full list or from the current auto-located one.
 * initView wires up the views and starts a background thread. That thread runs filledData to load
 * every city from BaseCityDao, attach province names, tag each with a sort letter and sort them,
 * then posts message 2 to mHandler. The handler shows the result on the UI thread. Typing in the
 * search box filters mSortList by name into searchList, and isSearch tells item clicks which list
 * the adapter is showing. A choice goes through userClickCity, which stores it in static config
 * and shared preferences, broadcasts a location change and closes the screen.
 */
package com.drametro.android.kone.activity.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.umeng.analytics.MobclickAgent;
import com.drametro.android.kone.R;
import com.drametro.android.kone.adapter.music.CityListViewAdapter;
import com.drametro.android.kone.common.AppConfig;
import com.drametro.android.kone.common.Constant;
import com.drametro.android.kone.dao.kspace.BaseCityDao;
import com.drametro.android.kone.holder.FontManager;
import com.drametro.android.kone.model.kspace.CityEntity;
import com.drametro.android.kone.util.CharacterParserUtil;
import com.drametro.android.kone.util.ToastUtil;
import com.drametro.android.kone.view.HotTopListSideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 用户选择城市
 */
public class SelectCityActivity extends BaseActivity implements View.OnClickListener, SectionIndexer {
    private Context mContext;
    private final String mPageName = "SelectCityActivity";

    private LinearLayout backLL;
    private LinearLayout searchLL;
    private EditText mEditText;

    private LinearLayout locationLL;
    private TextView nowLocationTV;

    private HotTopListSideBar sideBar;
    private TextView dialog;

    private CharacterParserUtil characterParser;
    private PinyinComparator pinyinComparator;

    private ListView sortListView;
    private TextView sortListEmptyView;
    private CityListViewAdapter adapter;
    /**
     * Volatile because filledData assigns it on the worker thread while the handler, scroll and
     * click code read it on the UI thread; it is replaced as a whole, never filled in place.
     */
    private volatile List<CityEntity> mSortList = new ArrayList<CityEntity>();
    private BaseCityDao mBaseCityDao;

    private View loadView;
    private GifView itemFootGifView;

    private TextView contentTitleTV;
    private LinearLayout contentTitleLL;

    /**
     * Current filter result; it is only used for item clicks while isSearch is true, so positions
     * match what the adapter shows.
     */
    private List<CityEntity> searchList = new ArrayList<CityEntity>();

    /**
     * Set true by every search-box text change and cleared only when the search box is closed.
     */
    private boolean isSearch = false;

    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_city);

        mContext = this;

        // 初始化视图
        initView();

        //改变字体
        FontManager.changeFonts((ViewGroup) this.getWindow().getDecorView(), this);

    }

    /** 初始化视图 */
    private void initView() {
        // Same preferences file that userClickCity writes the chosen city into.
        sharedPreferences = this.getSharedPreferences("kone_config", Context.MODE_APPEND); 
        backLL = (LinearLayout) findViewById(R.id.select_city_back_ll);
        backLL.setOnClickListener(this);
        searchLL = (LinearLayout) findViewById(R.id.select_city_search_ll);
        searchLL.setOnClickListener(this);
        locationLL = (LinearLayout) findViewById(R.id.select_city_location_remind_ll);
        locationLL.setOnClickListener(this);
        mEditText = (EditText) findViewById(R.id.select_city_title_et);
        mEditText.addTextChangedListener(mTextWatcher);
        nowLocationTV = (TextView) findViewById(R.id.select_city_now_location_tv);

        characterParser = CharacterParserUtil.getInstance();
        pinyinComparator = new PinyinComparator();

        sideBar = (HotTopListSideBar) findViewById(R.id.select_city_content_sidrbar);
        dialog = (TextView) findViewById(R.id.select_city_content_dialog);
        // The sidebar is given the centered dialog text view to display the touched letter.
        sideBar.setTextView(dialog);

        contentTitleTV = (TextView) findViewById(R.id.select_city_content_title_layout_catalog);
        contentTitleLL = (LinearLayout) findViewById(R.id.select_city_content_title_layout);

        //设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(onTouchingLetterChangedListener);

        sortListView = (ListView) findViewById(R.id.select_city_content_lv);
        sortListView.setOnItemClickListener(onItemClickListener);

        // The loading/empty layout is added beside the list in the same parent so setEmptyView can
        // show it while the adapter has no rows, which covers the time before the worker thread
        // finishes.
        loadView = getLayoutInflater().inflate(R.layout.container_empty_view_layout, null);
        //        加载loading视图
        ((ViewGroup) sortListView.getParent()).addView(loadView);

        itemFootGifView = (GifView) loadView.findViewById(R.id.container_empty_load_gv);
        itemFootGifView.setGifImageType(GifView.GifImageType.SYNC_DECODER);
        itemFootGifView.setGifImage(R.drawable.list_foot_downloading);

        sortListEmptyView = (TextView) loadView.findViewById(R.id.container_empty_tv);

        // The adapter starts on the still-empty mSortList; the real list arrives later through
        // updateListView in mHandler.
        adapter = new CityListViewAdapter(this, mSortList);

        sortListView.setEmptyView(loadView);
        sortListView.setAdapter(adapter);
        sortListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        sortListView.setOnScrollListener(onScrollListener);

        //初始化城市
        mBaseCityDao = new BaseCityDao(this);

        // The location row is filled synchronously from the already known location; only the city
        // list waits for the thread.
        getNowCity();

        // 填充数据
        Thread mThread = new Thread(new UpdateRunnable());
        // The thread writes nothing to views; it hands off to mHandler, so all list updates stay
        // on the UI thread.
        mThread.start();
    }

    /** 加载当前城市 */
    private void getNowCity() {

        // TextUtils.isEmpty covers both null and "", so an unset location falls back to the
        // failure text.
        String autoCity = Constant.AUTO_LOCATION_CITY;

        if (TextUtils.isEmpty(autoCity)) {
            autoCity = getString(R.string.select_city_location_failed);
        }
        nowLocationTV.setText(autoCity);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        switch (viewId) {
        case R.id.select_city_back_ll:
            finish();
            break;
        // The first tap shows the search box; the second hides it and restores the full sorted
        // list.
        case R.id.select_city_search_ll:
            //             改变搜索编辑框的状态
            if (mEditText.getVisibility() == View.GONE) {
                mEditText.setVisibility(View.VISIBLE);
            } else {
                mEditText.setVisibility(View.GONE);

                adapter.updateListView(mSortList);
                // Clearing the text fires mTextWatcher, which sets isSearch to true with an
                // unfiltered searchList, so the false assignment below must come after this call.
                mEditText.setText("");

                isSearch = false;
            }
            break;
        case R.id.select_city_location_remind_ll:

            //判断是否定位成功
            if (!TextUtils.isEmpty(Constant.AUTO_LOCATION_CITY)) {
                CityEntity tempEntity = new CityEntity();
                tempEntity.setName(Constant.AUTO_LOCATION_CITY);
                tempEntity.setProviceName(Constant.AUTO_LOCATION_PROVICE);

                userClickCity(tempEntity);
            } else {
                ToastUtil.showToastAndCancel(this, getString(R.string.select_city_get_now_location_failed));
            }
            break;
        }
    }

    /** 控制列表的empty显示*/
    private void emptyDataRemind(List<CityEntity> dataEntities) {
        // Only the empty case is handled: the loading GIF is hidden and a no-data message takes
        // its place; a non-empty list leaves the view alone, because the list hides its empty view
        // once it has rows.
        if (dataEntities.size() <= 0) {
            // 如果不存在搜索数据
            sortListEmptyView.setText(getString(R.string.no_get_data_remind));

            itemFootGifView.setVisibility(View.GONE);
        }
    }

    /** 用户选择城市后的逻辑 
     * @param tempEntity */
    private void userClickCity(CityEntity tempEntity) {
        String selectCity = tempEntity.getName();
        String proviceName = tempEntity.getProviceName();

        // Static fields let other screens read the choice at once; the flag records that the user
        // picked a city rather than relying on auto-location.
        AppConfig.LOCATION_CITY = selectCity;
        AppConfig.LOCATION_PROVINCE = proviceName;
        Constant.USER_WHETHER_SELECTED_LOCATION = true;

        SharedPreferences.Editor editor = sharedPreferences.edit();  
        editor.putString("l_city", AppConfig.LOCATION_CITY);  
        editor.putString("l_province", AppConfig.LOCATION_PROVINCE);  
        editor.putBoolean("kone_whether_selected_location", true);  
        // commit writes synchronously, so the saved city is on disk before the broadcast goes out
        // and the activity finishes.
        editor.commit();  

        ToastUtil.showToastAndCancel(this, getString(R.string.select_city_you_selected_remind) + selectCity);

        // 发出切换城市广播
        Intent updateIntent = new Intent("com.drametro.kone.location_change");
        // Listeners registered for this action string can reload data for the new city.
        sendBroadcast(updateIntent);
        finish();
    }

    @Override
    public Object[] getSections() {
        // No section labels are exposed; the sections here are just character codes used by the
        // two methods below.
        return null;
    }

    // 为滚动条设置点击后，列表所需要刷新到的位置
    @Override
    public int getPositionForSection(int sectionIndex) {
        // Linear scan for the first row whose sort letter, upper-cased, has the given character
        // code; for example, section 66 ('B') returns the index of the first B city, and -1 means
        // no city uses that letter.
        for (int i = 0; i < mSortList.size(); i++) {
            String sortStr = mSortList.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == sectionIndex) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the character code of the row's sort letter, such as 42 for "*" hot cities or 78
        // for "N", which getPositionForSection accepts back.
        return mSortList.get(position).getSortLetters().charAt(0);
    }

    /**
     * 为ListView填充数据
     */
    private void filledData() {
        // 读取所有的城市列表
        List<CityEntity> mdatasList = mBaseCityDao.getAllCity();
        // Filled apart from the list the screen shows, which is swapped for it in one step.
        List<CityEntity> sortList = new ArrayList<CityEntity>();

        if (mdatasList != null) {
            for (int j = 0; j < mdatasList.size(); j++) {
                CityEntity sortModel = new CityEntity();

                sortModel = mdatasList.get(j);
                String cityName = sortModel.getName();

                String proId = sortModel.getProId();
                // The province name is looked up separately for each city through its province id.
                String proviceName = mBaseCityDao.getProvinceByCityProID(proId);
                sortModel.setProviceName(proviceName);

                //汉字转换成拼音
                String sortString = characterParser.getSelling(sortModel.getName()).substring(0, 1).toUpperCase();

                // These four city names are tagged "*" instead of their letter, which
                // PinyinComparator places ahead of all letters as the hot-city group.
                if ("成都市".equals(cityName) || "上海市".equals(cityName) || "北京市".equals(cityName)
                        || "广州市".equals(cityName)) {
                    sortModel.setSortLetters("*");
                } else {
                    // 正则表达式，判断首字母是否是英文字母
                    if (sortString.matches("[A-Z]")) {
                        sortModel.setSortLetters(sortString.toUpperCase());
                    }
                }

                sortList.add(sortModel);

            }

            // 根据a-z进行排序源数据
            Collections.sort(sortList, pinyinComparator);
            // Published only after sorting, so readers never see a half-sorted list.
            mSortList = sortList;
        }
    }

    /**
     * 根据输入框中的值来过滤数据
     * 
     * @param keywords
     */
    private List<CityEntity> matchSearchSongers(String keywords) {
        // A local list, returned and then stored in the searchList field by the caller.
        List<CityEntity> searchList = new ArrayList<CityEntity>();

        for (CityEntity mSingerEntity : mSortList) {
            String name = mSingerEntity.getName();

            // Plain substring match on the Chinese name; an empty keyword matches every city, so
            // clearing the box shows the full list again.
            if (name.contains(keywords)) {
                searchList.add(mSingerEntity);
            }
        }

        return searchList;
    }

    // 右侧点击后的Listener
    private HotTopListSideBar.OnTouchingLetterChangedListener onTouchingLetterChangedListener = new HotTopListSideBar.OnTouchingLetterChangedListener() {

        @Override
        public void onTouchingLetterChanged(String s) {
            //该字母首次出现的位置
            int position = adapter.getPositionForSection(s.charAt(0));
            if (position != -1) {
                sortListView.setSelection(position);
            }

        }
    };

    //ListView点击时的Listener
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            CityEntity tempEntity;

            // Chooses the list the adapter was last given, so the clicked position refers to the
            // same row the user saw.
            if (isSearch) {
                tempEntity = searchList.get(position);
            } else {
                tempEntity = mSortList.get(position);
            }

            userClickCity(tempEntity);

        }
    };

    //判断向上还是向下滚动的
    private int lastFirstVisibleItem = -1;

    //ListView滚动时的Listener
    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            // Skipped until the loaded list arrives, because the section lookups below index into
            // mSortList.
            if (mSortList.size() > 0) {
                int section = getSectionForPosition(firstVisibleItem);
                // If the next row has another sort letter, nextSecPosition equals firstVisibleItem
                // + 1, meaning a section boundary sits right under the first visible row.
                int nextSection = getSectionForPosition(firstVisibleItem + 1);

                //下一个字母所在的位置
                int nextSecPosition = getPositionForSection(nextSection);

                //判断是否发生滚动
                if (firstVisibleItem != lastFirstVisibleItem) {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) contentTitleLL.getLayoutParams();
                    params.topMargin = 0;
                    contentTitleLL.setLayoutParams(params);

                    String sortLetters = mSortList.get(getPositionForSection(section)).getSortLetters();

                    // The hot-city group shows a label string in the header instead of the raw
                    // "*".
                    if ("*".equals(sortLetters)) {
                        sortLetters = getString(R.string.select_hot_city);
                    }

                    contentTitleTV.setText(sortLetters);
                }

                //可视区域第一个元素存在相邻下一个字母元素
                //判断下一个字母类型的视图快到头了悬浮的头部就往上移
                if (nextSecPosition == firstVisibleItem + 1) {
                    // 拿到第一个child
                    View childView = view.getChildAt(0);
                    if (childView != null) {
                        int titleHeight = contentTitleLL.getHeight();
                        //childView.getBottom() 获取第一个child的下边界所在的y方向上的位置 
                        int bottom = childView.getBottom();
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) contentTitleLL.getLayoutParams();

                        // Once the first child's bottom rises above the header height, the header
                        // is pushed up by the difference: with a 40 px header and bottom at 25,
                        // topMargin becomes -15, so the next section's row seems to push it out.
                        if (bottom < titleHeight) {
                            float pushedDistance = bottom - titleHeight;
                            params.topMargin = (int) pushedDistance;
                            contentTitleLL.setLayoutParams(params);
                        } else {
                            // Resets the margin only if it was moved, which avoids a layout
                            // request on every scroll frame.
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

    /**
     * Runs filledData off the UI thread, then signals completion with message code 2.
     */
    class UpdateRunnable implements Runnable {

        @Override
        public void run() {
            Message msg = new Message();

            filledData();

            msg.what = 2;
            mHandler.sendMessage(msg);
        }

    }

    /**
     * Created on the main thread with the field, so handleMessage runs on the UI thread and can
     * touch the adapter and views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case 2:
                adapter.updateListView(mSortList);

                emptyDataRemind(mSortList);

                break;
            }
        }
    };

    //根据拼音来排列ListView里面的数据类

    class PinyinComparator implements Comparator<CityEntity> {

        @Override
        public int compare(CityEntity o1, CityEntity o2) {
            // Any "@" on the left or "*" on the right returns 1, so "*" entries sort before
            // everything and "@" entries after; for example "*" against "B" hits the second branch
            // and gives -1.
            if (o1.getSortLetters().equals("@") || o2.getSortLetters().equals("*")) {
                return 1;
            } else if (o1.getSortLetters().equals("*") || o2.getSortLetters().equals("@")) {
                return -1;
            } else {
                // Other sort letters are ordered as strings, so single letters A–Z come out
                // alphabetical.
                return o1.getSortLetters().compareTo(o2.getSortLetters());
            }
        }
    }

    // 搜索框的监听
    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The box's current text is read instead of s; both hold the same content when this
            // callback fires.
            String keywords = mEditText.getText().toString();

            //匹配符合条件的字符串
            searchList = matchSearchSongers(keywords);

            adapter.updateListView(searchList);

            emptyDataRemind(searchList);

            isSearch = true;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isSuccees = false;

        // Back closes the screen without saving any choice and marks the key event as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();

            isSuccees = true;
        } else {
            isSuccees = super.onKeyDown(keyCode, event);
        }

        return isSuccees;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page-level analytics start and end here, paired with onPause under the same page name.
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
