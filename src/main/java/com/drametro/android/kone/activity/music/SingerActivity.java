/*
 * Shows a singer browsing screen: a list of singer categories and a grid of at most eight hot
 * singers, both read from local DAOs in onCreate. InitData fills the two list fields first, and
 * initView then binds adapters to those lists and wires the click handlers. Category rows,
 * hot-singer cells and the search bar each start another activity, passing the tapped entity or a
 * search type as intent extras. Saved-state handling goes to SaveInfoHolder, and MobclickAgent
 * page tracking is paired across onResume and onPause.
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
import com.drametro.android.kone.adapter.music.MusicHotSingerAdapter;
import com.drametro.android.kone.adapter.music.SingerClassifyAdapter;
import com.drametro.android.kone.dao.music.ClassifyMusicDao;
import com.drametro.android.kone.dao.music.SingerMusicDao;
import com.drametro.android.kone.holder.SaveInfoHolder;
import com.drametro.android.kone.holder.ToControlHolder;
import com.drametro.android.kone.holder.YidianMusicHodler;
import com.drametro.android.kone.model.music.SingerClassEntity;
import com.drametro.android.kone.model.music.SingerEntity;
import com.drametro.android.kone.view.MonitorScrollView;
import com.drametro.android.kone.view.NoScrollableGridView;
import com.drametro.android.kone.view.NoScrollableListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 歌手页面
 */
public class SingerActivity extends Activity implements MonitorScrollView.OnScrollListener {

	private Context mContext;

	/**
	 * Like mContext, this is the activity itself, assigned in onCreate before any view lookup uses
	 * it.
	 */
	private Activity mView;

	/**
	 * The scroll listener registered on this view only stores the reported position in mScrollY.
	 */
	private MonitorScrollView sv_singer_monitor;
	
	
	/**
	 * 系统热门歌手列表
	 */
	private NoScrollableGridView gv_singer_imageshow;

	/**
	 * Holds whichever mSingersList reference existed when initView ran, so the list must not be
	 * replaced after that.
	 */
	private MusicHotSingerAdapter mMusicHotSingerAdapter;

	private LinearLayout layout_search_singer;
	
	private RelativeLayout layout_music_yidian;
	/**
	 * 歌手分类列表
	 */
	private NoScrollableListView gridView;

	private LinearLayout backLL;

	/**
	 * Used in both onPageStart and onPageEnd, so each page start and end pair is reported under
	 * the same name.
	 */
	private final String mPageName = "SingerActivity";
	private TextView tv_music_yidian;

	/**
	 * 数据库查询对象
	 */
	private SingerMusicDao mSingerMusicDao;
	
	/**
	 * Its category query decides the path in InitData: a non-empty result gets clauses derived,
	 * and an empty one is replaced by a built-in list.
	 */
	private ClassifyMusicDao mClassifyMusicDao;

	/**
	 * 系统热门歌手数据列表
	 */
	List<SingerEntity> mSingersList = new ArrayList<SingerEntity>();

	/**
	 * The same list object goes to SingerClassifyAdapter and to the category click handler, so a
	 * row's position indexes its entity here.
	 */
	private List<SingerClassEntity> mSingerClassList = new ArrayList<SingerClassEntity>();

	private SingerClassifyAdapter maSingerClassifyAdapter;

	/**
	 * Holds the latest scrollY delivered through onScroll.
	 */
	private int mScrollY = 0;;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.singer_activity_layout);

		mView = this;
		mContext = this;

		// Both DAOs must exist before InitData, which queries each of them.
		mSingerMusicDao = new SingerMusicDao(mContext);
		mClassifyMusicDao = new ClassifyMusicDao(mContext);
		// InitData runs before initView because it reassigns both list fields; with the order
		// reversed, the adapters would keep the initial empty lists while the click handlers read
		// the new ones.
		InitData();
		initView();

		new ToControlHolder(mContext,this);// 控制手机条
		
		//内存不足前系统回收事件
		SaveInfoHolder.getSaveInfo(savedInstanceState);
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with SaveInfoHolder.getSaveInfo in onCreate, which receives this bundle when the
		// system recreates the activity.
		SaveInfoHolder.putSaveInfo(outState);
	}


	private void initView() {

		sv_singer_monitor = (MonitorScrollView) mView.findViewById(R.id.sv_singer_monitor);
		sv_singer_monitor.setOnScrollListener(this);
		
		layout_music_yidian =(RelativeLayout) mView.findViewById(R.id.layout_music_yidian);
		
		tv_music_yidian=(TextView) mView.findViewById(R.id.tv_music_yidian);
		tv_music_yidian.setOnClickListener(myonClickListener);
		// The text view and its enclosing layout share one listener, so a tap on either reaches
		// the same yidian branch.
		layout_music_yidian.setOnClickListener(myonClickListener);
		
		backLL = (LinearLayout) mView.findViewById(R.id.singer_title_back_ll);
		backLL.setOnClickListener(myonClickListener);
		gridView = (NoScrollableListView) mView.findViewById(R.id.singer_imageshow_gv);
		gridView.setFocusable(false);
		
		gv_singer_imageshow = (NoScrollableGridView) mView.findViewById(R.id.gv_singer_imageshow);
		gv_singer_imageshow.setFocusable(false);

		layout_search_singer=(LinearLayout) mView.findViewById(R.id.layout_search_singer);
		
		// Opens the singer search screen with search_type 2.
		layout_search_singer.setOnClickListener(new searchonclick());

		 /** 歌手分类 **/
		maSingerClassifyAdapter = new SingerClassifyAdapter(mContext, mSingerClassList);
		gridView.setAdapter(maSingerClassifyAdapter);
		
		gridView.setOnItemClickListener(onItemClickListener);
		
		/** 系统热门歌手 **/
		mMusicHotSingerAdapter = new MusicHotSingerAdapter(mContext, mSingersList);
		gv_singer_imageshow.setAdapter(mMusicHotSingerAdapter);
		gv_singer_imageshow.setOnItemClickListener(new hotsingeritemOnclick());
	}

	private void InitData() {

		 // Replaces the field with the DAO's list, and its size picks the branch below.
		 mSingerClassList = mClassifyMusicDao.getAllSingerClass();
		
		// Each category from the DAO gets a SQL WHERE fragment built from its sex and area codes;
		// the branches are tested in order, and only the first match sets the clause.
		if (mSingerClassList.size() > 0) {// 系统直接返回
			for (int i = 0; i < mSingerClassList.size(); i++) {
				String sex = mSingerClassList.get(i).getSex();
				String area = mSingerClassList.get(i).getArea();
				
				// "ALL" is stored as a marker word, not as an SQL condition.
				if ("8".equals(sex) && "88".equals(area)) {// 全部歌手
					mSingerClassList.get(i).setWhere("ALL");
				} else if ("1230".equals(sex) && "1".equals(area)) {
					mSingerClassList.get(i).setWhere(" REGION='1' AND  SEX IN ('0','1','2','3') ");
				} else if ("1".equals(sex) && "3".equals(area)) {// 外国男星
					mSingerClassList.get(i).setWhere(
															" REGION IN ('4','7','8','9','10','11','12','13','14','15','16','17','18') AND SEX = ' 1 '");
				} else if ("2".equals(sex) && "3".equals(area)) {// 外国女星
					mSingerClassList.get(i).setWhere(
															" REGION IN ('4','7','8','9','10','11','12','13','14','15','16','17','18') AND SEX = ' 2 '");
				} else if ("3".equals(sex) && "3".equals(area)) {// 外国组合
					mSingerClassList.get(i).setWhere(
															" REGION IN ('4','7','8','9','10','11','12','13','14','15','16','17','18') AND SEX = ' 3 '");
				} else if ("3".equals(sex) && "-1".equals(area)) {// 组合
					mSingerClassList.get(i).setWhere(" SEX = ' 3 ' ");
				} else if ("9".equals(sex) && "4".equals(area)) {
					mSingerClassList.get(i).setWhere(" REGION IN ('4','7') ");
				} else if ("9".equals(sex) && "5".equals(area)) {
					mSingerClassList.get(i).setWhere(" REGION='5' ");
				} else if ("9".equals(sex) && "6".equals(area)) {
					mSingerClassList.get(i).setWhere(" REGION='6' ");
				} else if ("9".equals(sex) && "7".equals(area)) {
					mSingerClassList.get(i).setWhere(" REGION='7' ");
				} else if ("9".equals(sex) && "8".equals(area)) {
					mSingerClassList.get(i).setWhere(" REGION='8' ");
				} else if ("9".equals(sex) && "9".equals(area)) {
					mSingerClassList.get(i).setWhere(" REGION='9' ");
				} else if ("9".equals(sex) && "10".equals(area)) {
					mSingerClassList.get(i).setWhere(" REGION='10' ");
				} else if ("9".equals(sex) && "11".equals(area)) {
					mSingerClassList.get(i).setWhere(" REGION='11' ");
				} else if ("9".equals(sex) && "12".equals(area)) {
					mSingerClassList.get(i).setWhere(" REGION='12' ");
				} else if ("9".equals(sex) && "13".equals(area)) {
					mSingerClassList.get(i).setWhere(" REGION='13' ");
				} else if ("9".equals(sex) && "14".equals(area)) {
					mSingerClassList.get(i).setWhere(" REGION='14' ");
				} else if ("9".equals(sex) && "15".equals(area)) {
					mSingerClassList.get(i).setWhere(" REGION='15' ");
				} else if ("9".equals(sex) && "16".equals(area)) {
					mSingerClassList.get(i).setWhere(" REGION='16' ");
				} else if ("9".equals(sex) && "17".equals(area)) {
					mSingerClassList.get(i).setWhere(" REGION='17' ");
				} else if ("9".equals(sex) && "18".equals(area)) {
					mSingerClassList.get(i).setWhere(" REGION='18' ");
				} else if ("7".equals(sex) && "77".equals(area)) {
					mSingerClassList.get(i).setWhere(" REGION IN ('1','2','5','6') ");
				} else if ( "0".equals(area)) {
					mSingerClassList.get(i)
							.setWhere(
									" REGION NOT IN ('1','2','5','6','7','8','9','10','11','12','13','15','14','16','17','18') ");
				} else if ("1230".equals(sex) && "1256".equals(area)) {
					mSingerClassList.get(i).setWhere(" REGION IN ('1','2','5','6') AND SEX IN ('0','1','2','3') ");
				} else  if ("1230".equals(sex) && "3".equals(area)) {
					mSingerClassList.get(i).setWhere( " REGION='3' AND SEX IN ('0','1','2','3') ");
				} else if ("1230".equals(sex) && "7".equals(area)) {
					mSingerClassList.get(i).setWhere( " REGION='7' AND SEX IN ('0','1','2','3') ");
				} else if ("2".equals(sex) && "1256".equals(area)) {
					mSingerClassList.get(i).setWhere( " REGION IN ('1','2','5','6')  AND  SEX = ' 2 ' ");
				}  else {
					// Any pair not listed above builds its clause directly from the two codes; for
					// example, sex "1" and area "2" give " REGION='2' AND SEX = ' 1 '".
					mSingerClassList.get(i).setWhere( " REGION='"+area+"' AND SEX = ' "+sex+" '");
				}
			}
		} else {// 本地就自己模拟

			// With no categories from the DAO, ten fixed entries are added, each with its name,
			// sex, area and clause already set, so the derivation loop above is not needed for
			// them.
			mSingerClassList.add(new SingerClassEntity("全部歌星", "8", "88", "ALL"));

			mSingerClassList.add(new SingerClassEntity("大陆男星", "1", "1"," REGION='1' AND SEX = ' 1 '"));

			mSingerClassList.add(new SingerClassEntity("大陆女星", "2", "1"," REGION='1' AND SEX = ' 2 '"));

			mSingerClassList.add(new SingerClassEntity("大陆组合", "3", "1"," REGION='1' AND SEX = ' 3 '"));

			mSingerClassList.add(new SingerClassEntity("港台男星", "1", "2"," REGION='2' AND SEX = ' 1 '"));

			mSingerClassList.add(new SingerClassEntity("港台女星", "2", "2"," REGION='2' AND SEX = ' 2 '"));

			mSingerClassList.add(new SingerClassEntity("港台组合", "3", "2"," REGION='2' AND SEX = ' 3 '"));

			mSingerClassList.add(new SingerClassEntity("外国男星", "1", "3"," REGION IN ('4','7','8','9','10','11','12','13','14','15','16','17','18') AND SEX = ' 1 '"));

			mSingerClassList.add(new SingerClassEntity("外国女星", "2", "3"," REGION IN ('4','7','8','9','10','11','12','13','14','15','16','17','18') AND SEX = ' 2 '"));

			mSingerClassList.add(new SingerClassEntity("外国组合", "3", "3"," REGION IN ('4','7','8','9','10','11','12','13','14','15','16','17','18') AND SEX = ' 3 '"));
		}

		// 系统热门歌手列表 最多显示8个
		 mSingersList=mSingerMusicDao.GetHitSingerList();
		// Caps the grid at eight entries: for 12 hot singers, positions 0 to 7 are kept, and
		// subList returns a view of the DAO's list, not a copy.
		if (mSingersList.size() > 8) {
			mSingersList = mSingersList.subList(0, 8);
		}
	  }

	/**
	 * 返回及已点歌曲点击事件监听
	 */
	private View.OnClickListener myonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The back bar finishes the activity, and both yidian views open YidianMusicHodler;
			// other ids are ignored.
			switch (v.getId()) {
			case R.id.singer_title_back_ll:
				finish();
				break;
			case R.id.layout_music_yidian:
			case R.id.tv_music_yidian:
				// Only the constructor is called with the context, and the instance is not kept.
				new YidianMusicHodler(mContext);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Page start and session resume here match the page end and pause in onPause.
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
		// Only records the offset and triggers no layout or loading work.
		mScrollY = scrollY;
	}
	
		/**
		 * 歌手分类点击事件
		 */
		private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Because the adapter was built from this same list, position gives the tapped
				// category, which is passed whole, with its where clause, as "dataEntity".
				SingerClassEntity data=  mSingerClassList.get(position);
				Intent intent = new Intent(mContext, AreaTopSingerActivity.class);
				intent.putExtra("dataEntity", data );
				startActivity(intent);
			}
		};


		/**
		 * 搜索事件
		 */
		class searchonclick implements View.OnClickListener{

			@Override
			public void onClick(View v) {
				Intent in =new Intent(mContext, SearchSingerSongactivity.class);
				// The value 2 is the search type this screen passes to SearchSingerSongactivity.
				in.putExtra("search_type", 2);
				startActivity(in);
			}
		}
		
		class hotsingeritemOnclick implements AdapterView.OnItemClickListener{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes the capped list that MusicHotSingerAdapter shows, so it
				// always stays within the first eight singers.
				SingerEntity entity=mSingersList.get(position);
				Intent in=new Intent(mContext, SingerPersonalActivity.class);
				// Sends false for key_Intent_is_find_singer along with the tapped singer as
				// "dataEntity".
				in.putExtra("key_Intent_is_find_singer", false);
				in.putExtra("dataEntity", entity);
				mContext.startActivity(in);
			}
		}
		
}
