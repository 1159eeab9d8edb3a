/*
 * Holds the coupons offered for a payment and keeps at most one of them checked. Rows map adapter
 * positions to list indexes past an optional custom header and paint the checked coupon's
 * background. Each bind installs a click listener that resets every coupon's flag and then sets
 * the tapped one. The caller reads the flags back through getDiscounts.
 */
package com.brinedex.appdroid.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinedex.appdroid.R;
import com.brinedex.appdroid.model.payinfo.PayInfoDiscountList;
import com.brinedex.appdroid.model.payinfo.PayInfoDiscoutItemInfo;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;

import java.util.ArrayList;

/**
 * The coupons a payment may use, below the rules header. Tapping a coupon checks it and unchecks
 * the others; tapping the checked one unchecks it.
 */
public class DiscountListAdapter extends UltimateViewAdapter<RecyclerView.ViewHolder> {
    /**
     * The caller reads this list through getDiscounts to find which coupon is checked.
     */
    private final ArrayList<PayInfoDiscountList> discounts = new ArrayList<>();

    /**
     * Adding does not notify the view, so the caller must refresh after adding coupons.
     */
    public void addDiscount(PayInfoDiscountList discount) {
        discounts.add(discount);
    }

    public ArrayList<PayInfoDiscountList> getDiscounts() {
        return discounts;
    }

    private int headerCount() {
        // A custom header view takes one leading position.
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
        return discounts.size();
    }

    @Override
    public long generateHeaderId(int position) {
        // Every row shares header id 0, so no sticky section splits the list.
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // With a header, position 1 is the first coupon (index 0); position 0 and any footer fall
        // outside the index range and are skipped.
        int index = position - headerCount();
        if (holder instanceof CouponViewHolder && index >= 0 && index < discounts.size()) {
            final PayInfoDiscountList discount = discounts.get(index);
            CouponViewHolder row = (CouponViewHolder) holder;
            PayInfoDiscoutItemInfo info = discount.getInfo();
            // A coupon with no info keeps whatever text the recycled row showed before.
            if (info != null) {
                row.value.setText(info.getFaceval());
                row.title.setText(info.getTitle());
                row.scope.setText(info.getScope());
                row.deadline.setText(info.getDeadline());
            }
            // The background is set on every bind, so a recycled row never keeps another coupon's
            // checked colour.
            row.itemView.setBackgroundResource(discount.isChecked() ? R.color.wallet_coupon_checked : R.color.white);
            row.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The new state is read before all flags are cleared; reading it after would
                    // always give unchecked, and a second tap could never uncheck the coupon.
                    boolean check = !discount.isChecked();
                    for (PayInfoDiscountList other : discounts) {
                        other.setIsChecked(false);
                    }
                    discount.setIsChecked(check);
                    // A full refresh is needed because clearing the flags changes the other rows'
                    // backgrounds too.
                    notifyDataSetChanged();
                }
            });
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
