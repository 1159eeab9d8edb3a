/*
 * Holds one list of coupons with the usable ones at the front, each tagged by a useable flag set
 * when it arrives. setCoupons turns an untyped answer into CouponsData through a Gson JSON tree.
 * It then either swaps out the usable block or appends used ones, and refreshes. onBindViewHolder
 * shifts positions by one when a custom header is set, fills the row from the coupon, and dims and
 * disables the rows of coupons that aren't usable.
 */
package com.brinedex.appdroid.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinedex.appdroid.R;
import com.brinedex.appdroid.model.coupons.CouponsData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * All the user's coupons: the usable ones first, then those used or expired (greyed), between
 * the rules header and the load-more footer.
 */
public class AllDiscountListAdapter extends UltimateViewAdapter<RecyclerView.ViewHolder> {
    /**
     * Every usable coupon comes before every other one; setCoupons keeps this by inserting usable
     * coupons at 0 and the others at the end.
     */
    private final ArrayList<CouponsData> coupons = new ArrayList<>();

    /**
     * Shows the usable coupons from an answer's data (a list of coupons) in place of those shown
     * before, or adds a page of used or expired ones after those shown.
     */
    public void setCoupons(Object data, boolean useable) {
        // Runs only when useable is true: it drops the current usable coupons and leaves used ones
        // in place.
        for (Iterator<CouponsData> it = coupons.iterator(); useable && it.hasNext(); ) {
            if (it.next().useable) {
                it.remove();
            }
        }
        Gson gson = new Gson();
        // Round-trips data through a JSON tree, so the maps or lists of an earlier untyped parse
        // become typed CouponsData.
        List<CouponsData> list = gson.fromJson(gson.toJsonTree(data), new TypeToken<List<CouponsData>>() {
        }.getType());
        if (list != null) {
            for (CouponsData coupon : list) {
                // The flag comes from the call, not from the answer.
                coupon.useable = useable;
            }
            // Example: with usable U1 and used X1, a usable call with [U2] removes U1 and gives
            // [U2, X1]; a later used call with [X2] gives [U2, X1, X2].
            coupons.addAll(useable ? 0 : coupons.size(), list);
        }
        // Refreshes even when data held no list, so removed usable coupons still disappear.
        notifyDataSetChanged();
    }

    private int headerCount() {
        // One when a custom header view is set, else none.
        return getCustomHeaderView() == null ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(View view) {
        return new UltimateRecyclerviewViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new CouponViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_coupon, parent, false));
    }

    @Override
    public int getAdapterItemCount() {
        return coupons.size();
    }

    @Override
    public long generateHeaderId(int position) {
        // Every item shares header id 0.
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Adapter positions count the header; index 0 is the first coupon.
        int index = position - headerCount();
        // Skips header, footer or other holders, and any position outside the coupons.
        if (holder instanceof CouponViewHolder && index >= 0 && index < coupons.size()) {
            CouponsData coupon = coupons.get(index);
            CouponViewHolder row = (CouponViewHolder) holder;
            row.value.setText(coupon.faceval);
            row.title.setText(coupon.title);
            row.scope.setText(coupon.scope);
            row.deadline.setText(coupon.deadline);
            // Disabled and half transparent when the coupon isn't usable.
            row.itemView.setEnabled(coupon.useable);
            row.itemView.setAlpha(coupon.useable ? 1f : 0.5f);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    static class CouponViewHolder extends UltimateRecyclerviewViewHolder {
        /**
         * The four text views of row_coupon, looked up once per inflated row.
         */
        TextView value, title, scope, deadline;

        CouponViewHolder(View itemView) {
            super(itemView);
            value = (TextView) itemView.findViewById(R.id.coupon_value);
            title = (TextView) itemView.findViewById(R.id.coupon_title);
            scope = (TextView) itemView.findViewById(R.id.coupon_scope);
            deadline = (TextView) itemView.findViewById(R.id.coupon_deadline);
        }
    }
}
