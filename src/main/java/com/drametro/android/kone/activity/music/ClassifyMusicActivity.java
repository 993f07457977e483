/*
 * Shows two grids, one of song categories and one of languages; tapping an entry opens a song list
 * for it. onCreate loads both lists from ClassifyMusicDao, and any list that comes back empty is
 * filled from string-array resources with fixed ids and images. InitView then binds each list to
 * its grid adapter. The dataList and LanguagedataList fields are shared by the adapters and the
 * item-click listeners, so a click at position p reads entry p of whichever list the field holds
 * at that moment. An entry with id 100 does not open a screen; it swaps its grid for a longer
 * built-in list.
 */
package com.drametro.android.kone.activity.music;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.drametro.android.kone.R;
import com.drametro.android.kone.adapter.music.ClassifyMusicAdapter;
import com.drametro.android.kone.adapter.music.LanguageClassifyAdapter;
import com.drametro.android.kone.dao.music.ClassifyMusicDao;
import com.drametro.android.kone.holder.SaveInfoHolder;
import com.drametro.android.kone.holder.ToControlHolder;
import com.drametro.android.kone.holder.YidianMusicHodler;
import com.drametro.android.kone.model.music.LanguageClassEntity;
import com.drametro.android.kone.model.music.SongClassEntity;
import com.drametro.android.kone.view.MonitorScrollView;
import com.drametro.android.kone.view.NoScrollableGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements MonitorScrollView.OnScrollListener because InitView registers this activity with
 * sv_classify_monitor, so onScroll receives that view's vertical offset.
 */
public class ClassifyMusicActivity extends Activity implements MonitorScrollView.OnScrollListener{
	
	private final String mPageName = "ClassifyMusicActivity";
	private Context mContext;
	private Activity mView;
	private NoScrollableGridView gridView,languagegridView;
	private RelativeLayout layout_music_yidian;
	private TextView tv_music_yidian;
	private ClassifyMusicAdapter classifyMusicAdapter;
	private LanguageClassifyAdapter mLanguageClassifyAdapter;
	private LinearLayout backLL;
	
	private MonitorScrollView sv_classify_monitor;
	
	private ClassifyMusicDao mClassifyMusicDao;
	
	/**
	 * Both lists are replaced in onCreate by whatever the DAO returns, and InitClassDate and
	 * InitLanguageDate append to those returned lists, not to these initial empty ones.
	 */
	private List<SongClassEntity> dataList = new ArrayList<SongClassEntity>();
	private List<LanguageClassEntity> LanguagedataList = new ArrayList<LanguageClassEntity>();
	
	private int mScrollY = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.classify_music_alyout);
		mContext=this;
		mView = this;
		
		mClassifyMusicDao = new ClassifyMusicDao(mContext);
		
		// Paired with putSaveInfo in onSaveInstanceState; on a first launch savedInstanceState is
		// null.
		SaveInfoHolder.getSaveInfo(savedInstanceState);
		
		dataList = mClassifyMusicDao.getAllClass();
		LanguagedataList = mClassifyMusicDao.getAllLanguageClass();
		
		//数据库中没有分类时使用内置分类
		if(dataList.size() <= 0){
			InitClassDate();
		}
		
		// Each list is checked on its own, so one grid can show DAO data while the other shows
		// built-in entries.
		if(LanguagedataList.size() <= 0){
			InitLanguageDate();
		}
		
		// Must come after both lists are settled, because the adapters are built from the list
		// objects the fields hold at this point.
		InitView();
        new ToControlHolder(mContext, this);
	}
	
	@Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
    	SaveInfoHolder.putSaveInfo(savedInstanceState);
    }
	
	/**
	 * Looks up the views, gives the back button and both yidian views the shared click listener,
	 * and binds each grid to a new adapter before calling updateListView with the same list.
	 */
	private void InitView(){

		sv_classify_monitor = (MonitorScrollView)mView.findViewById(R.id.sv_classify_monitor);
		sv_classify_monitor.setOnScrollListener(this);
		
		backLL = (LinearLayout)mView.findViewById(R.id.classify_back_ll);
		// myonClickListener is a field initializer, so it already exists here: instance fields are
		// set during construction, before onCreate runs.
		backLL.setOnClickListener(myonClickListener);
		
		layout_music_yidian=(RelativeLayout)mView.findViewById(R.id.layout_music_yidian);
		tv_music_yidian = (TextView) mView.findViewById(R.id.tv_music_yidian);
		tv_music_yidian.setOnClickListener(myonClickListener);
		layout_music_yidian.setOnClickListener(myonClickListener);
		
		gridView = (NoScrollableGridView) mView.findViewById(R.id.classify_imageshow_gv);
		languagegridView=(NoScrollableGridView) mView.findViewById(R.id.language_imageshow_gv);
		
		classifyMusicAdapter = new ClassifyMusicAdapter(mContext,dataList);
		gridView.setAdapter(classifyMusicAdapter);
		gridView.setOnItemClickListener(classonItemClickListener);
		classifyMusicAdapter.updateListView(dataList);
		
		mLanguageClassifyAdapter=new LanguageClassifyAdapter(mContext, LanguagedataList);
		languagegridView.setAdapter(mLanguageClassifyAdapter);
		languagegridView.setOnItemClickListener(languageonItemClickListener);
		mLanguageClassifyAdapter.updateListView(LanguagedataList);
	}
	
	
	/**
	 * Appends twelve fixed entries, so R.array.SongClass must hold at least 12 strings or
	 * array[11] throws ArrayIndexOutOfBoundsException. The last entry gets id 100, which
	 * classonItemClickListener treats as a request to expand the grid, not as a category to open.
	 */
	private void InitClassDate(){
		
		String[] array = getResources().getStringArray(R.array.SongClass);
		
		dataList.add(new SongClassEntity(array[0], 22, R.drawable.img_xiqing_bg));
		dataList.add(new SongClassEntity(array[1], 12, R.drawable.img_geming_bg));
		dataList.add(new SongClassEntity(array[2], 18, R.drawable.img_erge_bg));
		dataList.add(new SongClassEntity(array[3], 13, R.drawable.img_xiqu_bg));
		dataList.add(new SongClassEntity(array[4], 19, R.drawable.img_minge_bg));
		dataList.add(new SongClassEntity(array[5], 8, R.drawable.img_duichang_bg));
		dataList.add(new SongClassEntity(array[6], 23, R.drawable.img_wuqu_bg));
		dataList.add(new SongClassEntity(array[7], 11, R.drawable.img_disco_bg));
		dataList.add(new SongClassEntity(array[8], 27, R.drawable.img_gaoqing_bg));
		
		dataList.add(new SongClassEntity(array[9], 29, R.drawable.img_gaoqing_bg));
		dataList.add(new SongClassEntity(array[10], 20, R.drawable.img_wusun_bg));
		dataList.add(new SongClassEntity(array[11], 100, R.drawable.img_yingshi_bg));
		
	}
	
	/**
	 * 初始化语言列表
	 */
	private void InitLanguageDate(){
		
		// LanguageClass needs at least 8 strings. Ids do not follow array order (the third entry
		// has id 6), and the last entry carries id 100, the one languageonItemClickListener
		// expands.
		String[] array = getResources().getStringArray(R.array.LanguageClass);
		
		LanguagedataList.add(new LanguageClassEntity(array[0], (long) 1));
		LanguagedataList.add(new LanguageClassEntity(array[1], (long) 2));
		LanguagedataList.add(new LanguageClassEntity(array[2], (long) 6));
		LanguagedataList.add(new LanguageClassEntity(array[3], (long) 3));
		LanguagedataList.add(new LanguageClassEntity(array[4], (long) 4));
		LanguagedataList.add(new LanguageClassEntity(array[5], (long) 5));
		LanguagedataList.add(new LanguageClassEntity(array[6], (long) 9));
		LanguagedataList.add(new LanguageClassEntity(array[7], (long) 100));
	}
	
	/**
	 * 全部分类
	 */
	private void InitAllSongClassDate(){
		
		// SongAllClass needs at least 29 strings. None of the 29 ids below is 100, so once this
		// list is shown, every click opens ClassifyMusicListActivity.
		String[] array = getResources().getStringArray(R.array.SongAllClass);
		
		// A new list replaces the field instead of the old one being cleared, so the adapter sees
		// it only through the updateListView call at the end. The click listener reads the field
		// and therefore indexes this new list.
		dataList = new ArrayList<SongClassEntity>();
		
		dataList.add(new SongClassEntity(array[0], 22, R.drawable.img_xiqing_bg));
		dataList.add(new SongClassEntity(array[1], 12, R.drawable.img_geming_bg));
		dataList.add(new SongClassEntity(array[2], 18, R.drawable.img_erge_bg));
		dataList.add(new SongClassEntity(array[3], 13, R.drawable.img_xiqu_bg));
		dataList.add(new SongClassEntity(array[4], 19, R.drawable.img_minge_bg));
		dataList.add(new SongClassEntity(array[5], 8, R.drawable.img_duichang_bg));
		dataList.add(new SongClassEntity(array[6], 23, R.drawable.img_wuqu_bg));
		dataList.add(new SongClassEntity(array[7], 11, R.drawable.img_disco_bg));
		dataList.add(new SongClassEntity(array[8], 27, R.drawable.img_gaoqing_bg));
		
		dataList.add(new SongClassEntity(array[9], 29, R.drawable.img_gaoqing_bg));
		dataList.add(new SongClassEntity(array[10], 20, R.drawable.img_wusun_bg));
		dataList.add(new SongClassEntity(array[11], 2, R.drawable.img_yingshi_bg));
		
		dataList.add(new SongClassEntity(array[12], 3, R.drawable.img_gaoqing_bg));
		dataList.add(new SongClassEntity(array[13], 4, R.drawable.img_gaoqing_bg));
		dataList.add(new SongClassEntity(array[14], 5, R.drawable.img_wusun_bg));
		dataList.add(new SongClassEntity(array[15], 6, R.drawable.img_yingshi_bg));
		dataList.add(new SongClassEntity(array[16], 7, R.drawable.img_gaoqing_bg));
		dataList.add(new SongClassEntity(array[17], 8, R.drawable.img_gaoqing_bg));
		dataList.add(new SongClassEntity(array[18], 9, R.drawable.img_wusun_bg));
		dataList.add(new SongClassEntity(array[19], 10, R.drawable.img_yingshi_bg));
		dataList.add(new SongClassEntity(array[20], 14, R.drawable.img_gaoqing_bg));
		dataList.add(new SongClassEntity(array[21], 15, R.drawable.img_gaoqing_bg));
		
		dataList.add(new SongClassEntity(array[22], 16, R.drawable.img_wusun_bg));
		dataList.add(new SongClassEntity(array[23], 17, R.drawable.img_yingshi_bg));
		dataList.add(new SongClassEntity(array[24], 20, R.drawable.img_gaoqing_bg));
		dataList.add(new SongClassEntity(array[25], 21, R.drawable.img_gaoqing_bg));
		dataList.add(new SongClassEntity(array[26], 25, R.drawable.img_wusun_bg));
		dataList.add(new SongClassEntity(array[27], 26, R.drawable.img_yingshi_bg));
		dataList.add(new SongClassEntity(array[28], 0, R.drawable.img_gaoqing_bg));
		
		classifyMusicAdapter.updateListView(dataList);
	}
	
	/**
	 * 全部语言
	 */
	private void InitAllLanguageClassDate(){
		
		// LanguageAllClass needs at least 16 strings. No entry here has id 100, so after this
		// expansion a click on the language grid always opens a list screen.
		String[] array = getResources().getStringArray(R.array.LanguageAllClass);
		
		LanguagedataList = new ArrayList<LanguageClassEntity>();
		
		LanguagedataList.add(new LanguageClassEntity(array[0], (long) 1));
		LanguagedataList.add(new LanguageClassEntity(array[1], (long) 2));
		LanguagedataList.add(new LanguageClassEntity(array[2], (long) 6));
		LanguagedataList.add(new LanguageClassEntity(array[3], (long) 3));
		LanguagedataList.add(new LanguageClassEntity(array[4], (long) 4));
		LanguagedataList.add(new LanguageClassEntity(array[5], (long) 5));
		LanguagedataList.add(new LanguageClassEntity(array[6], (long) 9));
		LanguagedataList.add(new LanguageClassEntity(array[7], (long) 7));
		LanguagedataList.add(new LanguageClassEntity(array[8], (long) 8));
		LanguagedataList.add(new LanguageClassEntity(array[9], (long) 10));
		LanguagedataList.add(new LanguageClassEntity(array[10], (long) 12));
		LanguagedataList.add(new LanguageClassEntity(array[11], (long) 13));
		LanguagedataList.add(new LanguageClassEntity(array[12], (long) 14));
		LanguagedataList.add(new LanguageClassEntity(array[13], (long) 15));
		LanguagedataList.add(new LanguageClassEntity(array[14], (long) 16));
		LanguagedataList.add(new LanguageClassEntity(array[15],(long)0));
		
		mLanguageClassifyAdapter.updateListView(LanguagedataList);
	}
	
	/**
	 * 分类列表点击监听事件
	 */
	private AdapterView.OnItemClickListener classonItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int positon,
				long id) {
			// positon indexes the dataList field directly, which lines up with the grid because
			// the adapter was last handed this same list.
			SongClassEntity mClass = dataList.get(positon);
			if(mClass.getId() == 100){
				//全部分类
				InitAllSongClassDate();
			}else{
				Intent mintent=new Intent(mContext, ClassifyMusicListActivity.class);
				// pagerType 8198 makes ClassifyMusicListActivity read dataEntity as a
				// SongClassEntity and query by its id. The receiver uses getSerializableExtra, so
				// the entity travels as a Serializable.
				mintent.putExtra("pagerType", 8198);
				mintent.putExtra("dataEntity", mClass);
				startActivity(mintent);
			}
		}
	};
	
	/**
	 * 语言列表点击监听事件
	 */
	private AdapterView.OnItemClickListener languageonItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			LanguageClassEntity mLanguage = LanguagedataList.get(position);
			if(mLanguage.getId() == 100){
				//全部语言
				InitAllLanguageClassDate();
			}else{
				Intent mintent=new Intent(mContext, ClassifyMusicListActivity.class);
				// 8196 selects the language branch in ClassifyMusicListActivity, which reads this
				// entity's id as languageId.
				mintent.putExtra("pagerType", 8196);
				mintent.putExtra("dataEntity", mLanguage);
				startActivity(mintent);
			}

		}
	};
	//onClick Listener 事件
		private View.OnClickListener myonClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The back view only finishes this activity. Each tap on tv_music_yidian or
				// layout_music_yidian constructs a new YidianMusicHodler with this context.
				switch (view.getId()) {
				case R.id.classify_back_ll:
					finish();
					break;
				case R.id.tv_music_yidian:
				case R.id.layout_music_yidian:
					new YidianMusicHodler(mContext);	
				default:
					break;
				}
			}
	};
	
	@Override
	public void onResume() {
	    super.onResume();
	    // Matched by onPageEnd and onPause in onPause with the same page name, so the analytics
	    // page span covers the time the activity is in the foreground.
	    MobclickAgent.onPageStart(mPageName);
	    MobclickAgent.onResume(mContext);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(mContext);
	}

	@Override
	public void onScroll(int scrollY) {
		// Stores the latest vertical offset reported by sv_classify_monitor.
		mScrollY = scrollY;
	}
	
}
