/*
 * Builds a music home screen from data cached in the "kone_config" preferences: a carousel of at
 * most three topics with a row of indicator dots, one inflated row per news item, and labels
 * showing when the music library and news were last updated. onCreateView stores the root view and
 * hosting activity, and onActivityCreated then builds everything from those two fields. A
 * broadcast receiver registered at the end of setup reloads topics or news, or refreshes the date
 * label, when the matching action arrives; onDestroy unregisters it. Taps on the tiles start other
 * activities, and touches on the scroll view are passed to an optional listener the host can set.
 */
package com.drametro.android.kone.activity.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.umeng.analytics.MobclickAgent;
import com.drametro.android.kone.R;
import com.drametro.android.kone.activity.chat.ChatActivity;
import com.drametro.android.kone.activity.main.NewsActivity;
import com.drametro.android.kone.adapter.main.WheelPictureAdapter;
import com.drametro.android.kone.async.UpdateDataTask;
import com.drametro.android.kone.holder.FontManager;
import com.drametro.android.kone.holder.ImageLoaderHolder;
import com.drametro.android.kone.log.Logger;
import com.drametro.android.kone.model.main.NewsEntity;
import com.drametro.android.kone.model.music.TopicEntity;
import com.drametro.android.kone.util.SerializableUtil;
import com.drametro.android.kone.util.ToolUtil;
import com.drametro.android.kone.view.CarouselGallery;
import com.drametro.android.kone.view.PullDownRefreshView;
import com.drametro.android.kone.view.SquareImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Fragment that must be attached to an activity before onCreateView, because mContext is taken
 * from getActivity() there and later used for preferences, intents and the receiver.
 */
public class MusicFragment extends Fragment {

    public static final String TAG = "MusicFragment";

    /**
     * Extra key under which a TopicEntity is passed to TopicDetailsActivity when a carousel item
     * is tapped.
     */
    public static final String KEY_TOPICS = "key_Intent_topic_entity";

    /**
     * Page name sent to the analytics agent; onResume and onPause report it as a start and end
     * pair.
     */
    private final String mPageName = TAG;
    private View mView;
    private RelativeLayout songerRL;
    private RelativeLayout songclassifyRL;
    private RelativeLayout songListRL;
    private RelativeLayout myRecordRL;
    private RelativeLayout myLikeRL;
    private RelativeLayout music_search_bt;
    private CarouselGallery _gallery = null;// 轮播图载体
    private RelativeLayout languageRL;
    private Context mContext;
    private TextView lastUpdateTV;
    private TextView broadcastUpdateTV;
    private SharedPreferences mPrefs;
    private ImageView wheelDefaultView;//轮播图默认背景
    /**
     * Id of the indicator dot that is currently highlighted. Dots are given ids 0..n-1 when they
     * are created, so this is also the topic index that was selected before.
     */
    private int preSelImgIndex = 0;
    private LinearLayout ll_focus_indicator_container; // 焦点标识容器
    /**
     * Replaced by a new deserialized list on each reload, not refilled in place, so the adapter
     * must be handed the new list after every load.
     */
    private List<TopicEntity> topicList = new ArrayList<TopicEntity>();
    private List<NewsEntity> newsList = new ArrayList<NewsEntity>();
    private LinearLayout newsContainerll;//广播栏容器;
    private WheelPictureAdapter mWheelPictureAdapter; // 轮播图适配器
    private UpdateDataTask musicDBUpdateTask;
    private LinearLayout mPullDownRefreshView;
    private ScrollView mScrollView;
    private LayoutInflater mInflater;
    /**
     * Optional. While null, scroll view touches are handled by the scroll view alone and go
     * nowhere else.
     */
    private ScrollViewListner mScrollViewListner;

    /**
     * MyTouchListener reads this field on every touch event, so a listener set at any time takes
     * effect on the next touch.
     */
    public void setmScrollViewListner(ScrollViewListner mScrollViewListner) {
        this.mScrollViewListner = mScrollViewListner;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mView = inflater.inflate(R.layout.music_fragment_layout, container, false);
        mContext = getActivity();
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initView runs first because it opens mPrefs and fills the lists; getView() is non-null
        // here because onCreateView has already returned.
        initView();
        initClickView();
        FontManager.changeFonts((ViewGroup) getView(), mContext);
    }

    /**
     * Looks up every clickable tile and gives all of them the same listener, which works out the
     * action from the view id.
     */
    private void initClickView() {
        myRecordRL = (RelativeLayout) mView.findViewById(R.id.music_musicdb_record_rl);
        myRecordRL.setOnClickListener(onClickMusicEventListener);
        myLikeRL = (RelativeLayout) mView.findViewById(R.id.music_musicdb_love_rl);
        myLikeRL.setOnClickListener(onClickMusicEventListener);
        songerRL = (RelativeLayout) mView.findViewById(R.id.music_musicdb_singer_rl);
        songerRL.setOnClickListener(onClickMusicEventListener);
        songListRL = (RelativeLayout) mView.findViewById(R.id.music_musicdb_rank_rl);
        songListRL.setOnClickListener(onClickMusicEventListener);
        songclassifyRL = (RelativeLayout) mView.findViewById(R.id.music_musicdb_classify_rl);
        songclassifyRL.setOnClickListener(onClickMusicEventListener);
        languageRL = (RelativeLayout) mView.findViewById(R.id.music_musicdb_language_rl);
        languageRL.setOnClickListener(onClickMusicEventListener);
        music_search_bt = (RelativeLayout) mView.findViewById(R.id.music_search_rl);
        music_search_bt.setOnClickListener(onClickMusicEventListener);
        music_send_barrage = (TextView) mView.findViewById(R.id.music_send_barrage);
        music_send_barrage.setOnClickListener(onClickMusicEventListener);
        music_send_biaoqing = (TextView) mView.findViewById(R.id.music_send_biaoqing);
        music_send_biaoqing.setOnClickListener(onClickMusicEventListener);
    }

    private TextView music_send_barrage;
    private TextView music_send_biaoqing;

    /**
     * Shared click handler. Each case builds an explicit intent for one screen; the search,
     * singer, ranking, classify, language, love and record tiles each open their own activity.
     */
    private View.OnClickListener onClickMusicEventListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int _id = v.getId();
            switch (_id) {
                case R.id.music_search_rl:
                    Intent intent = new Intent();
                    intent.setClass(getActivity(),
                            SearchSingerSongactivity.class);
                    // The search screen receives an integer search_type extra.
                    intent.putExtra("search_type", 3);
                    startActivity(intent);
                    break;

                case R.id.music_musicdb_singer_rl:

                    Intent songerIntent = new Intent(mContext, SingerActivity.class);
                    mContext.startActivity(songerIntent);
                    break;
                case R.id.music_musicdb_rank_rl:
                    Intent in1 = new Intent(getActivity(), RankingActivity.class);
                    mContext.startActivity(in1);
                    break;
                case R.id.music_musicdb_classify_rl:
                    Intent classifyIntent = new Intent(mContext,
                            ClassifyMusicActivity.class);
                    mContext.startActivity(classifyIntent);
                    break;
                case R.id.music_musicdb_language_rl:
                    Intent languageIntent = new Intent(mContext, LanguageActivity.class);
                    mContext.startActivity(languageIntent);
                    break;
                case R.id.music_musicdb_love_rl:
                    Intent topicIntent = new Intent(mContext, TopicActivity.class);
                    mContext.startActivity(topicIntent);
                    break;
                case R.id.music_musicdb_record_rl:
                    Intent record = new Intent(mContext, MyRecordActivity.class);
                    // MyRecordActivity receives an integer recordtype extra.
                    record.putExtra("recordtype", 8215);
                    mContext.startActivity(record);
                    break;
                case R.id.music_send_barrage:
                    Intent intentsend = new Intent();
                    intentsend.setClass(getActivity(), ChatActivity.class);
                    startActivity(intentsend);
                    break;
            }
        }
    };

    /**
     * Preferences are opened first because every loader below reads mPrefs. The adapter is built
     * before getTopicData, which attaches it to the gallery. The receiver is registered last,
     * after every view it updates has been looked up, so a broadcast cannot reach a null view.
     */
    private void initView() {
        mPrefs = mContext.getSharedPreferences("kone_config", Context.MODE_PRIVATE);
        lastUpdateTV = (TextView) mView.findViewById(R.id.music_musicdb_update_date);
        broadcastUpdateTV = (TextView) mView.findViewById(R.id.music_broadcast_update_date);
        wheelDefaultView = (ImageView) mView.findViewById(R.id.music_wheelview_default_iv);

        mScrollView = (ScrollView) mView.findViewById(R.id.music_scroll_sv);
        mScrollView.setOnTouchListener(new MyTouchListener());

        mPullDownRefreshView = (LinearLayout) mView.findViewById(R.id.music_refresh_root);

        setPullDownRefreshLastUpdateTime();

        mWheelPictureAdapter = new WheelPictureAdapter(mContext, topicList);
        ll_focus_indicator_container = (LinearLayout) mView
                .findViewById(R.id.ll_focus_indicator_container);
        _gallery = (CarouselGallery) mView.findViewById(R.id.banner_gallery);
        newsContainerll = (LinearLayout) mView.findViewById(R.id.music_news_container_ll);
        mInflater = LayoutInflater.from(mContext);
        getTopicData();
        getNewsData();
        judgeMusicDBLastUpdateTime();
        initRegisterBroadCast();
    }

    /**
     * Clears the old topics and their dots before reloading, so a second topic broadcast does not
     * leave extra dots behind. An empty stored string shows the default image in place of the
     * carousel.
     */
    private void getTopicData() {
        if (topicList != null && topicList.size() > 0) {
            topicList.clear();
            if (ll_focus_indicator_container != null) {
                ll_focus_indicator_container.removeAllViews();
            }
        }
        String topics = mPrefs.getString("pre_main_topic_key", "");
        if (!TextUtils.isEmpty(topics)) {
            // The deserialized list becomes the new topicList object; the cleared list from before
            // is no longer referenced here.
            topicList = SerializableUtil.deSrializableToList(topics);
            if (topicList.size() > 0) {
                // Trimming comes before the dots are created, so the dot count matches the
                // carousel. For example, 5 stored topics leave 3 topics and 3 dots.
                processTopicSize();
                wheelDefaultView.setVisibility(View.GONE);
                //添入轮播图标
                initFocusIndicatorContainer();
                _gallery.setAdapter(mWheelPictureAdapter);
                // The adapter was built with the original list object, so it has to be given the
                // new one here.
                mWheelPictureAdapter.updateListView(topicList);
                _gallery.setFocusable(true);
                _gallery.setOnItemSelectedListener(mOnItemSelectedListener);
                _gallery.setOnItemClickListener(mOnClickListener);
            }
        } else {
            wheelDefaultView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds the news rows from the cached string. The same method runs at setup and on every
     * news broadcast, so old rows are removed first to avoid showing them twice.
     */
    public void getNewsData() {
        if (newsList != null && newsList.size() > 0) {
            newsList.clear();
            if (newsContainerll != null) {
                newsContainerll.removeAllViews();
            }
        }
        String news = mPrefs.getString("pre_main_news_key", "");
        if (!TextUtils.isEmpty(news)) {
            newsList = SerializableUtil.deSrializableToList(news);
            if (newsList.size() > 0) {
                // Only the first item's update_time is used. It holds seconds as digits, and
                // appending "000" to the text multiplies by 1000 to give milliseconds, e.g.
                // "1500000000" becomes 1500000000000. trim() strips whitespace that would
                // otherwise stop parseLong.
                judgeNewsLastUpdateTime(Long.parseLong(newsList.get(0).getUpdate_time().trim() + "000"));
                InitNewsItemContainer();
            } else {
                // Any negative value makes judgeNewsLastUpdateTime show the current date, so an
                // empty cached list displays today.
                judgeNewsLastUpdateTime(-1991);
            }
        }
    }

    /**
     * -1999 is the default returned when "pre_db_changed" was never stored. In that case today's
     * date is shown, otherwise the stored millisecond time is formatted.
     */
    private void judgeMusicDBLastUpdateTime() {
        long lastUpdateTime = mPrefs.getLong("pre_db_changed", -1999);
        String updateDateStr = "";
        if (lastUpdateTime == -1999) {
            updateDateStr = ToolUtil.getStringDateFromTimeMillis(System.currentTimeMillis());
        } else {
            updateDateStr = ToolUtil.getStringDateFromTimeMillis(lastUpdateTime);
        }
        lastUpdateTV.setText(getString(R.string.update_date_remind) + updateDateStr);
    }

    /**
     * Uses the same -1999 default to detect that "pre_update_time" was never stored.
     */
    private void setPullDownRefreshLastUpdateTime() {
        long lastUpdateTime = mPrefs.getLong("pre_update_time", -1999);
        if (lastUpdateTime != -1999) {
            ToolUtil.getStringMillisDateFromTimeMillis(lastUpdateTime);
        }
    }

    /**
     * The receiver is registered on the activity context, so onDestroy must unregister it through
     * that same context.
     */
    private void initRegisterBroadCast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.drametro.kone.home.topic");
        filter.addAction("com.drametro.kone.home.news");
        filter.addAction("com.drametro.kone.update_music_db_success_date");
        filter.addAction("com.drametro.kone.update_music_db_pull_down_refresh");
        mContext.registerReceiver(dbUpdateReceiver, filter);
    }

    /**
     * Each news row gets its own instance holding its entity, so a tap opens the news item for
     * that row.
     */
    class OnNewsItemClickListener implements View.OnClickListener {
        private NewsEntity mNewsEntity;

        OnNewsItemClickListener(NewsEntity newsEntity) {
            mNewsEntity = newsEntity;
        }

        @Override
        public void onClick(View v) {
            Intent newsIntent = new Intent();
            newsIntent.setClass(mContext, NewsActivity.class);
            newsIntent.putExtra("key_news_entity",
                    mNewsEntity);
            mContext.startActivity(newsIntent);
        }
    }

    /**
     * Registered without a handler, so onReceive runs on the main thread and can change views
     * directly.
     */
    private BroadcastReceiver dbUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.d("music fragment receive a broadcast action=" + action);
            // 更新事件
            if ("com.drametro.kone.home.topic".equals(action)) {
                Logger.d("topic update broadcast receive");
                getTopicData();
            }
            // 更新事件
            else if ("com.drametro.kone.home.news".equals(action)) {
                Logger.d("news update broadcast receive");
                getNewsData();
            }
            // 更新曲库成功
            else if ("com.drametro.kone.update_music_db_success_date".equals(action)) {
                // A missing "type" extra reads as 0. The date label is refreshed for any type, and
                // setPullDownRefreshLastUpdateTime runs only when type is 10.
                int type = intent.getIntExtra("type", 0);
                judgeMusicDBLastUpdateTime();
                if (type == 10) {
                    setPullDownRefreshLastUpdateTime();
                }
            }
            // 下拉更新
            else if ("com.drametro.kone.update_music_db_pull_down_refresh".equals(action)) {
                intent.getIntExtra("downProcess", 0);
            }
        }
    };

    /**
     * Adds one 24x24-pixel dot per topic with 5 pixels of padding. The loop index becomes the
     * dot's id so the selection listener can find it with findViewById(i).
     */
    private void initFocusIndicatorContainer() {
        for (int i = 0; i < topicList.size(); i++) {
            ImageView localImageView = new ImageView(mContext);
            localImageView.setId(i);
            localImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(
                    24, 24);
            localImageView.setLayoutParams(localLayoutParams);
            localImageView.setPadding(5, 5, 5, 5);
            localImageView.setImageResource(R.drawable.ic_focus);
            ll_focus_indicator_container.addView(localImageView);
        }
    }

    private AdapterView.OnItemSelectedListener mOnItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int selIndex, long id) {
            // Gallery positions can go past the list size, so the modulo maps them back to a
            // topic. With 3 topics, position 7 maps to dot 1.
            int i = selIndex % topicList.size();
            ImageView preSelImg = (ImageView) ll_focus_indicator_container
                    .findViewById(preSelImgIndex);
            // The null check skips un-highlighting when no dot carries the previous id.
            if (preSelImg != null) {
                preSelImg.setImageDrawable(mContext.getResources().getDrawable(
                        R.drawable.ic_focus));
            }

            ImageView curSelImg = (ImageView) ll_focus_indicator_container
                    .findViewById(i);
            curSelImg.setImageDrawable(mContext.getResources().getDrawable(
                    R.drawable.ic_focus_select));

            // Remembered so the next selection can reset this dot to the plain drawable.
            preSelImgIndex = i;

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    private AdapterView.OnItemClickListener mOnClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Uses the same modulo mapping as the dots, so a tap and the highlighted dot always
            // refer to the same topic.
            TopicEntity tempEntity = topicList.get(position % topicList.size());
            Intent topicIntent = new Intent(mContext, TopicDetailsActivity.class);
            topicIntent.putExtra(KEY_TOPICS, tempEntity);
            mContext.startActivity(topicIntent);
        }
    };

    /**
     * When there are more than three topics, sorts them by numeric id from highest to lowest and
     * keeps the first three. Ids 4, 9, 2, 7 become 9, 7, 4. Three or fewer topics keep their
     * stored order. Every id must parse as an int.
     */
    private void processTopicSize() {
        if (topicList.size() > 3) {
            Collections.sort(topicList, new Comparator<TopicEntity>() {
                @Override
                public int compare(TopicEntity lhs, TopicEntity rhs) {

                    int lId = Integer.parseInt(lhs.getId());
                    int rId = Integer.parseInt(rhs.getId());
                    // Returns 1 when lhs has the smaller id, which places larger ids first.
                    return (lId < rId ? 1 : (lId == rId ? 0 : -1));
                }
            });
            // subList returns a view backed by the sorted list, and that view becomes topicList.
            topicList = topicList.subList(0, 3);
        }
    }

    /**
     * A negative time means there is no usable timestamp, and the current time is shown instead.
     */
    private void judgeNewsLastUpdateTime(long timeMillis) {
        Logger.d("judgeNewsLastUpdateTime=" + timeMillis);
        String broadCastUpdateTime = "";
        if (timeMillis < 0) {
            broadCastUpdateTime = ToolUtil
                    .getStringDateFromTimeMillis(System.currentTimeMillis());
        } else {
            broadCastUpdateTime = ToolUtil.getStringDateFromTimeMillis(timeMillis);
        }

        broadcastUpdateTV.setText(getString(R.string.update_date_remind)
                + broadCastUpdateTime);
    }

    /**
     * Inflates one row per news item in list order. Each thumbnail path is appended to a fixed
     * base address before the image loader displays it as an avatar.
     */
    private void InitNewsItemContainer() {
        for (int i = 0; i < newsList.size(); i++) {
            NewsEntity newsEntity = newsList.get(i);
            View newsItem = mInflater.inflate(R.layout.news_item_layout, null);
            SquareImageView imageView = (SquareImageView) newsItem
                    .findViewById(R.id.music_news_item_avatar);
            TextView titleTv = (TextView) newsItem.findViewById(R.id.music_news_item_title_tv);
            TextView summaryTv = (TextView) newsItem
                    .findViewById(R.id.music_news_item_summary_tv);
            titleTv.setText(newsEntity.getTitle());
            summaryTv.setText(newsEntity.getSubtitle());
            ImageLoaderHolder imageLoaderHolder = ImageLoaderHolder.create();
            imageLoaderHolder.displayImageForAvatar(
                    "http://media.example" + newsEntity.getThumb(),
                    imageView);
            newsItem.setOnClickListener(new OnNewsItemClickListener(newsEntity));
            newsContainerll.addView(newsItem);
        }
    }

    /**
     * Destroys the gallery and unregisters the receiver before super.onDestroy(), so no broadcast
     * can reach the views after teardown.
     */
    @Override
    public void onDestroy() {
        _gallery.destroy();
        mContext.unregisterReceiver(dbUpdateReceiver);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // umeng 自定义分析事件
        MobclickAgent.onPageStart(mPageName); // 统计页面
        MobclickAgent.onResume(mContext);
    }

    @Override
    public void onPause() {
        super.onPause();
        // umeng 自定义分析事件
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(mContext);
    }

    /**
     * Supplies the header layout and callbacks that PullDownRefreshView uses for its elastic pull
     * area. The constructor inflates the header at once, so mContext must already be set when it
     * is created.
     */
    class MyPullDownElasticImp implements PullDownRefreshView.PullDownElastic {

        private ImageView arrowImageView;

        private GifView gifRefreshImage;

        private TextView tipsTextview;

        private TextView lastUpdatedTextView;

        private int headContentHeight;

        private View refreshView;

        public MyPullDownElasticImp() {
            init();
        }

        private void init() {
            refreshView = LayoutInflater.from(mContext).inflate(
                    R.layout.music_fragment_refresh_top_tiem_layout, null);
            arrowImageView = (ImageView) refreshView
                    .findViewById(R.id.music_head_arrowImageView);
            gifRefreshImage = (GifView) refreshView.findViewById(R.id.music_head_gifImage);
            gifRefreshImage.setGifImage(R.drawable.data_loading);
            // The loading animation is sized from the arrow's layout params so both take the same
            // space. headContentHeight is read from the same params, so getElasticHeight reports
            // the arrow's height.
            gifRefreshImage.setShowDimension(arrowImageView.getLayoutParams().width,
                    arrowImageView.getLayoutParams().height);

            tipsTextview = (TextView) refreshView.findViewById(R.id.music_refresh_hint);
            lastUpdatedTextView = (TextView) refreshView
                    .findViewById(R.id.music_refresh_time);
            headContentHeight = arrowImageView.getLayoutParams().height;
        }

        @Override
        public View getElasticLayout() {
            return refreshView;
        }

        @Override
        public int getElasticHeight() {
            return headContentHeight;
        }

        @Override
        public void changeElasticState(int state, boolean isBack) {
        }

        /**
         * state is a View visibility constant such as View.VISIBLE or View.GONE; showGifImage and
         * showLastUpdate take the same kind of value.
         */
        @Override
        public void showArrow(int state) {
            arrowImageView.setVisibility(state);
        }

        @Override
        public void showGifImage(int state) {
            gifRefreshImage.setVisibility(state);
        }

        @Override
        public void setTips(String tips) {
            tipsTextview.setText(tips);
        }

        @Override
        public void showLastUpdate(int state) {
            lastUpdatedTextView.setVisibility(state);
        }

        @Override
        public void setLastUpdateText(String lastUpdateText) {
            lastUpdatedTextView.setText(lastUpdateText);
        }

    }

    /**
     * Lets the host see raw touch events from the scroll view without replacing the fragment's own
     * touch listener.
     */
    public interface ScrollViewListner {
        public void doOnTouch(View v, MotionEvent event);
    }

    class MyTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (mScrollViewListner != null) {
                mScrollViewListner.doOnTouch(v, event);
            }
            // Returning false leaves the event unconsumed, so the ScrollView still scrolls after
            // the listener has seen it.
            return false;
        }

    }
}
