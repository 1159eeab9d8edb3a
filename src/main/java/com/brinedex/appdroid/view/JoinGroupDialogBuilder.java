/*
 * Dialog builder whose positive action calls RaidDetailActivity.joinGroup, which posts a join
 * request for the group named in the activity's intent. The negative action only runs the base
 * handling.
 */
package com.brinedex.appdroid.view;

import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;

class JoinGroupDialogBuilder extends SimpleDialog.Builder {

	final RaidDetailActivity activity;
	
	JoinGroupDialogBuilder(RaidDetailActivity activity, int style) {
		super(style);
		this.activity = activity;
	}

	@Override
	public void onPositiveActionClicked(DialogFragment fragment) {
		super.onPositiveActionClicked(fragment);
		activity.joinGroup();
	}
	
	@Override
	public void onNegativeActionClicked(DialogFragment fragment) {
		super.onNegativeActionClicked(fragment);
		
	}
	
}
