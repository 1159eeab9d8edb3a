/*
 * Dialog builder that finishes CancelGroupActivity with RESULT_OK whenever the dialog is
 * dismissed, whether by a button or otherwise.
 */
package com.brinedex.appdroid.view;

import android.content.DialogInterface;

import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;

class CancelGroupDialog extends SimpleDialog.Builder {

    /**
     * Must be assigned before the dialog is dismissed, because onDismiss calls it.
     */
    CancelGroupActivity activity;

    @Override
    public void onPositiveActionClicked(DialogFragment dialog) {
        super.onPositiveActionClicked(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        activity.finishWithResult();
    }


}
