/*
 * setAdapter wraps the caller's adapter in FooterAdapter, which reports the inner items first and
 * then one cell per footer view. Footers and their selectable flags sit in two parallel lists that
 * add and remove keep in step. Each change notifies the wrapper so the grid refreshes. Footers
 * added before setAdapter are kept and appear once an adapter is set.
 */
package com.drametro.android.kone.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView that can show footer views after its items (each footer takes the next cell).
 */
public class GridViewWithHeaderAndFooter extends GridView {
	private final List<View> mFooters = new ArrayList<View>();
	/**
	 * Entry i here belongs to footer i in mFooters.
	 */
	private final List<Boolean> mSelectable = new ArrayList<Boolean>();
	private FooterAdapter mFooterAdapter;

	public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addFooterView(View v, Object data, boolean isSelectable) {
		mFooters.add(v);
		mSelectable.add(isSelectable);
		if (mFooterAdapter != null) {
			mFooterAdapter.notifyDataSetChanged();
		}
	}

	public boolean removeFooterView(View v) {
		int i = mFooters.indexOf(v);
		if (i < 0) {
			return false;
		}
		mFooters.remove(i);
		mSelectable.remove(i);
		if (mFooterAdapter != null) {
			mFooterAdapter.notifyDataSetChanged();
		}
		return true;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// A null adapter clears the wrapper, so later footer changes notify nothing until a new
		// adapter is set.
		mFooterAdapter = adapter == null ? null : new FooterAdapter(adapter);
		super.setAdapter(mFooterAdapter);
	}

	private class FooterAdapter extends BaseAdapter {
		private final ListAdapter mInner;

		FooterAdapter(ListAdapter inner) {
			mInner = inner;
			// Forwarding the inner adapter's notifications makes the grid refresh when the caller
			// updates its own adapter.
			inner.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			});
		}

		@Override
		public int getCount() {
			// Example: 7 items and 2 footers give 9 cells, and positions 7 and 8 are the footers.
			return mInner.getCount() + mFooters.size();
		}

		@Override
		public boolean isEmpty() {
			// Emptiness depends only on the inner adapter, so a grid that holds nothing but
			// footers still counts as empty.
			return mInner.isEmpty();
		}

		@Override
		public Object getItem(int position) {
			return position < mInner.getCount() ? mInner.getItem(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position < mInner.getCount() ? mInner.getItemId(position) : -1;
		}

		@Override
		public boolean areAllItemsEnabled() {
			// false makes the grid ask isEnabled for each position, which lets unselectable
			// footers refuse clicks.
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			int n = mInner.getCount();
			return position < n ? mInner.isEnabled(position) : mSelectable.get(position - n);
		}

		@Override
		public int getViewTypeCount() {
			return mInner.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			// IGNORE_ITEM_VIEW_TYPE keeps footer views out of view recycling, so they are never
			// handed to the inner adapter as convertView.
			return position < mInner.getCount() ? mInner.getItemViewType(position) : IGNORE_ITEM_VIEW_TYPE;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int n = mInner.getCount();
			// Footer views are returned as they are and convertView is ignored; e.g. with 7 items,
			// position 8 returns footer 1.
			return position < n ? mInner.getView(position, convertView, parent) : mFooters.get(position - n);
		}
	}
}
