/*
 * Builds the footprint list on the multi-view-type base adapter. It registers two extra binders,
 * one for the user profile header and one for the empty-state row, and both read the same item
 * list the base adapter holds. Profile rows are bound here directly; every other row goes to the
 * base class. Actions from the rows are wrapped in an ItemActionEvent and posted on the default
 * EventBus.
 */
package com.brinedex.appdroid.view.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinedex.appdroid.R;
import com.brinedex.appdroid.model.uerdetail.UserInfoExtra;
import com.brinedex.appdroid.view.adapter.item.ActionItem;
import com.brinedex.appdroid.view.adapter.item.FootPrintItem;
import com.brinedex.appdroid.view.event.ItemActionEvent;
import com.facebook.drawee.view.SimpleDraweeView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.multiViewTypes.DataBinder;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * The footprint list of one user (UserFootPrintActivity): the footprint rows, headed by the user's
 * profile (USER_DETAIL_TOP) or followed by an empty row (USER_EMPTYVIEW) when there are none. A like
 * tap is posted as an ItemActionEvent, which that screen handles.
 */
public class FootPrintAdapter extends FootPrintMultiViewTypeAdapter {
    /**
     * Kept as a field so onBindViewHolder can bind profile rows through it directly.
     */
    private UserTopAdapter userTopAdapter;

    public FootPrintAdapter() {
        super(0);
        // Both binders get the base adapter's own item list, so their row counts follow whatever
        // the base adapter holds.
        userTopAdapter = new UserTopAdapter(this, getItems());
        putBinder(FootPrintViewType.USER_DETAIL_TOP, userTopAdapter);
        putBinder(FootPrintViewType.USER_EMPTYVIEW, new UserEmptyAdapter(this, getItems()));
    }

    /**
     * Refreshes every row, including the profile and empty-state rows.
     */
    public void notifyItemsChanged() {
        notifyDataSetChanged();
    }

    @Override
    void postAction(ActionItem actionItem) {
        ItemActionEvent event = new ItemActionEvent();
        event.item = actionItem;
        EventBus.getDefault().post(event);
    }

    @Override
    public void onBindViewHolder(UltimateRecyclerviewViewHolder holder, int i) {
        // Profile holders are bound by userTopAdapter using the raw adapter position; all other
        // holders go through the base class.
        if (holder instanceof UserTopAdapter.UserTopViewHolder) {
            userTopAdapter.bindViewHolder((UserTopAdapter.UserTopViewHolder) holder, i);
        } else {
            super.onBindViewHolder(holder, i);
        }
    }

    /**
     * The user's picture and name with the add-friend, chat and teacher-page buttons, whose clicks
     * the layout hands to UserFootPrintActivity. The add button is tagged (and hidden) for a friend;
     * the teacher button is tagged (and shown) for a teacher.
     */
    public static class UserTopAdapter extends DataBinder<UserTopAdapter.UserTopViewHolder> {
        private ArrayList<FootPrintItem> items;

        public UserTopAdapter(FootPrintAdapter adapter, ArrayList<FootPrintItem> items) {
            super(adapter);
            this.items = items;
        }

        @Override
        public UserTopViewHolder newViewHolder(ViewGroup parent) {
            return new UserTopViewHolder(inflate(parent, R.layout.view_user_foot_print_top));
        }

        @Override
        public void bindViewHolder(UserTopViewHolder holder, int position) {
            // The adapter position is used directly as an index into items, and that item's
            // userDetail must not be null.
            UserInfoExtra user = items.get(position).userDetail;
            showImage(holder.avatar, user.img_dl);
            holder.name.setText(user.username);
            // Only the exact value "yes" counts as a friend; any other value, or null, does not.
            boolean friend = "yes".equals(user.relation);
            // The add button is tagged with the relation only for friends; for everyone else the
            // tag is null.
            holder.addFriend.setTag(friend ? user.relation : null);
            holder.addFriend.setVisibility(friend ? View.GONE : View.VISIBLE);
            // The teacher button shows only when is_teacher is exactly "yes", and it carries that
            // value as its tag.
            boolean teacher = "yes".equals(user.is_teacher);
            holder.teacher.setTag(teacher ? user.is_teacher : null);
            holder.teacher.setVisibility(teacher ? View.VISIBLE : View.GONE);
        }

        @Override
        public int getItemCount() {
            // One profile row for each item of the USER_DETAIL_TOP type, as counted by countOf.
            return countOf(items, FootPrintViewType.USER_DETAIL_TOP);
        }

        public static class UserTopViewHolder extends UltimateRecyclerviewViewHolder {
            SimpleDraweeView avatar;
            TextView name;
            View addFriend;
            View teacher;

            public UserTopViewHolder(View itemView) {
                super(itemView);
                avatar = (SimpleDraweeView) itemView.findViewById(R.id.user_top_avatar);
                name = (TextView) itemView.findViewById(R.id.user_top_name);
                addFriend = itemView.findViewById(R.id.user_top_add_friend);
                teacher = itemView.findViewById(R.id.user_top_teacher);
            }
        }
    }

    /**
     * The row saying the user has no footprints; nothing to bind.
     */
    public static class UserEmptyAdapter extends DataBinder<UltimateRecyclerviewViewHolder> {
        private ArrayList<FootPrintItem> items;

        public UserEmptyAdapter(FootPrintAdapter adapter, ArrayList<FootPrintItem> items) {
            super(adapter);
            this.items = items;
        }

        @Override
        public UltimateRecyclerviewViewHolder newViewHolder(ViewGroup parent) {
            return new UltimateRecyclerviewViewHolder(inflate(parent, R.layout.view_empty_no_footprint));
        }

        @Override
        public void bindViewHolder(UltimateRecyclerviewViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            // One empty row for each item of the USER_EMPTYVIEW type.
            return countOf(items, FootPrintViewType.USER_EMPTYVIEW);
        }
    }
}
