/*
 * Shows xuebi ledger rows with title, time and amount, appended page by page through addItems.
 * addItems only grows rows and does not notify, so the caller refreshes the adapter after each
 * page. Nothing here ever removes a row.
 */
package com.brinedex.appdroid.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinedex.appdroid.R;
import com.brinedex.appdroid.model.xuebi.XueBiListData;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The xuebi ledger rows, page after page, above the load-more footer.
 */
public class XueBiAdapter extends UltimateViewAdapter<RecyclerView.ViewHolder> {
    /**
     * Rows in the order the pages arrived, with the first page at the top.
     */
    private final ArrayList<XueBiListData> rows = new ArrayList<>();

    /**
     * Adds the whole page in order; an empty list changes nothing.
     */
    public void addItems(List<XueBiListData> items) {
        rows.addAll(items);
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(View view) {
        return new UltimateRecyclerviewViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new RowViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_xuebi, parent, false));
    }

    @Override
    public int getAdapterItemCount() {
        return rows.size();
    }

    @Override
    public long generateHeaderId(int position) {
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only row holders within rows are bound, so the footer position never reaches rows.get.
        if (holder instanceof RowViewHolder && position < rows.size()) {
            XueBiListData row = rows.get(position);
            RowViewHolder view = (RowViewHolder) holder;
            // The texts are shown as given; this adapter formats neither the time nor the amount.
            view.title.setText(row.title);
            view.time.setText(row.time);
            view.amount.setText(row.amount);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    static class RowViewHolder extends UltimateRecyclerviewViewHolder {
        TextView title, time, amount;

        RowViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.xuebi_row_title);
            time = (TextView) itemView.findViewById(R.id.xuebi_row_time);
            amount = (TextView) itemView.findViewById(R.id.xuebi_row_amount);
        }
    }
}
