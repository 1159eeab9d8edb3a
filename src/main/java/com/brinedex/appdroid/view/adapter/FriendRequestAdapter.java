/*
 * Shows pending friend requests from a list the caller owns and may read back through getItems.
 * The list is used as is, with no header offset, so the adapter position is the list index. Each
 * bind writes that position into the agree and refuse buttons' tags as a string, and the screen's
 * click handlers read the tag to find the request.
 */
package com.brinedex.appdroid.view.adapter;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinedex.appdroid.R;
import com.brinedex.appdroid.model.friendrequest.FriendRequestItem;
import com.facebook.drawee.view.SimpleDraweeView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;

import java.util.ArrayList;

/**
 * The pending friend requests, each the requester's picture, name and message with an agree and an
 * ignore button. The buttons call the screen's sendAgreeRequest / sendRefuseRequest (android:onClick)
 * with the row position as their tag.
 */
public class FriendRequestAdapter extends UltimateViewAdapter<RecyclerView.ViewHolder> {
    /**
     * Kept by reference, so the caller's list and the adapter's list are the same object.
     */
    private ArrayList<FriendRequestItem> items;

    public FriendRequestAdapter(ArrayList<FriendRequestItem> items) {
        this.items = items;
    }

    /**
     * Adding does not notify the view, so the caller must refresh afterwards.
     */
    public void addItem(FriendRequestItem item) {
        items.add(item);
    }

    public ArrayList<FriendRequestItem> getItems() {
        return items;
    }

    public void clear() {
        // Hands the shared list to the base adapter's clear.
        clear(items);
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(View view) {
        return new UltimateRecyclerviewViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new RequestViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_friend_request_item, parent, false));
    }

    @Override
    public int getAdapterItemCount() {
        return items.size();
    }

    @Override
    public long generateHeaderId(int position) {
        // Every row shares header id 0, so there are no sticky sections.
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The position is used directly as the list index; positions past the end and holders that
        // are not RequestViewHolder are skipped.
        if (holder instanceof RequestViewHolder && position < items.size()) {
            FriendRequestItem item = items.get(position);
            RequestViewHolder row = (RequestViewHolder) holder;
            // An empty picture URL skips loading, so the recycled row keeps its previous image.
            if (!TextUtils.isEmpty(item.img_dl)) {
                row.avatar.setImageURI(Uri.parse(item.img_dl));
            }
            row.name.setText(item.username);
            row.explain.setText(item.explain);
            // The tag is set on every bind, so after recycling it still names the row's current
            // request: row 2 carries "2".
            row.agree.setTag(String.valueOf(position));
            row.refuse.setTag(String.valueOf(position));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    static class RequestViewHolder extends UltimateRecyclerviewViewHolder {
        SimpleDraweeView avatar;
        TextView name, explain;
        View agree, refuse;

        RequestViewHolder(View itemView) {
            super(itemView);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.friend_request_avatar);
            name = (TextView) itemView.findViewById(R.id.friend_request_name);
            explain = (TextView) itemView.findViewById(R.id.friend_request_explain);
            agree = itemView.findViewById(R.id.friend_request_agree);
            refuse = itemView.findViewById(R.id.friend_request_refuse);
        }
    }
}
