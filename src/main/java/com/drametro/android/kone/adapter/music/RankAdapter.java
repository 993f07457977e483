/*
 * Lays out rank boards three to a row, each showing a title and a thumbnail. Thumbnail size comes
 * from the stored screen width, a third of it wide with a height scaled by 120/108. Ids "-2" and
 * "-1" use bundled drawables. Any other id loads its thumb path from the server host through
 * ImageLoaderHolder.
 */
package com.drametro.android.kone.adapter.music;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drametro.android.kone.R;
import com.drametro.android.kone.common.AboutPreferences;
import com.drametro.android.kone.holder.ImageLoaderHolder;
import com.drametro.android.kone.model.music.TopEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 定制排行榜的
 */
public class RankAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Replaced by the constructor and by updateListView, both by reference.
	 */
	private List<TopEntity> mTopEntitiys = new ArrayList<TopEntity>();
	/**
	 * 图片加载
	 */
	private ImageLoaderHolder mImageLoaderHolder;
	/**
	 * 单个Item的宽度（屏幕宽度的1/3）
	 */
	private int mScreenWidth;

	/**
	 * 用于刷新ListView 调用方法 notifyDataSetChanged, 和adapter直接的数据耦合性是最低的
	 * 
	 * @param topEntities
	 */
	public void updateListView(List<TopEntity> topEntities) {
		this.mTopEntitiys = topEntities;
		notifyDataSetChanged();
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param list
	 */
	public RankAdapter(Context context, List<TopEntity> list) {
		this.mContext = context;
		// The screen width is read once here, so the later division by three and the thumbnail
		// size do not follow changes to the preference.
		this.mTopEntitiys = list;
		this.mImageLoaderHolder = ImageLoaderHolder.create();
		// 屏幕宽度 由于一行显示三个 所以现在乘以1/3
		mScreenWidth = AboutPreferences.getIntPreference("phone_ScreenWidth") / 3;

	}

	@Override
	public int getCount() {
		return mTopEntitiys.size();
	}

	@Override
	public Object getItem(int position) {

		return mTopEntitiys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View view = convertView;
		TopEntity topEntity = mTopEntitiys.get(position);
		// Inflates without a parent only when nothing is recycled. The holder is stored as the tag
		// for reuse.
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.activity_ranklist_item_layout, null);

			holder.thumbIv = (ImageView) view
					.findViewById(R.id.ranklist_item_thumb_iv);
			holder.titleTV = (TextView) view
					.findViewById(R.id.ranklist_item_title);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		holder.titleTV.setText(topEntity.getTitle());

		// 定制背景图
		ViewGroup.LayoutParams layoutParams = holder.thumbIv.getLayoutParams();
		// 单个Item的宽度为屏幕的1/3，高宽比为120:108
		layoutParams.width = mScreenWidth;
		// The multiplication runs before the integer division. A 1080 screen gives a width of 360
		// and a height of 43200/108 = 400. A width of 361 gives 43320/108 = 401, truncated.
		layoutParams.height = mScreenWidth * 120 / 108;

		// Set back on every bind, so a recycled thumbnail is resized and the new size is laid out.
		holder.thumbIv.setLayoutParams(layoutParams);
		// Comparing with the literal first sends a null id to the remote-image branch instead of
		// throwing.
		if("-2".equals(topEntity.getId())){
			holder.thumbIv.setImageResource(R.drawable.rank_ktvhot);
		}else if("-1".equals(topEntity.getId())){
			holder.thumbIv.setImageResource(R.drawable.rank_ktvnew);
		}else{
			// The thumb path is appended to the server host as it is, with no separator added.
			String url = "http://api.karaoke.example" + topEntity.getThumb();
			mImageLoaderHolder.displayImageForTopbang(url, holder.thumbIv);
		}
		
		return view;
	}

	// 图片内容
	static final class ViewHolder {
		ImageView thumbIv;
		TextView titleTV;
	}
}
