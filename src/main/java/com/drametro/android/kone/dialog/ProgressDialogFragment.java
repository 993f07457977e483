/*
 * Shows a ProgressDialog whose message comes from a string resource id given to newInstance.
 */
package com.drametro.android.kone.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class ProgressDialogFragment extends DialogFragment {

	public static ProgressDialogFragment newInstance(int msgId) {
		ProgressDialogFragment frag = new ProgressDialogFragment();
		Bundle args = new Bundle();
		args.putInt("msgId", msgId);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// getInt returns 0 when msgId is absent, and getString(0) then throws
		// Resources.NotFoundException, so msgId must be a real string resource.
		int message = getArguments().getInt("msgId");

		ProgressDialog mDialog = new ProgressDialog(getActivity());
		mDialog.setMessage(getActivity().getResources().getString(message));
		return mDialog;
	}
}
