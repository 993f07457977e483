/*
 * Shows language categories in a grid, each with its song count, and opens a song list for the
 * tapped category. initView wires the views and adapter, then starts a worker thread. The worker
 * reads every language class from the dao, drops those with no songs, and posts message 2 to
 * mHandler, which refreshes the adapter on the main thread. dataList is shared by the worker, the
 * handler, the adapter and the item click listener, so a clicked position indexes that same list.
 * The back key goes to the control holder first, and page analytics start in onResume and end in
 * onPause.
 */
package com.drametro.android.kone.activity.music;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.umeng.analytics.MobclickAgent;
import com.drametro.android.kone.R;
import com.drametro.android.kone.activity.main.BaseActivity;
import com.drametro.android.kone.adapter.music.LanguageClassifyAdapter;
import com.drametro.android.kone.dao.music.ClassifyMusicDao;
import com.drametro.android.kone.holder.FontManager;
import com.drametro.android.kone.holder.KTVControlHolder;
import com.drametro.android.kone.model.music.LanguageClassEntity;
import com.drametro.android.kone.model.music.SongEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 语言分类歌曲列表界面
 */
public class LanguageActivity extends BaseActivity {

    private GridView gridView;

    private LinearLayout backLL;

    /**
     * Filled only by UpdateRunnable; the adapter is built over this same list instance.
     */
    private List<LanguageClassEntity> dataList = new ArrayList<LanguageClassEntity>();

    /**
     * 加载布局
     */
    private View loadView;

    private Context mContext;

    /** 空数据显示控件 **/
    private GifView emptyGifView;
    private ImageView emptyImageView;
    private TextView languageEmptyView;

    private ClassifyMusicDao classifyDao;

    private LanguageClassifyAdapter mLanguageClassifyAdapter;

    private KTVControlHolder mKtvControlHolder;

    /**
     * 当前页面统计保存定义
     */
    private final String mPageName = "LanguageActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.language_activity_layout);
        mContext = this;
        initView();
        FontManager.changeFonts((ViewGroup) getWindow().getDecorView(), this);
    }

    /**
     * 初始化界面
     */
    private void initView()
    {
        classifyDao = new ClassifyMusicDao(this);

        mKtvControlHolder = new KTVControlHolder(this);
        mKtvControlHolder.obtainKtvControlView(this);

        backLL = (LinearLayout) findViewById(R.id.language_title_back_ll);
        backLL.setOnClickListener(onClickListener);
        gridView = (GridView) findViewById(R.id.language_imageshow_gv);

        // The inflated overlay is added to the grid's parent and centred there through
        // RelativeLayout rules; it shows a loading gif until data arrives.
        loadView = this.getLayoutInflater().inflate(R.layout.container_empty_view_layout, null);
        ((ViewGroup) gridView.getParent()).addView(loadView);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadView.setLayoutParams(layoutParams);

        emptyGifView = (GifView) loadView.findViewById(R.id.container_empty_load_gv);
        emptyGifView.setGifImageType(GifView.GifImageType.SYNC_DECODER);
        emptyGifView.setGifImage(R.drawable.list_foot_downloading);
        emptyImageView = (ImageView) loadView.findViewById(R.id.container_empty_iv);
        emptyImageView.setVisibility(View.GONE);
        languageEmptyView = (TextView) loadView.findViewById(R.id.container_empty_tv);

        // As the grid's empty view, loadView is shown while the adapter has no items and hidden by
        // the grid once it has some.
        gridView.setEmptyView(loadView);
        mLanguageClassifyAdapter = new LanguageClassifyAdapter(this, dataList);
        gridView.setOnItemClickListener(onItemClickListener);
        gridView.setAdapter(mLanguageClassifyAdapter);

        // Dao queries run off the main thread; the UI is touched only later through mHandler.
        Thread mThread = new Thread(new UpdateRunnable());
        mThread.start();
    }

    class UpdateRunnable implements Runnable
    {
    	@Override
		public void run() {
            dataList.addAll(classifyDao.getAllLanguageClass());
            // Each entity's id goes into a where clause to count its songs. Zero-count entities
            // are collected here and removed after the loop, because removing inside the for-each
            // would throw ConcurrentModificationException.
            List<LanguageClassEntity> deleteList = new ArrayList<LanguageClassEntity>();
            for(LanguageClassEntity entity: dataList)
            {
                long id = entity.getId();
                int count = classifyDao.getCountFromTableAndWhere(SongEntity.class, "language = ' " + id +" '");
                if(count == 0)
                    deleteList.add(entity);
                else
                    entity.setCount(count+"");
            }
            dataList.removeAll(deleteList);
            /**
             * 用Handler发消息通知主界面更新UI
             */
            Message msg = mHandler.obtainMessage();
            // The value 2 matches the only case handled in mHandler.handleMessage.
            msg.what = 2;
            mHandler.sendMessage(msg);
		}
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:// 歌曲列表加载完成
                  	// Swaps the loading gif for the empty image when no language is left; when
                  	// data exists, the grid hides loadView itself.
                  	emptyDataRemind(dataList);
                    mLanguageClassifyAdapter.updateListView(dataList);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * 空数据提示处理
     * @param dataEntities 列表数据
     */
    private void emptyDataRemind(List<LanguageClassEntity> dataEntities) {
        // 空数据输出
        if (dataEntities.size() <= 0)
        {
            // Only the empty case changes visibility: the text and the gif are hidden so that only
            // the image shows.
            languageEmptyView.setVisibility(View.GONE);
            emptyGifView.setVisibility(View.GONE);
            emptyImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
 	 * 点击事件
 	 */
 	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int ViewId = v.getId();
			switch (ViewId) {
			case R.id.language_title_back_ll:
				finish();
				break;
			default:
				break;
			}
		}
	};

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			Intent musicIntent = new Intent(LanguageActivity.this, ClassifyMusicListActivity.class);
			// Passes the page type and the tapped entity to ClassifyMusicListActivity; the entity
			// must be Serializable for the extra.
			musicIntent.putExtra("pagerType", 8196);
			// position indexes dataList directly, which matches the adapter because the adapter
			// was built over the same list.
			musicIntent.putExtra("dataEntity", (Serializable) dataList.get(position));
			LanguageActivity.this.startActivity(musicIntent);
		}
	};

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isDispose = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The control holder gets the back key first, and the activity finishes only if it
            // returns false. isDispose stays true in both cases, so the event is consumed.
            if(!mKtvControlHolder.onClickBackKey()) {
                finish();
            }
        } else {
            isDispose = super.onKeyDown(keyCode, event);
        }
        return isDispose;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page tracking is paired: start and resume here, end and pause in onPause, both under
        // mPageName.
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
