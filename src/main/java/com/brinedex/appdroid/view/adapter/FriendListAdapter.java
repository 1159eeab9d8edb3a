/*
 * Keeps the friend list, which may be filled from any thread, and groups rows under a starred
 * header and an "other" header. Every position is mapped past the optional custom header view to
 * one FriendItem. That item supplies the row's picture, name and signature, and its star flag
 * picks both the header id and the header text. Taps are routed when they happen: to the current
 * FriendClickListener if one is set, which gets picture taps and row taps separately, or else to
 * the EventBus as a FriendEvent carrying only the friend's uid.
 */
package com.brinedex.appdroid.view.adapter;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinedex.appdroid.R;
import com.brinedex.appdroid.model.friend.FriendItem;
import com.brinedex.appdroid.model.friend.FriendItemInfo;
import com.brinedex.appdroid.view.event.FriendEvent;
import com.facebook.drawee.view.SimpleDraweeView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * The friends, each its picture, name (the remark when there is one) and signature, under sticky
 * section headers: starred friends, then the others, as the list comes sorted. A tap goes to the
 * FriendClickListener, or, without one, is posted as a FriendEvent.
 */
public class FriendListAdapter extends UltimateViewAdapter<UltimateRecyclerviewViewHolder> {

    /**
     * onAvatarClick receives taps on the picture; onFriendClick receives taps anywhere else on the
     * row.
     */
    public interface FriendClickListener {
        void onFriendClick(FriendItemInfo friend);

        void onAvatarClick(FriendItemInfo friend);
    }

    private ArrayList<FriendItem> items = new ArrayList<>();
    private FriendClickListener friendClickListener;
    /**
     * Bound to the main looper so that list changes and refreshes always happen on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public void setFriendClickListener(FriendClickListener listener) {
        this.friendClickListener = listener;
    }

    /**
     * May be called from any thread; the item is added and shown on the main thread.
     */
    public void addItem(final FriendItem item) {
        // Off the main thread, the call re-posts itself there; the handler runs posts in order, so
        // the added items keep their order.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    addItem(item);
                }
            });
            return;
        }
        items.add(item);
        notifyDataSetChanged();
    }

    /**
     * This method does not switch threads, so call it on the main thread.
     */
    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * The friend at an adapter position, which counts the list's header view first.
     */
    private FriendItem itemAt(int position) {
        // With a header, position 1 reads index 0; the header position and any position past the
        // end give null.
        int index = customHeaderView != null ? position - 1 : position;
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    @Override
    public UltimateRecyclerviewViewHolder getViewHolder(View view) {
        return new UltimateRecyclerviewViewHolder(view);
    }

    @Override
    public UltimateRecyclerviewViewHolder onCreateViewHolder(ViewGroup parent) {
        return new FriendViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_friend_item, parent, false), this);
    }

    @Override
    public void onBindViewHolder(UltimateRecyclerviewViewHolder holder, int position) {
        FriendItem item = itemAt(position);
        if (holder instanceof FriendViewHolder && item != null) {
            FriendViewHolder friendHolder = (FriendViewHolder) holder;
            FriendItemInfo info = item.itemInfo;
            friendHolder.friend = info;
            // An empty picture URL skips loading, so the recycled row keeps its previous image.
            if (!TextUtils.isEmpty(info.getImg())) {
                friendHolder.avatar.setImageURI(Uri.parse(info.getImg()));
            }
            // A non-empty remark replaces the friend's title as the shown name.
            friendHolder.name.setText(TextUtils.isEmpty(info.getRemark()) ? info.getTitle() : info.getRemark());
            friendHolder.signature.setText(info.getSubTitle());
        }
    }

    @Override
    public int getAdapterItemCount() {
        return items.size();
    }

    @Override
    public long generateHeaderId(int position) {
        FriendItem item = itemAt(position);
        if (item == null) {
            return -1;
        }
        // Starred friends get id 1 and the rest get 2, so the list must arrive with starred
        // friends first to form two runs; a position without an item gets -1.
        return isStar(item) ? 1 : 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return new UltimateRecyclerviewViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_friend_section, parent, false));
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header text follows the same star test as generateHeaderId, and is empty where no
        // item maps.
        FriendItem item = itemAt(position);
        ((TextView) holder.itemView.findViewById(R.id.friend_section_tv)).setText(item == null ? "" : holder.itemView.getContext().getString(isStar(item) ? R.string.friend_section_star : R.string.friend_section_other));
    }

    private static boolean isStar(FriendItem item) {
        // Only the exact value "yes" marks a friend as starred.
        return "yes".equals(item.itemInfo.getIs_star());
    }

    static class FriendViewHolder extends UltimateRecyclerviewViewHolder implements View.OnClickListener {
        SimpleDraweeView avatar;
        TextView name;
        TextView signature;
        FriendItemInfo friend;
        /**
         * The listener is read from the adapter when a tap happens, so one set after the rows were
         * created still applies.
         */
        private FriendListAdapter adapter;

        FriendViewHolder(View itemView, FriendListAdapter adapter) {
            super(itemView);
            this.adapter = adapter;
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.friend_item_avatar);
            name = (TextView) itemView.findViewById(R.id.friend_item_name);
            signature = (TextView) itemView.findViewById(R.id.friend_item_signature);
            itemView.setOnClickListener(this);
            // The picture has its own listener, so onClick can tell a picture tap from a row tap
            // by comparing v.
            avatar.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A holder that has never been bound to a friend ignores taps.
            if (friend == null) {
                return;
            }
            FriendClickListener listener = adapter.friendClickListener;
            // Without a listener, a picture tap and a row tap both post the same event.
            if (listener == null) {
                FriendEvent event = new FriendEvent();
                event.friendId = friend.getFriend_uid();
                EventBus.getDefault().post(event);
            } else if (v == avatar) {
                listener.onAvatarClick(friend);
            } else {
                listener.onFriendClick(friend);
            }
        }
    }
}
