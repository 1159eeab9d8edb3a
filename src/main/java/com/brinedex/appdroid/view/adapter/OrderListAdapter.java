/*
 * Binds one tab's OrderData list to rows showing title, status, teacher, price and creation time,
 * and makes each row open RaidDetailActivity for the order's group. Callers fill or empty orders
 * through addItem, getItems and clearItems. None of these notifies, so the caller must refresh the
 * adapter after changing the list. Each bind attaches a new OrderClickListener holding that
 * order's group id, so a recycled row always opens the group it currently shows.
 */
package com.brinedex.appdroid.view.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinedex.appdroid.R;
import com.brinedex.appdroid.model.myorder.OrderData;
import com.brinedex.appdroid.view.RaidDetailActivity;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of one order tab, then the load-more footer. A row opens its group's detail.
 */
public class OrderListAdapter extends UltimateViewAdapter<RecyclerView.ViewHolder> {
    /**
     * The one list behind the count, the binding and getItems.
     */
    private final ArrayList<OrderData> orders = new ArrayList<>();

    /**
     * Adds one order row.
     */
    public void addItem(OrderData order) {
        orders.add(order);
    }

    /**
     * The order rows.
     */
    public List<OrderData> getItems() {
        // Returns the field itself, not a copy, so changes made through it reach the adapter
        // directly.
        return orders;
    }

    /**
     * Drops the order rows; the footer stays.
     */
    public void clearItems() {
        orders.clear();
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(View view) {
        return new UltimateRecyclerviewViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new OrderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_order, parent, false));
    }

    @Override
    public int getAdapterItemCount() {
        // Counts orders only; onBindViewHolder leaves every position past them unbound.
        return orders.size();
    }

    @Override
    public long generateHeaderId(int position) {
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The bounds check keeps orders.get in range for any position past the last order.
        if (holder instanceof OrderViewHolder && position < orders.size()) {
            OrderData order = orders.get(position);
            OrderViewHolder row = (OrderViewHolder) holder;
            row.title.setText(order.getCourse_title());
            row.status.setText(order.getStatus_name());
            row.teacher.setText(order.getTeacher_name());
            row.price.setText(order.getPrice());
            row.time.setText(order.getCreate_time());
            // Replaced on every bind, so a row never keeps the group id of an order it showed
            // before.
            row.itemView.setOnClickListener(new OrderClickListener(order.getGroup_id()));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    static class OrderViewHolder extends UltimateRecyclerviewViewHolder {
        TextView title, status, teacher, price, time;

        OrderViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.order_title);
            status = (TextView) itemView.findViewById(R.id.order_status);
            teacher = (TextView) itemView.findViewById(R.id.order_teacher);
            price = (TextView) itemView.findViewById(R.id.order_price);
            time = (TextView) itemView.findViewById(R.id.order_time);
        }
    }

    /**
     * Opens the detail of the order's group.
     */
    static class OrderClickListener implements View.OnClickListener {
        /**
         * The group to show, sent under the group_id extra.
         */
        private final String groupId;

        OrderClickListener(String groupId) {
            this.groupId = groupId;
        }

        @Override
        public void onClick(View v) {
            // Started from the clicked view's context, so the listener holds no activity of its
            // own.
            Intent intent = new Intent(v.getContext(), RaidDetailActivity.class);
            intent.putExtra("group_id", groupId);
            v.getContext().startActivity(intent);
        }
    }
}
