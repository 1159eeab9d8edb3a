/*
 * Picks an address on a map and returns it as a SearchResultItem, chosen either from places found
 * around the map centre or from typed-in suggestions. After the map loads, MapLoadedListener
 * prepares the place search, installs the camera listener and requests a location fix. The fix
 * moves the camera, each finished camera move searches within 500 metres of the centre, and
 * PoiSearchListener puts the results into resultListView. Typing sends AMap input-tip queries
 * whose located results fill the search box's dropdown. A tap in either list ends in returnResult,
 * and the MapView is sent the activity's lifecycle calls.
 */
package com.brinedex.appdroid.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.brinedex.appdroid.R;
import com.brinedex.appdroid.model.addressinfo.SearchResultItem;
import com.brinedex.appdroid.tools.ActivityAnimator;
import com.brinedex.appdroid.tools.ApiUrls;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class AddressSelectActivity extends TranslucentActivity implements AMapLocationListener,
        GeocodeSearch.OnGeocodeSearchListener {

    private MapView mapView;
    private AMap aMap;
    private AMapLocationClient locationClient;
    private GeocodeSearch geocodeSearch;
    private PoiSearch poiSearch;
    /**
     * The current suggestion list. Each SearchResultAdapter replaces it in its constructor and
     * SuggestionItemClickListener indexes into it, so it matches the dropdown last set.
     */
    ArrayList<SearchResultItem> searchResults;
    PoiAdapter poiAdapter;
    SearchResultAdapter searchResultAdapter;
    ListView resultListView;
    AutoCompleteTextView searchInput;

    /**
     * Zoom level 16 is fixed. The camera move ends in onCameraChangeFinish, which starts a nearby
     * search.
     */
    void moveCameraTo(LatLng location) {
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(location, 16.0f);
        aMap.moveCamera(update);
    }

    /**
     * Reuses the query built by searchPoi with a 500-metre circle around the point; results arrive
     * in PoiSearchListener. searchPoi must have run first, or poiSearch is null.
     */
    void searchNearbyPoi(LatLonPoint point) {
        poiSearch.setBound(new PoiSearch.SearchBound(point, 500));
        poiSearch.searchPOIAsyn();
    }

    /**
     * Returns the choice under the "AddressInfo" extra with RESULT_OK and closes.
     */
    void returnResult(SearchResultItem addressInfo) {
        Intent intent = new Intent();
        intent.putExtra("AddressInfo", addressInfo);
        setResult(RESULT_OK, intent);
        finish();
        new ActivityAnimator().playBackAnimation(this);
    }

    private void initViews() {
        // mapView.onCreate must already have run, since getMap is the first call here.
        aMap = mapView.getMap();

        // 设置ListView
        resultListView = (ListView) findViewById(R.id.address_add_lv);
        initListListener();

        // 设置AutoCompleteTextView
        searchInput = (AutoCompleteTextView) findViewById(R.id.add_address_actv);

        // Everything that needs a loaded map waits for MapLoadedListener.
        initMapSettings();

        setupSearchInput();
    }

    private void initListListener() {
        resultListView.setOnItemClickListener(new SearchItemClickListener(this));
    }

    private void initMapSettings() {
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.setOnMapLoadedListener(new MapLoadedListener(this));
    }

    final void searchPoi() {
        // Empty keyword with three "|"-separated category types, limited to the city code in
        // ApiUrls.cityData. Each call replaces poiSearch and its listener.
        PoiSearch.Query query = new PoiSearch.Query("",
                "地名地址信息|商务住宅|公司企业", ApiUrls.cityData.citycode);
        // At most 25 places per search, first page only.
        query.setPageSize(25);
        query.setPageNum(1);
        poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(new PoiSearchListener(this));
    }

    final void setCameraListener() {
        // onMapLoaded installs this after searchPoi, so a camera move never reaches
        // searchNearbyPoi before poiSearch exists.
        aMap.setOnCameraChangeListener(new CameraChangeListener(this));
    }

    final void initGeocoder() {
        geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(this);
    }

    final void startLocation() {
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        // This activity is the location listener, so every good fix re-centres the map through
        // onLocationChanged.
        aMap.setMyLocationEnabled(true);
        // The client is created only here, after the map has loaded, which is why onDestroy checks
        // it for null.
        locationClient = new AMapLocationClient(getApplicationContext());
        locationClient.setLocationListener(this);
        // Requests one battery-saving fix that includes address data; mock locations are accepted.
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        option.setNeedAddress(true);
        option.setOnceLocation(true);
        option.setWifiActiveScan(true);
        option.setMockEnable(true);
        option.setInterval(2000L);
        locationClient.setLocationOption(option);
        locationClient.startLocation();
    }

    private void setupSearchInput() {
        searchInput.addTextChangedListener(new SearchTextWatcher(this));
        searchInput.setOnItemClickListener(new SuggestionItemClickListener(this));
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Each good fix moves the camera, overriding any panning the user has done; a failed one
        // carries no position and leaves the camera where it is.
        if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
            moveCameraTo(new LatLng(aMapLocation.getLatitude(),
                    aMapLocation.getLongitude()));
        }
    }

    @Override
    public void onRegeocodeSearched(com.amap.api.services.geocoder.RegeocodeResult result, int rCode) {
    }

    @Override
    public void onGeocodeSearched(com.amap.api.services.geocoder.GeocodeResult result, int rCode) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_select);
        mapView = (MapView) findViewById(R.id.address_add_map);
        // MapView must receive the saved state in onCreate before getMap is used in
        // initViews.
        mapView.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // The location client exists only if the map loaded; it is stopped before its resources
        // are released.
        super.onDestroy();
        mapView.onDestroy();
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        MobclickAgent.onPageEnd("增加地址地图");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        MobclickAgent.onPageStart("增加地址地图");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the MapView save its own state, which onCreate hands back through mapView.onCreate.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Backs the search box dropdown. Building it points the activity's searchResults at the given
     * list, which getCount and getView read.
     */
    public class SearchResultAdapter extends ArrayAdapter {

        private LayoutInflater inflater;

        public SearchResultAdapter(Context context, int resource,
                                   ArrayList<SearchResultItem> searchResultList) {
            super(context, resource);
            inflater = LayoutInflater.from(context);
            searchResults = searchResultList;
        }

        public String getAddress(int index) {
            return searchResults.get(index).address;
        }

        public SearchResultItem getSearchResult(int index) {
            return searchResults.get(index);
        }

        public int getCount() {
            return searchResults.size();
        }

        @Override
        public Object getItem(int index) {
            // The item is the address string, the same text the row's first line shows.
            return getAddress(index);
        }

        /**
         * Reuses recycled rows through ViewHolder, so findViewById runs only when a row is first
         * inflated.
         */
        public View getView(int index, View convertView, ViewGroup parent) {
            // 创建一个View将单独部分显示出来
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.listview_geo_search_result, null);
                holder = new ViewHolder();
                holder.addressView = (TextView) convertView
                        .findViewById(R.id.listview_geo_result_address);
                holder.districtView = (TextView) convertView
                        .findViewById(R.id.listview_geo_result_district);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            SearchResultItem item = getSearchResult(index);
            holder.addressView.setText(item.address);
            holder.districtView.setText(item.district);

            return convertView;
        }

        class ViewHolder {
            TextView addressView, districtView;

        }
    }

    /**
     * Lists nearby places as single-choice rows showing only their titles. It reads the same list
     * it passes to the ArrayAdapter constructor.
     */
    public class PoiAdapter extends ArrayAdapter {

        private LayoutInflater inflater;
        ArrayList<PoiItem> poiItems;

        public PoiAdapter(Context context, int resource, List<PoiItem> objects) {
            super(context, resource, objects);
            poiItems = (ArrayList<PoiItem>) objects;
            inflater = LayoutInflater.from(context);
        }

        public PoiItem getPoiItem(int index) {
            return poiItems == null ? null : poiItems.get(index);
        }

        public int getCount() {
            return poiItems == null ? 0 : poiItems.size();
        }

        @Override
        public Object getItem(int index) {
            return getPoiItem(index);
        }

        /**
         * Inflates a new row on each call; the layout's root is the CheckedTextView itself.
         */
        public View getView(int index, View convertView, ViewGroup parent) {
            // 获取单条View
            convertView = inflater.inflate(R.layout.view_single_choice, null);

            PoiItem poi = getPoiItem(index);
            CheckedTextView poiNameTV = (CheckedTextView) convertView;
            poiNameTV.setText(poi.getTitle());

            return convertView;
        }
    }

    /**
     * A nearby place from the list is the choice.
     */
    static class SearchItemClickListener implements AdapterView.OnItemClickListener {
        private final AddressSelectActivity activity;

        SearchItemClickListener(AddressSelectActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes poiAdapter, the adapter last set on resultListView. The result
            // carries the place's title, area name, coordinates and area code.
            PoiItem poi = activity.poiAdapter.getPoiItem(position);
            LatLonPoint point = poi.getLatLonPoint();
            activity.returnResult(new SearchResultItem(poi.getTitle(), poi.getAdName(),
                    point.getLatitude(), point.getLongitude(), poi.getAdCode()));
        }
    }

    /**
     * A suggestion under the search box is the choice.
     */
    static class SuggestionItemClickListener implements AdapterView.OnItemClickListener {
        private final AddressSelectActivity activity;

        SuggestionItemClickListener(AddressSelectActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A dropdown position equals the index in searchResults, because the adapter shows
            // that list in order.
            activity.returnResult(activity.searchResults.get(position));
        }
    }

    /**
     * Asks AMap's input tips for the typed words in the current city and shows the places that
     * have a position as suggestions under the search box.
     */
    static class SearchTextWatcher implements TextWatcher, Inputtips.InputtipsListener {
        private final AddressSelectActivity activity;

        SearchTextWatcher(AddressSelectActivity activity) {
            this.activity = activity;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Blank input sends nothing. Each other change starts its own asynchronous request
            // limited to the city code in ApiUrls.cityData, so several answers may arrive, and the
            // last one to land fills the dropdown.
            String keyword = s.toString().trim();
            if (keyword.length() == 0) {
                return;
            }
            Inputtips inputtips = new Inputtips(activity, new InputtipsQuery(keyword, ApiUrls.cityData.citycode));
            inputtips.setInputtipsListener(this);
            inputtips.requestInputtipsAsyn();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void onGetInputtips(List<Tip> tips, int rCode) {
            // Tips without a point are left out, so every dropdown row has coordinates to return;
            // for example, three tips of which one lacks a point give two rows.
            if (rCode != AMapException.CODE_AMAP_SUCCESS || tips == null) {
                return;
            }
            ArrayList<SearchResultItem> items = new ArrayList<>();
            for (Tip tip : tips) {
                LatLonPoint point = tip.getPoint();
                if (point != null) {
                    items.add(new SearchResultItem(tip.getName(), tip.getDistrict(),
                            point.getLatitude(), point.getLongitude(), tip.getAdcode()));
                }
            }
            // Replaces the adapter and, through its constructor, searchResults, then opens the
            // dropdown.
            activity.searchResultAdapter = activity.new SearchResultAdapter(activity, 0, items);
            activity.searchInput.setAdapter(activity.searchResultAdapter);
            activity.searchInput.showDropDown();
        }
    }

    /**
     * Once the map is up: the nearby search, the geocoder, the camera listener, then the location.
     */
    static class MapLoadedListener implements AMap.OnMapLoadedListener {
        private final AddressSelectActivity activity;

        MapLoadedListener(AddressSelectActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onMapLoaded() {
            // Order matters: searchPoi creates poiSearch before the camera listener can call
            // searchNearbyPoi, and the location request comes last so that its camera move is
            // caught.
            activity.searchPoi();
            activity.initGeocoder();
            activity.setCameraListener();
            activity.startLocation();
        }
    }

    /**
     * Searches the places around the map's centre each time the map comes to rest.
     */
    static class CameraChangeListener implements AMap.OnCameraChangeListener {
        private final AddressSelectActivity activity;

        CameraChangeListener(AddressSelectActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onCameraChange(CameraPosition position) {
        }

        /**
         * Fires after each camera move settles, whether it came from the location fix or from the
         * user panning, and searches around the new centre.
         */
        @Override
        public void onCameraChangeFinish(CameraPosition position) {
            activity.searchNearbyPoi(new LatLonPoint(position.target.latitude, position.target.longitude));
        }
    }

    /**
     * Lists the places found around the centre.
     */
    static class PoiSearchListener implements PoiSearch.OnPoiSearchListener {
        private final AddressSelectActivity activity;

        PoiSearchListener(AddressSelectActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPoiSearched(PoiResult result, int rCode) {
            // Each successful answer replaces the list's adapter; a failed search or a null result
            // leaves the previous list shown.
            if (rCode == AMapException.CODE_AMAP_SUCCESS && result != null) {
                activity.poiAdapter = activity.new PoiAdapter(activity, 0, result.getPois());
                activity.resultListView.setAdapter(activity.poiAdapter);
            }
        }

        @Override
        public void onPoiItemSearched(PoiItem item, int rCode) {
        }
    }
}
