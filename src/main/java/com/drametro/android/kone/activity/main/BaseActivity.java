/*
 * Base activity that calls app.addActivity in onCreate and app.removeActivity in onDestroy,
 * bracketing each subclass instance's life, and builds progress dialogs with a caller-given title.
 */
package com.drametro.android.kone.activity.main;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.drametro.android.kone.common.KoneApplication;
import com.drametro.android.kone.view.BaseProgressDialog;

public class BaseActivity extends FragmentActivity {

	/**
	 * Set in onCreate; it is null until then.
	 */
	public KoneApplication app;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (KoneApplication) getApplication();
		app.addActivity(this);
	}

	public Dialog getNewProgressDialog(String title) {
		// Each call returns a new BaseProgressDialog with this activity as its context.
		return new BaseProgressDialog(this, title);
	}

	protected void onDestroy() {
		super.onDestroy();
		app.removeActivity(this);
	}
}
