/*
 * Shows a paged list of found users and turns a tap on a row's add button into a friend request.
 * addUsers fills items, and onBindViewHolder copies each item's avatar, name and the item itself
 * into a SearchViewHolder. The holder's click calls showAddDialog. On confirm, its
 * FriendRequestDialogBuilder posts the typed message through sendFriendRequest and saves the user
 * with ChatHelper. AddFriendCallback turns the server's answer into a toast. The adapter alone
 * owns items; holders and builders only keep references back to it.
 */
package com.brinedex.appdroid.view.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.brinedex.appdroid.R;
import com.brinedex.appdroid.model.friend.FriendSearchItem;
import com.brinedex.appdroid.third.okhttp.HttpClient;
import com.brinedex.appdroid.third.okhttp.HttpStringCallback;
import com.brinedex.appdroid.tools.ApiUrls;
import com.brinedex.appdroid.tools.ChatHelper;
import com.brinedex.appdroid.tools.custom.KDialogBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.rey.material.app.DialogFragment;
import com.rey.material.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The users a search found, each picture and name with an add button. The button asks for a
 * message (FriendRequestDialogBuilder), which goes out with the friend request (friends/add).
 */
public class FriendSearchListAdapter extends UltimateViewAdapter<RecyclerView.ViewHolder> {
    /**
     * Backing rows in display order, read by getAdapterItemCount and onBindViewHolder and changed
     * only by addUsers.
     */
    private ArrayList<FriendSearchItem> items = new ArrayList<FriendSearchItem>();

    /**
     * Adds a page of found users; the first page replaces those shown.
     */
    public void addUsers(FriendSearchItem[] users, boolean first) {
        // With first set, earlier pages are dropped so a new search never shows old results;
        // otherwise the page is appended, e.g. 20 shown plus a page of 10 gives 30 rows.
        if (first) {
            items.clear();
        }
        items.addAll(Arrays.asList(users));
        // One full refresh covers both the clear and the append.
        notifyDataSetChanged();
    }

    /**
     * Posts the two form fields friend_uid and explain to friends/add; AddFriendCallback reports
     * the answer, or a network failure, as a toast on the given context.
     */
    private void sendFriendRequest(String explain, String friendUid, Context context) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("friend_uid", friendUid);
        params.put("explain", explain);
        HttpClient.post(ApiUrls.buildUrl("friends/add"), new AddFriendCallback(context), params);
    }

    /**
     * The context must be a FragmentActivity, because the dialog fragment is shown on its support
     * fragment manager; any other Context throws ClassCastException at the cast below.
     */
    final void showAddDialog(FriendSearchItem item, Context context) {
        // Inflated without a parent, because the builder takes the view as the dialog's custom
        // content rather than a view group.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_single_material_textfield, null);
        // The same EditText goes to the builder so the positive action can read it later.
        EditText editText = (EditText) view.findViewById(R.id.dialog_et);
        KDialogBuilder builder = new FriendRequestDialogBuilder(this, R.style.SimpleDialogLight, editText, item, context)
                .setTitle(context.getString(R.string.friend_request_title))
                .setPositiveButton(context.getString(R.string.friend_request_send))
                .setNegativeButton(context.getString(R.string.friend_request_cancel));
        builder.setCustomView(view);
        DialogFragment.newInstance(builder).show(((FragmentActivity) context).getSupportFragmentManager(), null);
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(View view) {
        return new UltimateRecyclerviewViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new SearchViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_friend_search_item, parent, false), this);
    }

    @Override
    public int getAdapterItemCount() {
        return items.size();
    }

    /**
     * Every row gets header id 0.
     */
    @Override
    public long generateHeaderId(int position) {
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Other holder types and positions past the end of items are left alone, so only
        // found-user rows are bound and items.get stays in range.
        if (holder instanceof SearchViewHolder && position < items.size()) {
            FriendSearchItem item = items.get(position);
            SearchViewHolder row = (SearchViewHolder) holder;
            // The holder keeps the bound item so that its click handler acts on the user it
            // currently shows, even after the row is recycled.
            row.item = item;
            // With a null or empty link the avatar is not set at all.
            if (!TextUtils.isEmpty(item.img_dl)) {
                row.avatar.setImageURI(Uri.parse(item.img_dl));
            }
            row.name.setText(item.username);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    /**
     * Row view for one found user; it is its own listener for the add button.
     */
    static class SearchViewHolder extends UltimateRecyclerviewViewHolder implements View.OnClickListener {
        SimpleDraweeView avatar;
        TextView name;
        /**
         * Set by onBindViewHolder and null until the row is first bound.
         */
        FriendSearchItem item;
        private FriendSearchListAdapter adapter;

        SearchViewHolder(View itemView, FriendSearchListAdapter adapter) {
            super(itemView);
            this.adapter = adapter;
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.friend_search_avatar);
            name = (TextView) itemView.findViewById(R.id.friend_search_name);
            itemView.findViewById(R.id.friend_search_add).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A tap before the first bind has no item and does nothing.
            if (item != null) {
                adapter.showAddDialog(item, v.getContext());
            }
        }
    }

    /**
     * Says whether the friend request went out; a refusal shows the server's reason.
     */
    static class AddFriendCallback extends HttpStringCallback {
        /**
         * The context the toasts are shown on.
         */
        private Context context;

        AddFriendCallback(Context context) {
            this.context = context;
        }

        @Override
        public void onResponse(String response) {
            try {
                JSONObject json = new JSONObject(response);
                // Only the string "0" in error means success; any other value, or no error field,
                // counts as refused and shows the server's msg.
                if ("0".equals(json.optString("error"))) {
                    Toast.makeText(context, R.string.friend_request_sent, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, json.optString("msg"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                // A body that isn't JSON is reported the same way as a network failure, with code
                // -1.
                onError(-1);
            }
        }

        @Override
        public void onError(int errorCode) {
            // The code is never shown, so every failure gets the same message.
            Toast.makeText(context, R.string.friend_request_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Dialog builder that keeps the input field, the searched item and the context captured when the
     * dialog was made.
     */
    static class FriendRequestDialogBuilder extends KDialogBuilder {
        /**
         * Everything the positive action needs, kept from when showAddDialog built the dialog.
         */
        final EditText editText;
        final FriendSearchItem item;
        final Context context;
        final FriendSearchListAdapter adapter;

        FriendRequestDialogBuilder(FriendSearchListAdapter adapter, int style, EditText editText, FriendSearchItem item, Context context) {
            super(style);
            this.adapter = adapter;
            this.editText = editText;
            this.item = item;
            this.context = context;
        }

        // Sends the entered text for the searched item and stores the user's id, name and image
        @Override
        public void onPositiveActionClicked(DialogFragment dialogFragment) {
            // The base handling runs before the request is sent and the user is saved.
            super.onPositiveActionClicked(dialogFragment);
            // The text is read when this runs, so it holds what was typed at that moment.
            String text = this.editText.getText().toString();
            this.adapter.sendFriendRequest(text, this.item.id, this.context);
            // The first argument is the id with every '-' removed ("ab-12" becomes "ab12"). The
            // unchanged id goes last.
            ChatHelper.saveUser(this.item.id.replaceAll("-", ""), this.item.username, this.item.img_dl, this.item.id);
        }

        @Override
        public void onNegativeActionClicked(DialogFragment dialogFragment) {
            super.onNegativeActionClicked(dialogFragment);
        }
    }
}
