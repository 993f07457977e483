package com.drametro.android.kone.activity.movie;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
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
			if (mMovieType >= 41 && mMovieType <= 46) {
				list = dao.getMovieByKeyWord("CLICKNUM desc", LocalMovieEntity.COL_YEAR, mTitleName, 0, LIMIT);
			}
			break;
		}
		if (list != null) {
			LocalMovieEntityLists.addAll(list);
		}
	}

	private void InitView() {
		((TextView) findViewById(R.id.tv_viewing_title)).setText(mTitleName);
		View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.layout_viewing_title_back) {
					finish();
				} else {
					new YidianMovieHolder(mContext);
				}
			}
		};
		((LinearLayout) findViewById(R.id.layout_viewing_title_back)).setOnClickListener(click);
		((RelativeLayout) findViewById(R.id.layout_music_yidian)).setOnClickListener(click);
		((TextView) findViewById(R.id.tv_music_yidian)).setOnClickListener(click);

		GridViewWithHeaderAndFooter gridview = (GridViewWithHeaderAndFooter) findViewById(R.id.gv_viewing_gridview);
		gridview.setSelector(new ColorDrawable(0));
		_ViewingAdapter = new ViewingAdapter(mContext, LocalMovieEntityLists);
		gridview.setAdapter(_ViewingAdapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mContext, MovieDetailActivity.class);
				intent.putExtra("moviedetail", (Serializable) LocalMovieEntityLists.get(position));
				startActivity(intent);
			}
		});
	}
}
