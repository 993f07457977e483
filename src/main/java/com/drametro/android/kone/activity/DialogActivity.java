package com.drametro.android.kone.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.drametro.android.kone.R;
import com.drametro.android.kone.common.KoneApplication;

/**
 * The dialog screen that ApplicationHolder opens for box events. The extras key_Intent_dialog_title,
 * _info, _left_btn and _right_btn give its texts (no left text, no left button); _type tells which
 * dialog it is. Either button closes it; the left button of the wrong-code dialog (500003) stops
 * that dialog from showing again while the app runs.
 */
public class DialogActivity extends Activity implements View.OnClickListener {
	private int mType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialog);
		mType = getIntent().getIntExtra("key_Intent_dialog_type", 0);
		((TextView) findViewById(R.id.dialog_activity_title_tv))
				.setText(getIntent().getStringExtra("key_Intent_dialog_title"));
		((TextView) findViewById(R.id.dialog_activity_info_tv))
				.setText(getIntent().getStringExtra("key_Intent_dialog_info"));
		Button left = (Button) findViewById(R.id.dialog_activity_left_btn);
		Button right = (Button) findViewById(R.id.dialog_activity_right_btn);
		String leftText = getIntent().getStringExtra("key_Intent_dialog_left_btn");
		if (TextUtils.isEmpty(leftText)) {
			left.setVisibility(View.GONE);
		} else {
			left.setText(leftText);
		}
		right.setText(getIntent().getStringExtra("key_Intent_dialog_right_btn"));
		left.setOnClickListener(this);
		right.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.dialog_activity_left_btn && mType == 500003) {
			KoneApplication.isNextShow = true;
		}
		finish();
	}
}
