/*
 * Builds a one-button alert dialog from a title resource id and a message text passed in through
 * newInstance.
 */
package com.drametro.android.kone.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.drametro.android.kone.R;

public class ErrorDialogFragment extends DialogFragment {

	/**
	 *
	 * @param titleId
	 *            : 标题id
	 * @param errorMessage
	 *            :消息
	 */
	public static ErrorDialogFragment newInstance(int titleId, String errorMessage) {
		// The values go into the arguments bundle rather than fields, so the framework restores
		// them when it recreates the fragment. An instance made without newInstance has no
		// arguments, and onCreateDialog would then fail on getArguments().
		ErrorDialogFragment frag = new ErrorDialogFragment();
		Bundle args = new Bundle();
		args.putInt("titleId", titleId);
		args.putString("message", errorMessage);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		int titleId = getArguments().getInt("titleId");
		String errorMessage = getArguments().getString("message");

		return new AlertDialog.Builder(getActivity())
				.setTitle(titleId).setMessage(errorMessage)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				}).create();
	}
}
