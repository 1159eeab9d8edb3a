package com.brinedex.appdroid.view.adapter;

import android.content.Context;

import com.brinedex.appdroid.model.friend.FriendSearchItem;
import com.brinedex.appdroid.tools.ChatHelper;
import com.brinedex.appdroid.tools.custom.KDialogBuilder;
import com.rey.material.app.DialogFragment;
import com.rey.material.widget.EditText;

/**
 * Dialog builder that keeps the input field, the searched item and the context captured when the
 * dialog was made.
 */
class FriendSearchListAdapter$4 extends KDialogBuilder {
    final EditText val$editText;
    final FriendSearchItem val$item;
    final Context val$mContext;
    final FriendSearchListAdapter this$0;

    FriendSearchListAdapter$4(FriendSearchListAdapter adapter, int style, EditText editText, FriendSearchItem item, Context context) {
        super(style);
        this.this$0 = adapter;
        this.val$editText = editText;
        this.val$item = item;
        this.val$mContext = context;
    }

    // Sends the entered text for the searched item and stores the user's id, name and image
    @Override
    public void onPositiveActionClicked(DialogFragment dialogFragment) {
        super.onPositiveActionClicked(dialogFragment);
        // The text is read when this runs, so it holds what was typed at that moment.
        String text = this.val$editText.getText().toString();
        FriendSearchListAdapter.access$5700(this.this$0, text, this.val$item.id, this.val$mContext);
        // The first argument is the id with every '-' removed ("ab-12" becomes "ab12"). The
        // unchanged id goes last.
        ChatHelper.saveUser(this.val$item.id.replaceAll("-", ""), this.val$item.username, this.val$item.img_dl, this.val$item.id);
    }

    @Override
    public void onNegativeActionClicked(DialogFragment dialogFragment) {
        super.onNegativeActionClicked(dialogFragment);
    }
}
