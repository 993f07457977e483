/*
 * Shows a progress dialog and later removes it. Both steps go through the given FragmentManager
 * under one tag, so startProgress must come before finishProgress.
 */
package com.drametro.android.kone.controller;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.drametro.android.kone.R;
import com.drametro.android.kone.dialog.ProgressDialogFragment;

/**
 * Shows a progress dialog while a payment is being made and takes it away when it ends.
 */
public class ProgressDialogController {
	/**
	 * Shared by show and findFragmentByTag, which is how finishProgress finds the dialog it must
	 * close.
	 */
	private static final String TAG = "progress";
	private final FragmentManager mFragmentManager;

	public ProgressDialogController(FragmentManager fragmentManager) {
		mFragmentManager = fragmentManager;
	}

	public void startProgress() {
		ProgressDialogFragment.newInstance(R.string.processing_loading_remind).show(mFragmentManager, TAG);
	}

	public void finishProgress() {
		Fragment f = mFragmentManager.findFragmentByTag(TAG);
		// The instanceof check also covers a null result, so calling finish when no dialog is
		// showing does nothing; dismissAllowingStateLoss still works after the host has saved its
		// state.
		if (f instanceof DialogFragment) {
			((DialogFragment) f).dismissAllowingStateLoss();
		}
	}
}
