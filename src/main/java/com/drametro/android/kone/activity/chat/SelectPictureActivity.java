/*
 * Lets the user toggle photos from the media store in a grid, up to mMaxNum, and returns the
 * chosen paths. Paths are loaded once in onCreate into mAllPaths, newest first. mSelected holds
 * the chosen paths in tap order and is the state the grid, the counter label and the result all
 * read. The back bar finishes without a result, so the caller sees RESULT_CANCELED.
 */
package com.drametro.android.kone.activity.chat;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drametro.android.kone.R;
import com.drametro.android.kone.holder.ImageLoaderHolder;
import com.drametro.android.kone.util.ToastUtil;

import java.util.ArrayList;

/**
 * 描述：从相册选多张图片，最多 intent_max_num 张（默认 9），
 * 路径列表以 intent_selected_picture 返回
 */
public class SelectPictureActivity extends Activity {
	private ArrayList<String> mAllPaths = new ArrayList<String>();
	/**
	 * ArrayList keeps insertion order, so the returned list follows the order in which the photos
	 * were tapped.
	 */
	private ArrayList<String> mSelected = new ArrayList<String>();
	private int mMaxNum;
	private TextView tv_select_picture_done;
	private PictureAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_picture);
		// A missing extra defaults to 9.
		mMaxNum = getIntent().getIntExtra("intent_max_num", 9);
		GridView gv_select_picture = (GridView) findViewById(R.id.gv_select_picture);
		tv_select_picture_done = (TextView) findViewById(R.id.tv_select_picture_done);
		LinearLayout layout_select_picture_back_ll = (LinearLayout) findViewById(R.id.layout_select_picture_back_ll);
		layout_select_picture_back_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_select_picture_done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				// An empty selection still returns RESULT_OK, with an empty list.
				data.putExtra("intent_selected_picture", mSelected);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		// Only the file path column is read. A grid position equals the index in mAllPaths, which
		// the item click relies on.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				mAllPaths.add(cursor.getString(0));
			}
			cursor.close();
		}
		mAdapter = new PictureAdapter();
		gv_select_picture.setAdapter(mAdapter);
		gv_select_picture.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = mAllPaths.get(position);
				// Deselecting is always allowed; a new pick is refused with a toast once the limit
				// is reached. With a limit of 9 and 9 chosen, tapping a chosen photo drops the
				// count to 8, while tapping another shows the toast and changes nothing.
				if (mSelected.contains(path)) {
					mSelected.remove(path);
				} else if (mSelected.size() >= mMaxNum) {
					ToastUtil.showToastAndCancel(SelectPictureActivity.this,
							getString(R.string.select_picture_max, mMaxNum));
				} else {
					mSelected.add(path);
				}
				showCount();
				// Redraws the grid so each cell's checkbox matches mSelected.
				mAdapter.notifyDataSetChanged();
			}
		});
		// Sets the initial label with a count of 0 before any tap.
		showCount();
	}

	private void showCount() {
		tv_select_picture_done.setText(getString(R.string.select_picture_done, mSelected.size(), mMaxNum));
	}

	private class PictureAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mAllPaths.size();
		}

		@Override
		public Object getItem(int position) {
			return mAllPaths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled cells still show the previous photo and checkbox, so both are set on every
			// call.
			if (convertView == null) {
				convertView = LayoutInflater.from(SelectPictureActivity.this).inflate(R.layout.photoalbum_gridview_item, null);
			}
			String path = mAllPaths.get(position);
			ImageLoaderHolder.create().displayFromSDCard(path, (ImageView) convertView.findViewById(R.id.photo_img_view));
			// contains scans the selection list, which stays small because of mMaxNum.
			convertView.findViewById(R.id.photo_select).setBackgroundResource(
					mSelected.contains(path) ? R.drawable.cb_on : R.drawable.cb_normal);
			return convertView;
		}
	}
}
