/*
 * Supplies list rows for a collection of song classification entries, each showing the entry's
 * name and an image loaded from an address built from the entry's id. Inflated rows are reused
 * through a ViewHolder stored in the view's tag. updateListView swaps the backing list and redraws
 * the rows.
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
import com.drametro.android.kone.holder.ImageLoaderHolder;
import com.drametro.android.kone.model.music.SongClassEntity;

import java.util.List;

public class ClassifyMusicAdapter extends BaseAdapter {
	private Context mContext;
	private List<SongClassEntity> songList;
	private ImageLoaderHolder _imgLoader;
	
	/**
	 * The list is kept by reference, so the caller's later edits appear only after
	 * notifyDataSetChanged; a null list makes getCount throw.
	 */
	public ClassifyMusicAdapter(Context context,List<SongClassEntity> songList){
		this.mContext=context;
		this.songList=songList;
		_imgLoader = ImageLoaderHolder.create();
	}
	
	public void updateListView(List<SongClassEntity> songList){
		this.songList=songList;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.songList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.songList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order and change when the list is
		// replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SongClassEntity _entity=this.songList.get(position);
		ViewHolder holder=null;
		
		// A row is inflated only when no recycled view is passed in; otherwise the holder saved in
		// its tag skips the findViewById lookups.
		if (convertView==null) {
			holder = new ViewHolder();
			convertView=LayoutInflater.from(mContext).inflate(R.layout.classify_music_item_layout, null);
			holder.tv_music_classify_item = (TextView) convertView.findViewById(R.id.tv_music_classify_item);
			holder.img_music_classify_item=(ImageView)convertView.findViewById(R.id.img_music_classify_item);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.tv_music_classify_item.setText(_entity.getName());
		// The cast to int drops any fraction, so if getId returns a floating value such as 3.0 the
		// name becomes songType_3.png rather than songType_3.0.png.
		String url = "http://media.example/songType_"+(int)_entity.getId()+".png";
		_imgLoader.displayImageForClassify(url, holder.img_music_classify_item);
		return convertView;
	}

	final class ViewHolder {
		TextView tv_music_classify_item;
		ImageView img_music_classify_item;
	}
}
