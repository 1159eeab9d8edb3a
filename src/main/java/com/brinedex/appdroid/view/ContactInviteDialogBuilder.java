/*
 * Dialog builder for inviting a phone contact. When the positive action is pressed, it asks the
 * owning RaidDetailActivity to add the stored phone number to the current group through
 * addContact. The negative action only runs the base handling.
 */
package com.brinedex.appdroid.view;

import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;

class ContactInviteDialogBuilder extends SimpleDialog.Builder {

	final RaidDetailActivity activity;
	final String phone;
	
	ContactInviteDialogBuilder(RaidDetailActivity activity, int style, String phone) {
		super(style);
		this.activity = activity;
		this.phone = phone;
	}

	@Override
	public void onPositiveActionClicked(DialogFragment fragment) {
		super.onPositiveActionClicked(fragment);
		activity.addContact(phone);
	}
	
	@Override
	public void onNegativeActionClicked(DialogFragment fragment) {
		super.onNegativeActionClicked(fragment);
		
	}
}
