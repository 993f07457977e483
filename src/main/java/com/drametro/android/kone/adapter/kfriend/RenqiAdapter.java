/*
 * Fills a grid from the public _gridview_data list, one RecordEntity per cell, showing nickname,
 * title, score and avatar. Callers change the list directly; getCount and getView read it on each
 * call.
 */
package com.drametro.android.kone.adapter.kfriend;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drametro.android.kone.R;
import com.drametro.android.kone.holder.ImageLoaderHolder;
import com.drametro.android.kone.model.kfriend.RecordEntity;

import java.util.ArrayList;
import java.util.List;

public class RenqiAdapter extends BaseAdapter {

	/**
	 * Public and read live by getCount and getView, so callers should call notifyDataSetChanged
	 * after changing it.
	 */
	public List<RecordEntity> _gridview_data = new ArrayList<RecordEntity>();

	private ImageLoaderHolder _imgLoader;

	private LayoutInflater _inflater;

	public RenqiAdapter() {
		super();
		_imgLoader = ImageLoaderHolder.create();
	}

	@Override
	public int getCount() {
		return _gridview_data.size();
	}

	@Override
	public Object getItem(int position) {
		return _gridview_data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder v_holder = null;
		if (convertView == null) {

			// The inflater is taken from the parent's context only when a new view is inflated.
			_inflater = LayoutInflater.from(parent.getContext());
			convertView = _inflater.inflate(R.layout.adapter_renqi_item, null);
			v_holder = new ViewHolder();
			v_holder._nick_name = (TextView) convertView
					.findViewById(R.id.renqi_music_nick_name);
			v_holder._music_name = (TextView) convertView
					.findViewById(R.id.renqi_music_item_name);
			v_holder._score = (TextView) convertView
					.findViewById(R.id.renqi_music_item_score);
			v_holder._music_imgview = (ImageView) convertView
					.findViewById(R.id.renqi_adapter_item_imger);
			v_holder._fenshu_tubiao = (ImageView) convertView.findViewById(R.id.fenshu_tubiao);

			convertView.setTag(v_holder);
		} else {
			v_holder = (ViewHolder) convertView.getTag();
		}
		// Recycled views get every field set again, so nothing from a previous cell is left
		// showing.
		RecordEntity model = _gridview_data.get(position);
		v_holder._nick_name.setText(model.getNickname());
		v_holder._music_name.setText(model.getTitle());
		
		
		// Same rule as the list rows: score "45" shows the number and icon, "30" or lower clears
		// the text and hides the icon, and a non-numeric score makes parseInt throw.
		if (Integer.parseInt(model.getScore()) > 30) {
			v_holder._score.setText(model.getScore());
			v_holder._fenshu_tubiao.setVisibility(View.VISIBLE);
		} else {
			v_holder._score.setText("");
			v_holder._fenshu_tubiao.setVisibility(View.GONE);
		}

		_imgLoader.displayImageForKFriend(("http://media.example" + model.getAvatar()),
				v_holder._music_imgview);
		return convertView;
	}

	/**
	 * Static, so it holds no reference to the adapter; getView stores it as the view's tag to skip
	 * repeated findViewById calls.
	 */
	static class ViewHolder {
		private TextView _nick_name;// 昵称
		private TextView _music_name;// 歌曲名
		private TextView _score;// 分数
		private ImageView _music_imgview;// 图片
		private ImageView _fenshu_tubiao;//分数图标
	}

}
