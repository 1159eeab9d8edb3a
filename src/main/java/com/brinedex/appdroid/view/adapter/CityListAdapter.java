/*
 * Backs a city picker. Cities are appended one at a time, and each adapter position is mapped back
 * to a list index past the optional custom header. The city at that index then drives the row
 * text, the sticky header id, the header text and the fast-scroller bubble. The row holder keeps
 * its bound city so a tap can hand that city back to the hosting Activity and close it.
 */
package com.brinedex.appdroid.view.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinedex.appdroid.R;
import com.brinedex.appdroid.model.city.CityInfo;
import com.brinedex.appdroid.tools.custom.RecyclerViewFastScroller;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;

import java.util.ArrayList;

/**
 * The cities in the order added, under sticky headers: "热门城市" for top cities, else the
 * capital first letter of the pinyin. A tap returns the city as "cityInfo" to the screen's caller.
 */
public class CityListAdapter extends UltimateViewAdapter<UltimateRecyclerviewViewHolder>
        implements RecyclerViewFastScroller.BubbleTextGetter {

    /**
     * Top cities group under this single header; generateHeaderId gives them id 0 rather than a
     * letter code.
     */
    private static final String TOP_SECTION = "热门城市";

    private ArrayList<CityInfo> cities = new ArrayList<>();

    /**
     * Every add refreshes the whole list, so adding cities in a loop costs one full refresh per
     * city.
     */
    public void addCity(CityInfo city) {
        cities.add(city);
        notifyDataSetChanged();
    }

    private CityInfo cityAt(int position) {
        // A custom header view takes position 0, so every position shifts down by one: with a
        // header, position 3 reads index 2.
        int index = customHeaderView != null ? position - 1 : position;
        // Positions with no city, such as the header itself or anything past the end, give null,
        // and every caller treats null as nothing to show.
        return index >= 0 && index < cities.size() ? cities.get(index) : null;
    }

    /**
     * The header text of a city: "热门城市" when it is a top city, "#" when it has no pinyin.
     */
    private static String sectionOf(CityInfo city) {
        if (city.isTop) {
            return TOP_SECTION;
        }
        if (TextUtils.isEmpty(city.pinyin)) {
            return "#";
        }
        // The first pinyin character, upper-cased: "beijing" gives "B".
        return city.pinyin.substring(0, 1).toUpperCase();
    }

    @Override
    public UltimateRecyclerviewViewHolder getViewHolder(View view) {
        return new UltimateRecyclerviewViewHolder(view);
    }

    @Override
    public UltimateRecyclerviewViewHolder onCreateViewHolder(ViewGroup parent) {
        return new CityViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_single_textview, parent, false));
    }

    @Override
    public void onBindViewHolder(UltimateRecyclerviewViewHolder holder, int position) {
        CityInfo city = cityAt(position);
        // Header and footer holders are not CityViewHolder, and a null city means the position
        // holds no data, so in both cases the row is left unbound.
        if (holder instanceof CityViewHolder && city != null) {
            ((CityViewHolder) holder).city = city;
            ((TextView) holder.itemView).setText(city.city);
        }
    }

    @Override
    public int getAdapterItemCount() {
        return cities.size();
    }

    @Override
    public long generateHeaderId(int position) {
        CityInfo city = cityAt(position);
        if (city == null) {
            return -1;
        }
        // Top cities share id 0, and other cities use the char code of their section letter: "B"
        // gives 66 and "#" gives 35. A position without a city gets -1.
        return city.isTop ? 0 : sectionOf(city).charAt(0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return new UltimateRecyclerviewViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_city_section, parent, false));
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        CityInfo city = cityAt(position);
        ((TextView) holder.itemView).setText(city == null ? "" : sectionOf(city));
    }

    @Override
    public String getTextToShowInBubble(int position) {
        // The bubble shows the same text as the section header, or an empty string where no city
        // maps.
        CityInfo city = cityAt(position);
        return city == null ? "" : sectionOf(city);
    }

    static class CityViewHolder extends UltimateRecyclerviewViewHolder implements View.OnClickListener {
        CityInfo city;

        CityViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A holder that has never been bound to a city ignores taps.
            if (city == null) {
                return;
            }
            // The cast throws if the row's context is not an Activity.
            Activity activity = (Activity) v.getContext();
            Intent result = new Intent();
            result.putExtra("cityInfo", city);
            // The result is set before finish(), so it reaches the caller when this screen closes.
            activity.setResult(Activity.RESULT_OK, result);
            activity.finish();
        }
    }
}
