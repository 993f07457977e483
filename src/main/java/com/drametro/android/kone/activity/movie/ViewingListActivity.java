/*
 * Shows up to 30 movies from the local movie database for one list or year, picked by the
 * movie_type extra. InitData runs first and fills LocalMovieEntityLists through LocalMovieDao.
 * InitView then wraps that list in a ViewingAdapter and hands it to InitListView, which wires the
 * title bar and the grid. InitListView is static, so ViewingSpecialActivity gets the same title
 * bar and click handling with its own adapter and target.
 */
package com.drametro.android.kone.activity.movie;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drametro.android.kone.R;
import com.drametro.android.kone.adapter.viewing.ViewingAdapter;
import com.drametro.android.kone.dao.localmovie.LocalMovieDao;
import com.drametro.android.kone.holder.SaveInfoHolder;
import com.drametro.android.kone.holder.ToControlHolder;
import com.drametro.android.kone.holder.YidianMovieHolder;
import com.drametro.android.kone.model.viewing.LocalMovieEntity;
import com.drametro.android.kone.view.GridViewWithHeaderAndFooter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 影视榜单与年代列表：extras titlename（标题）与 movie_type（11 影片速递，12 豆瓣TOP，13 本地推荐，
 * 41~46 为 2015~2010 年，47 其他年份）
 */
public class ViewingListActivity extends Activity {

	/**
	 * Every query reads one page: offset 0 and at most LIMIT rows.
	 */
	private static final int LIMIT = 30;

	private Context mContext;
	private String mTitleName;
	private int mMovieType;
	private List<LocalMovieEntity> LocalMovieEntityLists = new ArrayList<LocalMovieEntity>();
	private ViewingAdapter _ViewingAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hot_movie_list);
		mContext = this;
		InitData();
		InitView();
		new ToControlHolder(mContext, this);
		SaveInfoHolder.getSaveInfo(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		SaveInfoHolder.putSaveInfo(outState);
	}

	private void InitData() {
		mTitleName = getIntent().getStringExtra("titlename");
		mMovieType = getIntent().getIntExtra("movie_type", 0);
		LocalMovieDao dao = new LocalMovieDao(mContext);
		List<LocalMovieEntity> list = null;
		// The cases differ only in sort column and filter: descending FILMID, AVERAGE or CLICKNUM,
		// or CLICKNUM among other years.
		switch (mMovieType) {
		case 11:
			list = dao.getMovie("FILMID desc", 0, LIMIT);
			break;
		case 12:
			list = dao.getMovie("AVERAGE desc", 0, LIMIT);
			break;
		case 13:
			list = dao.getMovie("CLICKNUM desc", 0, LIMIT);
			break;
		case 47:
			list = dao.getMovieByOtherYear("CLICKNUM desc", 0, LIMIT);
			break;
		default:
			// Years use the title text as the filter value, so titlename must be the year itself,
			// for example "2012", for COL_YEAR to match. Any other type leaves list null and the
			// grid empty.
			if (mMovieType >= 41 && mMovieType <= 46) {
				list = dao.getMovieByKeyWord("CLICKNUM desc", LocalMovieEntity.COL_YEAR, mTitleName, 0, LIMIT);
			}
			break;
		}
		// Fills the field list in place, so the adapter built afterwards in InitView holds these
		// rows.
		if (list != null) {
			LocalMovieEntityLists.addAll(list);
		}
	}

	private void InitView() {
		_ViewingAdapter = new ViewingAdapter(mContext, LocalMovieEntityLists);
		InitListView(this, mTitleName, _ViewingAdapter, MovieDetailActivity.class, "moviedetail");
	}

	/**
	 * 影视列表页共用：标题栏（返回、已点影视）和网格，点开一项时以 key 把它交给 target 页面
	 */
	static GridViewWithHeaderAndFooter InitListView(final Activity activity, CharSequence title, final ListAdapter adapter,
			final Class<?> target, final String key) {
		((TextView) activity.findViewById(R.id.tv_viewing_title)).setText(title);
		// One listener serves all three title-bar views. The back bar finishes the activity, and
		// the two yidian views open YidianMovieHolder on this activity.
		View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.layout_viewing_title_back) {
					activity.finish();
				} else {
					new YidianMovieHolder(activity);
				}
			}
		};
		((LinearLayout) activity.findViewById(R.id.layout_viewing_title_back)).setOnClickListener(click);
		((RelativeLayout) activity.findViewById(R.id.layout_music_yidian)).setOnClickListener(click);
		((TextView) activity.findViewById(R.id.tv_music_yidian)).setOnClickListener(click);

		GridViewWithHeaderAndFooter gridview = (GridViewWithHeaderAndFooter) activity.findViewById(R.id.gv_viewing_gridview);
		// A transparent selector removes the default pressed highlight on grid cells.
		gridview.setSelector(new ColorDrawable(0));
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(activity, target);
				// The item is read from the adapter at click time, so a list swapped in later is
				// used. It must be Serializable or the cast throws, and the target reads it under
				// key.
				intent.putExtra(key, (Serializable) adapter.getItem(position));
				activity.startActivity(intent);
			}
		});
		// Returned so callers can adjust the grid, as ViewingSpecialActivity does to set one
		// column.
		return gridview;
	}
}
