/*
 * Shows a one-button notice in the shared dialog layout. The title and text are fixed string
 * resources, the left button is hidden, and the right one is relabelled and only closes the
 * screen.
 */
package com.drametro.android.kone.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.drametro.android.kone.R;

/**
 * 机顶盒激活成功后的提示窗口（BindActivity 激活成功时打开），确定键关闭。
 */
public class DialogActivateActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialog);
		((TextView) findViewById(R.id.dialog_activity_title_tv)).setText(getString(R.string.bind_activate_title));
		((TextView) findViewById(R.id.dialog_activity_info_tv)).setText(getString(R.string.text_activate_ok));
		// The shared layout has two buttons, but this notice has a single action, so the left one
		// is removed from the layout.
		findViewById(R.id.dialog_activity_left_btn).setVisibility(View.GONE);
		Button ok = (Button) findViewById(R.id.dialog_activity_right_btn);
		ok.setText(getString(R.string.power_off_ok));
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
