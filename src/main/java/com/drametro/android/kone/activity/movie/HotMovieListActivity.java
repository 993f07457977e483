package com.drametro.android.kone.activity.movie;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import com.drametro.android.kone.model.music.NewSongEntity;
import com.drametro.android.kone.model.viewing.LocalMovieEntity;
import com.drametro.android.kone.view.GridViewWithHeaderAndFooter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 最热影片的activity
 */
public class HotMovieListActivity extends Activity {

	private ViewingAdapter _ViewingAdapter;
	private TextView _tv_viewing_title;
	private GridViewWithHeaderAndFooter _viewing_gridview;
	/**
	 * Backing list handed to the adapter in InitView and also indexed by item clicks; it is
	 * changed only on the main thread, in mHandler.
	 */
	private List<LocalMovieEntity> LocalMovieEntityLists = new ArrayList<LocalMovieEntity>();
	private LocalMovieDao _LocalMovieDao;
	private Context mContext;
	private Activity mView;
	private NewSongEntity mNewSongEntity; // 当前需要显示的热门影片列表
	/**
	 * Filled by UpdateRunnable on its worker thread and read by mHandler once the message arrives;
	 * it stays an empty list when the content is empty.
	 */
	private List<LocalMovieEntity> tempList = new ArrayList<LocalMovieEntity>();
	private LinearLayout _layout_viewing_title_back;
	private TextView tv_music_yidian;
	private RelativeLayout layout_music_yidian;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hot_movie_list);
		mContext = HotMovieListActivity.this;
		mView = HotMovieListActivity.this;
		// InitData must come first: it reads the "hotmovie" extra that InitView uses for the
		// title. The worker's message can only be handled after onCreate returns, so the adapter
		// exists by then.
		InitData();
		InitView();
		ToControlHolder toControlHolder = new ToControlHolder(mContext, this);
		// Restores what onSaveInstanceState stored through SaveInfoHolder.putSaveInfo.
		SaveInfoHolder.getSaveInfo(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		SaveInfoHolder.putSaveInfo(outState);
	}

	/**
	 * 初始化数据
	 */
	private void InitData() {
		_LocalMovieDao = new LocalMovieDao(mContext);
		// The starting Intent must carry a NewSongEntity under "hotmovie". InitView and
		// UpdateRunnable both read it with no null check.
		mNewSongEntity = (NewSongEntity) getIntent().getSerializableExtra("hotmovie");
		new Thread(new UpdateRunnable()).start();

	}

	/**
	 * 初始化界面
	 */
	private void InitView() {
		_layout_viewing_title_back = (LinearLayout) mView.findViewById(R.id.layout_viewing_title_back);
		_layout_viewing_title_back.setOnClickListener(new myOnclick());
		//已点初始化
		layout_music_yidian = (RelativeLayout) mView.findViewById(R.id.layout_music_yidian);
		tv_music_yidian = (TextView) mView.findViewById(R.id.tv_music_yidian);
		tv_music_yidian.setOnClickListener(new myOnclick());
		layout_music_yidian.setOnClickListener(new myOnclick());

		_tv_viewing_title = (TextView) mView.findViewById(R.id.tv_viewing_title);
		_viewing_gridview = (GridViewWithHeaderAndFooter) mView.findViewById(R.id.gv_viewing_gridview);
		_viewing_gridview.setSelector(new ColorDrawable(0)); // 去掉GridView的选中背景
		_viewing_gridview.setOnItemClickListener(new myOnitemclick());
		_ViewingAdapter = new ViewingAdapter(mContext, LocalMovieEntityLists);
		_viewing_gridview.setAdapter(_ViewingAdapter);

		_tv_viewing_title.setText(mNewSongEntity.getTitle());
	}

	class myOnclick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Both views of the already-ordered entry lead to the same action.
			switch (v.getId()) {
			case R.id.layout_viewing_title_back:
				HotMovieListActivity.this.finish();
				break;
			case R.id.tv_music_yidian:
			case R.id.layout_music_yidian:
				new YidianMovieHolder(mContext);
				break;
			}

		}

	}

	/**
	 * GridView注册点击事件
	 */
	private class myOnitemclick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(mContext, MovieDetailActivity.class);
			// The position indexes the same list the adapter shows, so it matches the clicked
			// cell.
			intent.putExtra("moviedetail", (Serializable) LocalMovieEntityLists.get(position));
			startActivity(intent);
		}

	}

	class UpdateRunnable implements Runnable {

		@Override
		public void run() {
			Message msg = new Message();
			String content = mNewSongEntity.getContent();
			if (!TextUtils.isEmpty(content)) {
				// Each piece is one movie ID. String.split drops trailing empty strings, so a
				// closing "<br />" adds no empty ID.
				String[] split = content.split("<br />");
				// Turns the ID list into a quoted list for the query. For example, "A<br />B<br
				// />" becomes "'A','B','", and cutting at the last comma leaves "'A','B'". Content
				// that does not end with "<br />" gets one appended first.
				String replaceAll = "'" + (content.endsWith("<br />") ? content : content + "<br />").replaceAll("<br />", "','");
				// The appended separator always adds a comma, so lastIndexOf finds one and the
				// substring cannot fail.
				int lastIndexOf = replaceAll.lastIndexOf(",");
				replaceAll = replaceAll.substring(0, lastIndexOf);
				// The query returns rows in no set order, so they are put into content order
				// below.
				List<LocalMovieEntity> allMusic = _LocalMovieDao.getMovieByIdsNoOrder(replaceAll);
				List<LocalMovieEntity> newList = new ArrayList<LocalMovieEntity>();
				if (allMusic != null) {
					// 按内容中的ID顺序排列查询结果
					for (int i = 0; i < split.length; i++) {
						String code = split[i];
						for (LocalMovieEntity localMusicEntity : allMusic) {
							if (code.equals(localMusicEntity.getFILMID())) {
								newList.add(localMusicEntity);
							}
						}
					}
				}
				tempList = newList;
			}
			// The message is sent even when the content is empty, so the handler then appends
			// nothing.
			msg.what = 2;
			mHandler.sendMessage(msg);

		}

	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 更新本地列表数据
			case 2:
				// Appends rather than replaces, which is fine because the worker runs once per
				// onCreate.
				LocalMovieEntityLists.addAll(tempList);
				_ViewingAdapter.updateListView(LocalMovieEntityLists);
				break;
			}
		};
	};
}
