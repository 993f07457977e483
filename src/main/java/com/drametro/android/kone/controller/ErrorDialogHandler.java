package com.drametro.android.kone.controller;

import android.support.v4.app.FragmentManager;

import com.drametro.android.kone.R;
import com.drametro.android.kone.dialog.ErrorDialogFragment;

/**
 * Notifies the user of invalid input with an error dialog.
 */
public class ErrorDialogHandler
{
    FragmentManager mFragmentManager;

    /**
     * @param fragmentManager The fragment manager
     */
    public ErrorDialogHandler(FragmentManager fragmentManager)
    {
        mFragmentManager = fragmentManager;
    }

    /**
     * Shows the error in a dialog.
     *
     * @param message The string to display
     */
    public void showError(String message)
    {
        // The dialog title is always the validationErrors string resource; only the body text
        // changes with the message.
        final ErrorDialogFragment dialog = ErrorDialogFragment.newInstance(
                R.string.validationErrors, message);
        // The dialog fragment is added under the tag "error".
        dialog.show(mFragmentManager, "error");
    }
}
