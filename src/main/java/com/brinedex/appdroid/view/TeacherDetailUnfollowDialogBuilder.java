/*
 * Builds the unfollow confirmation dialog: the positive action sends an "unfo" request through the
 * activity's requestFollow and then closes the dialog, while the negative action only closes it.
 */
package com.brinedex.appdroid.view;

import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;

class TeacherDetailUnfollowDialogBuilder extends SimpleDialog.Builder
{
    final TeacherDetailActivity activity;

    TeacherDetailUnfollowDialogBuilder(TeacherDetailActivity activity, int i) {
        super(i);
        this.activity = activity;
    }
    @Override
    public void onPositiveActionClicked(DialogFragment fragment) {
        super.onPositiveActionClicked(fragment);
        activity.requestFollow("unfo");
        fragment.dismiss();
    }

    @Override
    public void onNegativeActionClicked(DialogFragment dialogFragment) {
        super.onNegativeActionClicked(dialogFragment);
        dialogFragment.dismiss();
    }
}
