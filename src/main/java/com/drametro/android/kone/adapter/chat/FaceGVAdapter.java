/*
 * Shows one page of emoji images loaded from assets. It also records each cell's asset path in a
 * hidden text, so a click handler can read which emoji was chosen.
 */
package com.drametro.android.kone.adapter.chat;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drametro.android.kone.R;
import com.drametro.android.kone.adapter.ListBaseAdapter;

import java.io.InputStream;
import java.util.List;

/**
 * 一页表情的网格。格子是 LinearLayout：第 0 个子控件显示表情，第 1 个（隐藏的 TextView）
 * 存表情在 assets 里的路径 face/gif/xxx，点击时 ChatActivity 从这里读回。
 */
public class FaceGVAdapter extends ListBaseAdapter<String> {
	private static final String FACE_DIR = "face/gif/";

	public FaceGVAdapter(List<String> list, Context mContext) {
		super(mContext, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The ViewHolder in the tag saves the two findViewById lookups when a cell is recycled.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.face_gridview_item, null);
			holder.iv = (ImageView) convertView.findViewById(R.id.face_img);
			holder.tv = (TextView) convertView.findViewById(R.id.face_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// List entries are file names under face/gif/; for example, "smile.gif" becomes
		// "face/gif/smile.gif".
		String path = FACE_DIR + mList.get(position);
		try {
			// The asset is decoded again on each bind. A missing or unreadable file is only
			// printed, and the path is still written below.
			InputStream in = mContext.getAssets().open(path);
			holder.iv.setImageBitmap(BitmapFactory.decodeStream(in));
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The full asset path, not the bare name, is what the click handler reads back.
		holder.tv.setText(path);
		return convertView;
	}

	static class ViewHolder {
		ImageView iv;
		TextView tv;
	}
}
