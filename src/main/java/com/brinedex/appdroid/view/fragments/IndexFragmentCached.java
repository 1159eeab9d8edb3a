/*
 * Shows the home list from two JSON answers, banner-and-category and more-banner, each kept as a
 * raw string in a cache keyed by request path plus city id. On activity creation it reads both
 * cached strings for the current city; if both exist it draws them at once and also asks the
 * server for fresh copies, otherwise it starts a pull-style refresh whose handler sends the two
 * requests. Each reply lands in a pending field, and only once both are pending does onDataFetched
 * compare them with the cache, adopt them if they differ, store them on a worker thread, redraw
 * and end the refresh. The city comes from the user's saved record or the located city, and a
 * located city that differs from the saved one prompts the user to switch.
 */
package com.brinedex.appdroid.view.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.brinedex.appdroid.R;
import com.brinedex.appdroid.model.city.CityInfo;
import com.brinedex.appdroid.model.index.IndexBannerData;
import com.brinedex.appdroid.model.index.IndexBannerResult;
import com.brinedex.appdroid.model.index.MoreBannerA;
import com.brinedex.appdroid.model.index.MoreBannerContent;
import com.brinedex.appdroid.model.index.MoreBannerData;
import com.brinedex.appdroid.model.index.MoreBannerResult;
import com.brinedex.appdroid.third.cache.CacheManager;
import com.brinedex.appdroid.third.greendao.AppUserInfo;
import com.brinedex.appdroid.tools.ActivityAnimator;
import com.brinedex.appdroid.tools.ApiUrls;
import com.brinedex.appdroid.tools.KApplication;
import com.brinedex.appdroid.third.okhttp.HttpClient;
import com.brinedex.appdroid.third.okhttp.HttpStringCallback;
import com.brinedex.appdroid.view.CitySelectedActivity;
import com.brinedex.appdroid.view.SearchListActivity;
import com.brinedex.appdroid.view.SearchMainActivity;
import com.brinedex.appdroid.view.adapter.IndexMultiViewTypeAdapter;
import com.brinedex.appdroid.view.adapter.item.IndexItem;
import com.brinedex.appdroid.view.event.LocationEvent;
import com.marshalchen.ultimaterecyclerview.CustomUltimateRecyclerview;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.ArrayList;

public class IndexFragmentCached extends Fragment {
    private IndexMultiViewTypeAdapter adapter;
    /**
     * Pull-to-refresh list; its mPtrFrameLayout shows the refresh header and is also the view the
     * delayed tasks are posted to.
     */
    CustomUltimateRecyclerview recyclerView;
    /**
     * Latest raw more-banner reply not yet adopted; null while its request is in flight and after
     * onDataFetched adopts it.
     */
    String pendingMoreBanner;
    /**
     * Latest raw banner-and-category reply not yet adopted, with the same null rules as
     * pendingMoreBanner.
     */
    String pendingBannerCategory;
    /**
     * Raw more-banner JSON currently drawn and stored; renderData parses it, and CacheWriteTask
     * writes it.
     */
    String moreBannerCache;
    /**
     * Raw banner-and-category JSON currently drawn and stored, paired with moreBannerCache.
     */
    String bannerCategoryCache;
    boolean hasLoaded = false;

    /**
     * Creates the fragment with an empty arguments bundle.
     */
    public static IndexFragmentCached newInstance(String param1) {
        IndexFragmentCached fragment = new IndexFragmentCached();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * Compares the saved city id with the located city's adcode. On a mismatch it makes the saved
     * id current in ApiUrls and then asks whether to switch to the located city. With no saved
     * city, or no located city, nothing happens.
     */
    private void checkCityChange() {
        String[] savedCity = this.getSavedCity();
        if (savedCity != null) {
            String savedCityId = savedCity[0];
            if (ApiUrls.cityData != null && !savedCityId.equals(ApiUrls.cityData.adcode)) {
                ApiUrls.setCityId(savedCityId);
                this.showCityChangeDialog();
            }
        }
    }


    /**
     * Stores the city as id and name joined by "_" in the current user's record and updates it in
     * the database, e.g. id 12 and name Foo give "12_Foo", which getSavedCity splits back. With no
     * current user nothing is saved.
     */
    private void saveCity(CityInfo cityInfo) {
        AppUserInfo userInfo = KApplication.getInstance().getCurrentUserInfo();
        if (userInfo != null) {
            userInfo.setCity(cityInfo.id + "_" + cityInfo.city);
            KApplication.getInstance().getDaoSession().getUserInfoDao().update(userInfo);
        }
    }

    /**
     * Appends up to three rows in this order: big banner, category grid, small banner, each only
     * when its list is non-null and non-empty. It also puts the search placeholder into the search
     * box, but only while the fragment's view exists.
     */
    private void bindBanner(IndexBannerData bannerData) {
        if (bannerData.search != null && !TextUtils.isEmpty(bannerData.search.placeholder) && this.getView() != null) {
            ((TextView) this.getView().findViewById(R.id.search_list_keyword_tv)).setText(bannerData.search.placeholder);
        }
        if (bannerData.banner != null) {
            IndexItem bigItem = new IndexItem();
            bigItem.viewType = IndexMultiViewTypeAdapter.IndexViewType.BANNER_BIG;
            bigItem.bigBanners = bannerData.banner.big;
            if (bigItem.bigBanners != null && bigItem.bigBanners.size() != 0) {
                this.adapter.addItem(bigItem);
            }
        }

        if (bannerData.banner != null && bannerData.banner.cat != null && bannerData.banner.cat.size() != 0) {
            IndexItem categoryItem = new IndexItem();
            categoryItem.viewType = IndexMultiViewTypeAdapter.IndexViewType.CATEGORY;
            categoryItem.categories = bannerData.banner.cat;
            this.adapter.addItem(categoryItem);
        }

        if (bannerData.banner != null) {
            IndexItem smallItem = new IndexItem();
            smallItem.smallBanners = bannerData.banner.small;
            if (smallItem.smallBanners != null && smallItem.smallBanners.size() != 0) {
                smallItem.viewType = IndexMultiViewTypeAdapter.IndexViewType.BANNER_SMALL;
                this.adapter.addItem(smallItem);
            }
        }
    }

    /**
     * Turns the reply's two lists into rows. An entry of list a without img_size is skipped
     * entirely; every other entry gets a header row and, depending on its content count, a body
     * row.
     */
    private void bindMoreBanner(MoreBannerData moreBannerData) {
        ArrayList<MoreBannerA> banners = moreBannerData.a;
        if (banners != null && banners.size() != 0) {
            for (MoreBannerA banerA : banners) {
                if (banerA.img_size != null) {
                    IndexItem headerItem = new IndexItem();
                    headerItem.moreBanner = banerA;
                    headerItem.viewType = IndexMultiViewTypeAdapter.IndexViewType.MORE_BANNER_HEADER;
                    this.adapter.addItem(headerItem);

                    ArrayList<MoreBannerContent> banerAContent = banerA.content;
                    // A body row is added only for 2 to 9 entries, with its view type looked up by
                    // count. For example, 4 entries use viewTypes.get(4). One entry or more than
                    // nine leaves the header row alone.
                    int size = banerAContent == null ? 0 : banerAContent.size();
                    if (size > 1 && size <= 9) {
                        IndexItem bodyItem = new IndexItem();
                        bodyItem.viewType = IndexMultiViewTypeAdapter.viewTypes.get(size);
                        bodyItem.contents = banerAContent;
                        this.adapter.addItem(bodyItem);
                    }
                }
            }

            // Once list a has any entries, a white bottom row and then a divider close that
            // section, even when every entry was skipped for lacking img_size.
            this.addWhiteBottom(this.adapter);
            this.addDivider(this.adapter);
        }

        // Each entry of moreBannerData.b (none when the response lacks it) adds a
        // MORE_BANNER_HEADER_B row followed by a MORE_BANNER_BODY_B row holding its content, if any.
        banners = moreBannerData.b;
        int count = banners == null ? 0 : banners.size();
        int bannerIndex = 0;
        while (bannerIndex < count) {
            MoreBannerA bannerA = banners.get(bannerIndex);
            IndexItem headerBItem = new IndexItem();
            headerBItem.moreBanner = bannerA;
            headerBItem.viewType = IndexMultiViewTypeAdapter.IndexViewType.MORE_BANNER_HEADER_B;
            this.adapter.addItem(headerBItem);

            IndexItem bodyBItem = new IndexItem();
            bodyBItem.contents = bannerA.content;
            bodyBItem.viewType = IndexMultiViewTypeAdapter.IndexViewType.MORE_BANNER_BODY_B;
            if (bodyBItem.contents != null) {
                this.adapter.addItem(bodyBItem);
            }

            ++bannerIndex;
        }
    }


    /**
     * Appends a row with no data whose view type makes the adapter draw a divider.
     */
    private void addDivider(IndexMultiViewTypeAdapter targetAdapter) {
        IndexItem item = new IndexItem();
        item.viewType = IndexMultiViewTypeAdapter.IndexViewType.DIVIDER;
        targetAdapter.addItem(item);
    }

    /**
     * Rebuilds the whole list from the two cached strings. Old rows are cleared first so a redraw
     * does not append a second copy. Banners are bound before more-banners so they keep that
     * order, and the adapter is refreshed once at the end. Both caches must hold JSON whose data
     * parts are non-null, since the bind methods read their fields directly. With fetchNewData it
     * also sends both requests, as on a first draw from cache.
     */
    private void renderData(boolean fetchNewData) {
        if (adapter.getAdapterItemCount() != 0) {
            adapter.clearItems();
            // Lets the list drop the old rows before the new ones are added.
            adapter.refresh();
        }
        // bind bannerAndCategory
        Gson gson = new Gson();
        IndexBannerResult bannerResult = gson.fromJson(bannerCategoryCache, IndexBannerResult.class);
        this.bindBanner(bannerResult.data);
        // bind MoreBanner
        MoreBannerResult moreBannerResult = gson.fromJson(this.moreBannerCache, MoreBannerResult.class);
        this.bindMoreBanner(moreBannerResult.data);
        this.adapter.refresh();
        if (fetchNewData) {
            this.requestBannerCategory();
            this.requestMoreBanner();
        }
    }

    /**
     * Appends a row with no data whose view type makes the adapter draw a white bottom strip.
     */
    private void addWhiteBottom(IndexMultiViewTypeAdapter targetAdapter) {
        IndexItem item = new IndexItem();
        item.viewType = IndexMultiViewTypeAdapter.IndexViewType.WHITE_BOTTOM;
        targetAdapter.addItem(item);
    }

    /**
     * Needs the fragment's view to exist.
     */
    private void showCityName(String cityName) {
        ((TextView) this.getView().findViewById(R.id.index_city_tv)).setText(cityName);
    }


    /**
     * @return [id="123",city="宁波"]
     */
    private String[] getSavedCity() {
        AppUserInfo userInfo = KApplication.getInstance().getCurrentUserInfo();
        if (userInfo != null) {
            String savedCity = userInfo.getCity();
            if (!TextUtils.isEmpty(savedCity)) {
                // A value with no "_", or with more than one, does not split into exactly two
                // parts and counts as no saved city, e.g. "12_A_B" gives three parts and null.
                String[] parts = savedCity.split("_");
                if (parts == null || parts.length != 2) {
                    return null;
                }
                return parts;
            }
        }
        return null;
    }

    /**
     * Keys are the request path plus the city id, the same form that CacheWriteTask writes.
     */
    private String readCache(String key) {
        return CacheManager.getInstance(this.getActivity()).getString(key);
    }

    /**
     * Confirming makes the located city current by its adcode and name, saves it to the user
     * record, shows its name and starts a refresh 300 ms later. Cancelling only closes the dialog,
     * so the saved city that checkCityChange already made current stays in use.
     */
    private void showCityChangeDialog() {
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                ApiUrls.setCityId(ApiUrls.cityData.adcode);
                CityInfo info = new CityInfo();
                info.id = ApiUrls.cityData.adcode;
                info.city = IndexFragmentCached.this.getCityName();
                IndexFragmentCached.this.saveCity(info);
                IndexFragmentCached.this.showCityName(info.city);
                IndexFragmentCached.this.requestRefreshSoon();
            }

            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }
        };
        builder.message("检测到位置变更，是否切换到当前城市？");
        builder.title("城市变更").positiveAction("切换").negativeAction("取消");
        DialogFragment.newInstance(builder).show(this.getFragmentManager(), null);
    }

    /**
     * Clearing the pending reply first makes onDataFetched wait for this request's reply rather
     * than pairing an older one with the other answer.
     */
    final void requestBannerCategory() {
        this.pendingBannerCategory = null;
        HttpClient.get(ApiUrls.buildUrl("ptlist/bannerandcategory"), new BannerCategoryCallback(this));
    }

    /**
     * Clearing the pending reply first makes onDataFetched wait for this request's reply rather
     * than pairing an older one with the other answer.
     */
    final void requestMoreBanner() {
        this.pendingMoreBanner = null;
        HttpClient.get(ApiUrls.buildUrl("ptlist/morebanner"), new MoreBannerCallback(this));
    }

    /**
     * Called after each reply, and returns until both pending replies are set. The new pair is
     * adopted when either cache is null or either hash code differs. Equal strings always have
     * equal hashes, so an unchanged reply is never redrawn, while different strings with the same
     * hash also count as unchanged. On a first launch with no cache, both caches are null, so the
     * pair is adopted.
     */
    final void onDataFetched() {
        if (this.pendingBannerCategory == null || this.pendingMoreBanner == null) {
            return;
        }

        if (this.bannerCategoryCache == null || this.moreBannerCache == null || this.pendingBannerCategory.hashCode() != this.bannerCategoryCache.hashCode() || this.pendingMoreBanner.hashCode() != this.moreBannerCache.hashCode()) {
            this.bannerCategoryCache = this.pendingBannerCategory;
            this.moreBannerCache = this.pendingMoreBanner;
            // Clearing both pending fields is how the callbacks learn that a redraw happened: they
            // post ReloadTask only while both fields are still set.
            this.pendingBannerCategory = null;
            this.pendingMoreBanner = null;
            this.persistCache();
            this.renderData(false);
            // DataCommitTask runs 100 ms after the redraw and completes the pull refresh.
            this.scheduleRender();
        }
    }

    private void scheduleRender() {
        this.recyclerView.mPtrFrameLayout.postDelayed(new DataCommitTask(this), 100);
    }

    /**
     * Posting through the frame layout runs RefreshTask on the UI thread after 300 ms. Its
     * autoRefresh leads to PullRefreshHandler.onRefreshBegin, which sends both requests.
     */
    final void requestRefreshSoon() {
        this.recyclerView.mPtrFrameLayout.postDelayed(new RefreshTask(this), 300);
    }

    /**
     * Completes the refresh after 300 ms; used when the replies brought nothing new or a request
     * failed.
     */
    final void requestReloadSoon() {
        this.recyclerView.mPtrFrameLayout.postDelayed(new ReloadTask(this), 300);
    }

    /**
     * Reads getView, so it must run after onCreateView. It sets up the list and its material pull
     * header, picks the city and wires the clicks. It creates the adapter last, and renderData
     * fills that adapter.
     */
    private void initViews() {
        View fragView = this.getView();
        this.recyclerView = (CustomUltimateRecyclerview) fragView.findViewById(R.id.index_urc);
        this.recyclerView.setHasFixedSize(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getActivity());
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.setClipToPadding(true);
        this.recyclerView.setCustomSwipeToRefresh();

        // The header's padding is 24 raw pixels, not dp.
        MaterialHeader header = new MaterialHeader(this.getActivity());
        header.setColorSchemeColors(this.getResources().getIntArray(R.array.google_colors));
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        header.setPadding(0, 24, 0, 24);
        header.setPtrFrameLayout(this.recyclerView.mPtrFrameLayout);
        this.recyclerView.mPtrFrameLayout.setBackgroundColor(Color.TRANSPARENT);
        this.recyclerView.mPtrFrameLayout.setHeaderView(header);
        this.recyclerView.mPtrFrameLayout.addPtrUIHandler(header);
        this.recyclerView.mPtrFrameLayout.setPinContent(true);
        this.recyclerView.mPtrFrameLayout.setPtrHandler(new PullRefreshHandler(this));

        // The saved user city wins and also becomes the current city id, so the cache keys read
        // next use it. Failing that, the located city name is shown; with neither, the city text
        // is left empty.
        String cityName = "";
        String[] savedCity = this.getSavedCity();
        if (savedCity != null) {
            cityName = savedCity[1];
            ApiUrls.setCityId(savedCity[0]);
        } else if (ApiUrls.cityData != null) {
            cityName = this.getCityName();
        }
        this.showCityName(cityName);
        fragView.findViewById(R.id.search_list_keyword_tv).setOnClickListener(new SearchClickListener(this));
        fragView.findViewById(R.id.index_city_tv).setOnClickListener(new CityClickListener(this));
        this.adapter = new IndexMultiViewTypeAdapter();
        this.recyclerView.setAdapter(this.adapter);
    }

    /**
     * Requires ApiUrls.cityData to be non-null. It drops one trailing 市 character, e.g. a
     * five-character name ending in it returns its first four characters. An empty name is
     * returned as is.
     */
    final String getCityName() {
        String cityName = ApiUrls.cityData.name;
        if (!cityName.isEmpty()) {
            String lastChar = cityName.substring(cityName.length() - 1, cityName.length());
            if (lastChar.equals("市")) {
                cityName = cityName.substring(0, cityName.length() - 1);
            }
        }
        return cityName;
    }

    /**
     * Does nothing while the fragment is detached. The worker thread reads the two cache fields
     * and the city id when it runs, so it stores whatever they hold at that moment.
     */
    private void persistCache() {
        if (this.getActivity() != null) {
            CacheManager cacheManager =  CacheManager.getInstance(this.getActivity());

            // do it in another thread
            (new Thread(new CacheWriteTask(this, cacheManager))).start();
        }
    }

    /**
     * Without a real location, the city check is left to onEventMainThread; otherwise it runs now.
     * A view made again for the same fragment finds it registered already.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (ApiUrls.cityData == null || !ApiUrls.cityData.isReal) {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } else {
            checkCityChange();
        }

        // initViews must come first: it sets the city id that the cache keys use and creates the
        // adapter that renderData fills.
        this.initViews();
        this.bannerCategoryCache = this.readCache("ptlist/bannerandcategory" + ApiUrls.getCityId());
        this.moreBannerCache = this.readCache("ptlist/morebanner" + ApiUrls.getCityId());

        // Both strings must be present; if only one is cached, it is ignored and a refresh fetches
        // both.
        if (this.bannerCategoryCache != null && this.moreBannerCache != null) {
            this.renderData(true);
        } else {
            this.requestRefreshSoon();
        }
    }

    /**
     * Request 1 comes back from the city picker: the city is shown, saved, made current and
     * refreshed. Request 0 comes back from search: the returned intent, with its extras, is reused
     * to open the search list with the default sort.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other results and null intents are ignored.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (1 == requestCode) {
            TextView cityTV = (TextView) this.getView().findViewById(R.id.index_city_tv);
            // The picker's result must carry the cityInfo extra, since its fields are read without
            // a check.
            CityInfo cityInfo = data.getParcelableExtra("cityInfo");
            cityTV.setText(cityInfo.city);
            this.saveCity(cityInfo);
            ApiUrls.setCityId(cityInfo.id);
            this.requestRefreshSoon();
            return;
        } else {
            if (requestCode == 0) {
                data.setClass(this.getActivity(), SearchListActivity.class);
                data.putExtra("sortType", "default");
                this.startActivity(data);
                new ActivityAnimator().playOpenAnimation(this.getActivity());
            }
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_index, container, false);
    }

    public void onDestroy() {
        // The check asks whether any subscriber for LocationEvent is registered on the default bus
        // before unregistering.
        if (EventBus.getDefault().hasSubscriberForEvent(LocationEvent.class)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * EventBus delivers this on the main thread for each LocationEvent posted while the fragment
     * is registered. It reruns the city check, which may open the switch dialog.
     */
    public void onEventMainThread(LocationEvent event) {
        checkCityChange();
    }

    /**
     * Ends the analytics page timing that onResume starts under the same page name.
     */
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("首页");
    }

    /**
     * Starts the analytics page timing that onPause ends under the same page name.
     */
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("首页");
    }

    public void onStop() {
        super.onStop();
    }


    /**
     * Keeps the banner-and-category answer. When both answers are in and equal the cache, there
     * is nothing to redraw and the refresh ends; a failed request ends it too.
     */
    static class BannerCategoryCallback extends HttpStringCallback {
        private IndexFragmentCached fragment;

        BannerCategoryCallback(IndexFragmentCached fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onResponse(String response) {
            fragment.pendingBannerCategory = response;
            fragment.onDataFetched();
            if (fragment.pendingBannerCategory != null && fragment.pendingMoreBanner != null) {
                fragment.requestReloadSoon();
            }
        }

        @Override
        public void onError(int errorCode) {
            fragment.requestReloadSoon();
        }
    }

    /**
     * The same for the more-banner answer.
     */
    static class MoreBannerCallback extends HttpStringCallback {
        private IndexFragmentCached fragment;

        MoreBannerCallback(IndexFragmentCached fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onResponse(String response) {
            fragment.pendingMoreBanner = response;
            fragment.onDataFetched();
            if (fragment.pendingBannerCategory != null && fragment.pendingMoreBanner != null) {
                fragment.requestReloadSoon();
            }
        }

        @Override
        public void onError(int errorCode) {
            fragment.requestReloadSoon();
        }
    }

    /**
     * Runs after fresh data was drawn: the refresh is over.
     */
    static class DataCommitTask implements Runnable {
        private IndexFragmentCached fragment;

        DataCommitTask(IndexFragmentCached fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            fragment.recyclerView.mPtrFrameLayout.refreshComplete();
        }
    }

    /**
     * Ends a refresh that brought nothing new or failed, so the list can be pulled again.
     */
    static class ReloadTask implements Runnable {
        private IndexFragmentCached fragment;

        ReloadTask(IndexFragmentCached fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            fragment.recyclerView.mPtrFrameLayout.refreshComplete();
        }
    }

    /**
     * Starts a refresh as a pull would, with the header showing; PullRefreshHandler sends the
     * requests.
     */
    static class RefreshTask implements Runnable {
        private IndexFragmentCached fragment;

        RefreshTask(IndexFragmentCached fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            fragment.recyclerView.mPtrFrameLayout.autoRefresh();
        }
    }

    /**
     * A pull on the list's top asks for both answers again.
     */
    static class PullRefreshHandler implements PtrHandler {
        private IndexFragmentCached fragment;

        PullRefreshHandler(IndexFragmentCached fragment) {
            this.fragment = fragment;
        }

        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
            return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
        }

        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            fragment.requestBannerCategory();
            fragment.requestMoreBanner();
        }
    }

    /**
     * Stores the drawn answers under their paths plus the city id, off the main thread.
     */
    static class CacheWriteTask implements Runnable {
        private IndexFragmentCached fragment;
        private CacheManager cacheManager;

        CacheWriteTask(IndexFragmentCached fragment, CacheManager cacheManager) {
            this.fragment = fragment;
            this.cacheManager = cacheManager;
        }

        @Override
        public void run() {
            cacheManager.putString("ptlist/bannerandcategory" + ApiUrls.getCityId(), fragment.bannerCategoryCache);
            cacheManager.putString("ptlist/morebanner" + ApiUrls.getCityId(), fragment.moreBannerCache);
        }
    }

    /**
     * Opens the keyword search; its keyword comes back as request 0.
     */
    static class SearchClickListener implements View.OnClickListener {
        private IndexFragmentCached fragment;

        SearchClickListener(IndexFragmentCached fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            fragment.startActivityForResult(new Intent(fragment.getActivity(), SearchMainActivity.class), 0);
            new ActivityAnimator().playOpenAnimation(fragment.getActivity());
        }
    }

    /**
     * Opens the city picker; the city comes back as request 1.
     */
    static class CityClickListener implements View.OnClickListener {
        private IndexFragmentCached fragment;

        CityClickListener(IndexFragmentCached fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            fragment.startActivityForResult(new Intent(fragment.getActivity(), CitySelectedActivity.class), 1);
            new ActivityAnimator().playOpenAnimation(fragment.getActivity());
        }
    }
}
