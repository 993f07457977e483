package com.drametro.android.kone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A vertical layout whose pull-down header is supplied by a PullDownElastic.
 */
public class PullDownRefreshView extends LinearLayout {

	/** The header shown while pulling down: its layout, height, arrow, gif, tips and time. */
	public interface PullDownElastic {
		View getElasticLayout();

		int getElasticHeight();

		void changeElasticState(int state, boolean isBack);

		void showArrow(int state);

		void showGifImage(int state);

		void setTips(String tips);

		void showLastUpdate(int state);

		void setLastUpdateText(String lastUpdateText);
	}

	public PullDownRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}
}
