/*
 * Fetches hot-city data and offers two ways to find a city: an auto-complete field, whose
 * suggestions come from CityAdapter's substring filter, and a scrollable list built by
 * CityListAdapter, with sticky headers and a fast scroller. Top cities go into the list first,
 * flagged isTop, followed by all cities in sorted order. When a suggestion is picked, the field's
 * text is matched case-insensitively against the full city list. A match is returned to the caller
 * as a result and the screen closes.
 */
package com.brinedex.appdroid.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.brinedex.appdroid.R;
import com.brinedex.appdroid.model.city.CityData;
import com.brinedex.appdroid.model.city.CityInfo;
import com.brinedex.appdroid.model.city.CityResult;
import com.brinedex.appdroid.third.okhttp.HttpClient;
import com.brinedex.appdroid.tools.ApiUrls;
import com.brinedex.appdroid.tools.custom.RecyclerViewFastScroller;
import com.brinedex.appdroid.view.adapter.CityListAdapter;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.rey.material.widget.EditText;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;

public class CitySelectedActivity extends TranslucentActivity{

    /**
     * Result keys. A pick is returned as "name|value" under INTENT_KEY_CITY and as the CityInfo
     * under "cityInfo", which the home screen reads.
     */
    static class Constants {
        static final String INTENT_KEY_CITY = "city";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_selected);
        loadCities();
    }

    private void loadCities(){
        HttpClient.get(
                ApiUrls.buildUrl("/baseinfo/hotcity")
                , new HttpResponseListener<CityResult>(){
                    @Override
                    public void onResponse(CityResult response){
                        showCities(response.data);
                    }
                }
        );
    }
    /**
     * data is final because the pick listener captures it and searches data.citys later.
     */
    private void showCities(final CityData data){
        findViewById(R.id.progress_wheel).setVisibility(View.GONE);
        findViewById(R.id.city_layout).setVisibility(View.VISIBLE);
        final EditText cityEt = (EditText)findViewById(R.id.city_selected_et);

        // The layout id passed here is not what draws rows, because getView and getDropDownView
        // inflate their own layouts.
        CityAdapter citysAdapter = new CityAdapter(this, android.R.layout.simple_dropdown_item_1line);
        citysAdapter.setCities(data.citys);
        cityEt.setAdapter(citysAdapter);
        // Suggestions start after a single typed character.
        cityEt.setThreshold(1);
        cityEt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String cid = null;
                CityInfo picked = null;
                // After a pick, the field holds the city name written by convertResultToString.
                // The linear scan then takes the first case-insensitive match.
                String cname = cityEt.getText().toString();
                for (CityInfo c : data.citys) {
                    if (c.city.equalsIgnoreCase(cname)) {
                        cid = c.city;
                        picked = c;
                        break;
                    }
                }

                if (cid != null) {
                    // Both halves are the same city name. Picking "Shanghai" returns
                    // "Shanghai|Shanghai". When nothing matches, no result is set and the screen
                    // stays open.
                    String result = cname + "|" + cid;
                    Intent res = new Intent();
                    res.putExtra(Constants.INTENT_KEY_CITY, result);
                    res.putExtra("cityInfo", picked);
                    CitySelectedActivity.this.setResult(RESULT_OK, res);
                    CitySelectedActivity.this.finish();
                }

            }
        });


        //add recycler view
        UltimateRecyclerView recyclerView = (UltimateRecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setClipToPadding(true);
        recyclerView.addItemDividerDecoration(this);

        RecyclerViewFastScroller fastScroller = (RecyclerViewFastScroller)findViewById(R.id.fastscroller);

        final CityListAdapter adapter = new CityListAdapter();
        fastScroller.setRecyclerView(recyclerView.mRecyclerView);
        fastScroller.setViewsToUse(R.layout.recycler_view_fast_scroller, R.id.fastscroller_bubble, R.id.fastscroller_handle);

        // Top cities keep the server's order and are added before any others. The isTop flag lets
        // the list adapter treat them apart from the alphabetical part.
        for(CityInfo c : data.topCitys){
            c.isTop = true;
            adapter.addCity(c);
        }

        // This sorts data.citys in place, which is the same list object CityAdapter received as
        // cities. The originalCities snapshot taken in setCities keeps the pre-sort order, and the
        // filter always searches that snapshot.
        Collections.sort(data.citys);
        for(CityInfo c : data.citys) {
            adapter.addCity(c);
        }

        recyclerView.setAdapter(adapter);
        // The sticky header decoration takes its header grouping from the same adapter that holds
        // the rows.
        recyclerView.addItemDecoration(new StickyRecyclerHeadersDecoration(adapter));

    }

    public class CityAdapter extends ArrayAdapter{

        private LayoutInflater inflater;
        /**
         * The list currently shown as suggestions. Filtering replaces it, while originalCities
         * stays the full set that every query searches.
         */
        ArrayList<CityInfo> cities;
        private ArrayList<CityInfo> originalCities;

        public CityAdapter(Context context, int resource) {
            super(context, resource);
            inflater = LayoutInflater.from(context);
        }

        /**
         * 重置所有的city
         */
        final void resetCities() {
            // Makes a fresh copy, so the current list and the full snapshot never share one
            // ArrayList object.
            cities = (ArrayList<CityInfo>) originalCities.clone();
        }

        public CityInfo getCity(int position) {
            return cities.get(position);
        }

        /**
         * Must be called before the adapter is used, since getCount, getItem and the filter all
         * read cities or originalCities. Only a shallow clone is kept as the snapshot.
         */
        public void setCities(ArrayList<CityInfo> c) {
            cities = c;
            originalCities = (ArrayList<CityInfo>) cities.clone();
        }

        @Override
        public int getCount() {
            return cities.size();
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View itemView;
            // A fresh row is inflated for every call and convertView is ignored, so each dropdown
            // row costs one inflation.
            itemView = inflater.inflate(android.R.layout.simple_dropdown_item_1line, null);
            TextView tv = (TextView)itemView;
            tv.setText(getCity(position).city);
            return  itemView;
        }

        @Override
        public Filter getFilter() {
            return cityFilter;
        }

        @Override
        public Object getItem(int position) {
            return getCity(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView;
            TextView tv = null;
            itemView = inflater.inflate(R.layout.view_single_textview, null);
            tv = (TextView)itemView;

            tv.setText(getCity(position).city);
            return  itemView;
        }


        Filter cityFilter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults result = new FilterResults();
                // A constraint that is an empty CharSequence but not a String fails this equals
                // check. It then takes the substring branch, where an empty pattern matches every
                // city, so the result is the same full list.
                if(constraint == null || constraint.equals("")) {
                    resetCities();
                    result.values = cities;
                    result.count = cities.size();
                }else{
                    // Lowercased substring match. For example, "an" keeps every city whose name
                    // contains "an" in any case. It searches the full list, whatever an earlier
                    // query kept.
                    String cityName = constraint.toString().toLowerCase();
                    ArrayList<CityInfo> backup = new ArrayList<>(originalCities.size());
                    for(CityInfo city : originalCities){
                        if(city.city.toLowerCase().indexOf(cityName) >= 0) {
                            backup.add(city);
                        }
                    }
                    result.values = backup;
                    result.count = backup.size();
                }
                return result;
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // A picked suggestion writes its city name into the field, which the pick is matched by.
                return ((CityInfo) resultValue).city;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The filtered list from performFiltering becomes the list shown, and getCount and
                // getItem follow it after the notify.
                cities = (ArrayList<CityInfo>)results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the page-start call in onResume under the same page name.
        MobclickAgent.onPageEnd("城市选择");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("城市选择");
        MobclickAgent.onResume(this);
    }
}
