/*
 * Each text change runs through afterTextChanged: the listener first resets its mark, then either
 * clears the suggestions and restores its list for blank text, or supplies a DataSet for the
 * trimmed text. SuggestionAdapter copies that DataSet into its own array and refreshes, and its
 * filter passes every item through unchanged, so the dropdown shows exactly what the listener
 * returned. A tap hands the entity at that position back to the listener through ChangeActivity.
 */
package com.drametro.android.kone.view.viewing;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.drametro.android.kone.model.viewing.LocalMovieEntity;

/**
 * The movie search box: each change of the text asks the listener for suggestions (by film name)
 * and drops them down; choosing one opens it; emptying the box restores the default list.
 */
public class MyAutoCompleteTextView extends AutoCompleteTextView {
	private MyAutoCompleteTextViewHelperListener mListener;
	private final SuggestionAdapter mAdapter = new SuggestionAdapter();

	public MyAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Suggestions may drop down from the first typed character.
		setThreshold(1);
		setAdapter(mAdapter);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Without a listener, typing leaves the current suggestions in place.
				if (mListener == null) {
					return;
				}
				mListener.resetMarkNum();
				// Whitespace-only text counts as empty: "  " trims to "".
				if (TextUtils.isEmpty(s.toString().trim())) {
					mAdapter.setData(null);
					mListener.resetClear();
				} else {
					// A null DataSet is taken as no suggestions by setData.
					mAdapter.setData(mListener.refreshPostData(s.toString().trim()));
				}
			}
		});
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mListener != null) {
					mListener.ChangeActivity((LocalMovieEntity) mAdapter.getItem(position));
				}
			}
		});
	}

	public void setAutoCompleteTextViewHelpListener(MyAutoCompleteTextViewHelperListener listener) {
		mListener = listener;
	}

	@Override
	protected CharSequence convertSelectionToString(Object selectedItem) {
		// Choosing a suggestion leaves the typed text in place instead of writing the entity's
		// text into the box.
		return getText();
	}

	private static class SuggestionAdapter extends BaseAdapter implements Filterable {
		private LocalMovieEntity[] mItems = new LocalMovieEntity[0];

		/**
		 * Copies the entries into a fresh array, so later clear or addData calls on the DataSet
		 * change nothing shown until setData runs again.
		 */
		void setData(DataSet data) {
			int n = data == null ? 0 : data.size();
			mItems = new LocalMovieEntity[n];
			for (int i = 0; i < n; i++) {
				mItems[i] = data.get(i);
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mItems.length;
		}

		@Override
		public Object getItem(int position) {
			return mItems[position];
		}

		@Override
		public long getItemId(int position) {
			// Ids are just positions, so they change whenever the list is replaced.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view is reused as is, so it must come from the same single-line layout.
			TextView tv = (TextView) (convertView != null ? convertView : LayoutInflater.from(parent.getContext())
					.inflate(android.R.layout.simple_dropdown_item_1line, parent, false));
			tv.setText(mItems[position].getFILM());
			return tv;
		}

		/** The suggestions are already matched by the screen, so the filter keeps them all. */
		@Override
		public Filter getFilter() {
			return new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					FilterResults r = new FilterResults();
					r.count = mItems.length;
					r.values = mItems;
					return r;
				}

				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					// The results are not read; the adapter's own array is already the answer, so
					// this only refreshes the dropdown.
					notifyDataSetChanged();
				}
			};
		}
	}
}
