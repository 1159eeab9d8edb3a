/*
 * Confirmation dialog builder for deleting one address. Its positive button calls
 * AddressManageActivity.deleteAddress with the item, and its negative button only closes.
 */
package com.brinedex.appdroid.view;

import com.brinedex.appdroid.model.addressinfo.AddressItem;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;

class DeleteAddressDialog extends SimpleDialog.Builder {
    final AddressItem item;
    final AddressManageActivity activity;

    DeleteAddressDialog(AddressManageActivity activity, int resid, AddressItem item) {
        super(resid);

        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onPositiveActionClicked(DialogFragment dialog) {
        super.onPositiveActionClicked(dialog);
        // The removal request starts only from this button; the item is the one captured when the
        // dialog was built.
        activity.deleteAddress(item);
    }

    @Override
    public void onNegativeActionClicked(DialogFragment dialog) {
        super.onNegativeActionClicked(dialog);
    }
}
