/*
 * Adds pull-to-refresh and load-more to a ListView by resizing a header row and padding a footer
 * as the finger moves. The header's content height and the footer's bottom padding hold the pull
 * state, so they are read back from layout params and padding rather than from measured sizes.
 * onTouchEvent tracks the finger in mLastY, grows or shrinks the header or footer, and on release
 * decides whether to enter the refreshing or loading state. The listener is called once per entry
 * into a state, and the screen ends each state with stopRefresh or stopLoadMore.
 */
package com.drametro.android.kone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drametro.android.kone.R;

/**
 * A ListView with pull-down refresh and pull-up (or footer tap) load more. Its header row is
 * always there, so item positions start at 1. Pulling the header past its full height and letting
 * go calls onRefresh; pulling the footer up past PULL_LOAD_MORE_DELTA or tapping it calls
 * onLoadMore. stopRefresh/stopLoadMore end the states.
 */
public class XListView extends ListView {
	/**
	 * The finger's travel is divided by this, so the header or footer moves slower than the
	 * finger: a 90 px drag adds 50 px.
	 */
	private static final float OFFSET_RADIO = 1.8f;
	/**
	 * Footer pull, in pixels of bottom padding, that must be passed for a release to load more.
	 */
	private static final int PULL_LOAD_MORE_DELTA = 50;

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener mListener;
	private final LinearLayout mHeaderView;
	private final View mHeaderContent;
	private final TextView mHeaderHint;
	private final TextView mHeaderTime;
	private final ProgressBar mHeaderProgress;
	/**
	 * Full header height from resources; a release above it starts a refresh, and the header is
	 * held at it while refreshing.
	 */
	private final int mHeaderHeight;
	private final LinearLayout mFooterView;
	private final TextView mFooterHint;
	private final ProgressBar mFooterProgress;
	/**
	 * The footer is added once, just before the first adapter, so later setAdapter calls never add
	 * it twice.
	 */
	private boolean mFooterAdded;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	/**
	 * -1 marks that no gesture is in progress; the next event then records its own position as the
	 * start.
	 */
	private float mLastY = -1;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeaderView = (LinearLayout) inflater.inflate(R.layout.view_xlistview_header, null);
		mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.view_xlistview_header_height);
		// The header starts collapsed and is added as not selectable, which is why item positions
		// start at 1.
		setHeaderHeight(0);
		addHeaderView(mHeaderView, null, false);
		mFooterView = (LinearLayout) inflater.inflate(R.layout.view_xlistview_footer, null);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Load-more starts disabled, hiding the footer content until the screen enables it.
		setPullLoadEnable(false);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (!mFooterAdded) {
			mFooterAdded = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			mPullLoading = false;
			// Enabling also clears a loading state left over from before, so the next pull or tap
			// can start loading again.
			mFooterView.getChildAt(0).setVisibility(View.VISIBLE);
			mFooterHint.setText(R.string.view_xlistview_footer_hint_normal);
		} else {
			mFooterView.getChildAt(0).setVisibility(View.GONE);
		}
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderProgress.setVisibility(View.GONE);
			mHeaderHint.setText(R.string.view_xlistview_header_hint_normal);
			// The header collapses at once, without animation.
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterProgress.setVisibility(View.GONE);
			mFooterHint.setText(R.string.view_xlistview_footer_hint_normal);
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	private int getHeaderHeight() {
		// Reads the layout params height, so a value set a moment ago is seen before the next
		// layout pass.
		return mHeaderView.getChildAt(0).getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		View content = mHeaderView.getChildAt(0);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) content.getLayoutParams();
		// Heights are clamped at 0, so dragging back up past the start leaves the header closed
		// rather than negative.
		lp.height = Math.max(height, 0);
		content.setLayoutParams(lp);
	}

	private int getFooterPull() {
		return mFooterView.getPaddingBottom();
	}

	private void setFooterPull(int pull) {
		mFooterView.setPadding(0, 0, 0, Math.max(pull, 0));
	}

	private void startLoadMore() {
		// The guard keeps a tap and a release from calling onLoadMore twice while one load is
		// running or when loading is off.
		if (mEnablePullLoad && !mPullLoading) {
			mPullLoading = true;
			mFooterProgress.setVisibility(View.VISIBLE);
			mFooterHint.setText(R.string.view_xlistview_footer_hint_loading);
			if (mListener != null) {
				mListener.onLoadMore();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Covers a move that arrives without a preceding down, so its delta starts at 0.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive when the finger moves down the screen.
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header grows only while the list is at its top, and only when it is already open
			// or the finger moves down.
			if (getFirstVisiblePosition() == 0 && mEnablePullRefresh && !mPullRefreshing
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				// Example: header at 0 and a 36 px move down gives 0 + 36 / 1.8 = 20 px.
				setHeaderHeight((int) (getHeaderHeight() + deltaY / OFFSET_RADIO));
				mHeaderHint.setText(getHeaderHeight() > mHeaderHeight
						? R.string.view_xlistview_header_hint_ready : R.string.view_xlistview_header_hint_normal);
				// Keeps the list pinned to its top while the header grows; returning true stops
				// the list from scrolling too.
				setSelection(0);
				return true;
			} else if (getLastVisiblePosition() == getCount() - 1 && mEnablePullLoad && !mPullLoading
					&& (getFooterPull() > 0 || deltaY < 0)) {
				// Pulling up gives a negative delta, so subtracting it grows the padding: a 108 px
				// move up from 0 gives 60, above 50, so the hint turns to ready.
				setFooterPull((int) (getFooterPull() - deltaY / OFFSET_RADIO));
				mFooterHint.setText(getFooterPull() > PULL_LOAD_MORE_DELTA
						? R.string.view_xlistview_footer_hint_ready : R.string.view_xlistview_footer_hint_normal);
				return true;
			}
			break;
		// Any other action, including up and cancel, ends the gesture and settles the header and
		// footer.
		default:
			mLastY = -1;
			if (getHeaderHeight() > 0 && !mPullRefreshing) {
				if (getHeaderHeight() > mHeaderHeight) {
					mPullRefreshing = true;
					mHeaderProgress.setVisibility(View.VISIBLE);
					mHeaderHint.setText(R.string.view_xlistview_header_hint_loading);
					// The header stays open at its full height while refreshing, whatever the
					// height pulled.
					setHeaderHeight(mHeaderHeight);
					if (mListener != null) {
						mListener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
			}
			if (getFooterPull() > 0) {
				if (getFooterPull() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				// The footer always springs back, whether or not loading started.
				setFooterPull(0);
			}
			break;
		}
		// Moves not taken above fall through here, so normal scrolling and item clicks still work.
		return super.onTouchEvent(ev);
	}
}
