/*
 * Builds the home screen: a pull-to-refresh list of banner, category and more-banner rows, plus a
 * city label and a search box. onActivityCreated checks for a city change right away when the
 * current location is real, or otherwise waits for a LocationEvent. It then sets up the list,
 * refresh header, city label and click handlers. The list is filled when a pull refresh or the
 * city-change dialog calls loadBannerAndCategory, which resets the adapter and renders the top
 * rows, then calls loadMoreBanner to append the grouped rows; every path ends in
 * stopRefreshDelayed. The chosen city is stored on the user record as "id_name" and mirrored into
 * ApiUrls' city id.
 */
package com.brinedex.appdroid.view.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.brinedex.appdroid.R;
import com.brinedex.appdroid.model.city.CityInfo;
import com.brinedex.appdroid.model.index.IndexBannerData;
import com.brinedex.appdroid.model.index.MoreBannerA;
import com.brinedex.appdroid.model.index.MoreBannerContent;
import com.brinedex.appdroid.model.index.MoreBannerData;
import com.brinedex.appdroid.third.greendao.AppUserInfo;
import com.brinedex.appdroid.third.okhttp.HttpClient;
import com.brinedex.appdroid.tools.ActivityAnimator;
import com.brinedex.appdroid.tools.ApiUrls;
import com.brinedex.appdroid.tools.KApplication;
import com.brinedex.appdroid.view.CitySelectedActivity;
import com.brinedex.appdroid.view.SearchListActivity;
import com.brinedex.appdroid.view.SearchMainActivity;
import com.brinedex.appdroid.view.adapter.IndexMultiViewTypeAdapter;
import com.brinedex.appdroid.view.adapter.IndexMultiViewTypeAdapter.IndexViewType;
import com.brinedex.appdroid.view.adapter.item.IndexItem;
import com.brinedex.appdroid.view.event.LocationEvent;
import com.loopj.android.http.TextHttpResponseHandler;
import com.marshalchen.ultimaterecyclerview.CustomUltimateRecyclerview;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;

import org.apache.http.Header;
import org.json.JSONObject;

import java.util.ArrayList;

public class IndexFragment extends Fragment {

    /**
     * Assigned in initRecyclerView; the refresh helpers dereference it.
     */
    CustomUltimateRecyclerview recyclerView;

    /**
     * Stays null until the first successful loadBannerAndCategory calls setupAdapter, so the
     * rendering methods run only after that.
     */
    private IndexMultiViewTypeAdapter adapter;

    /**
     * Compares the saved city code with the located adcode. For example, with the saved value
     * "100_Alpha" and adcode "200", the API city is set to "100", keeping the saved city, and the
     * switch dialog is offered. Without a saved city, nothing happens.
     */
    private void checkCityChange() {
        String[] cityInfoArr = getSavedCityParts();
        if (cityInfoArr != null) {
            String savedCityCode = cityInfoArr[0];
            if (ApiUrls.currentLocation != null && !savedCityCode.equals(ApiUrls.currentLocation.adcode)) {
                ApiUrls.setCityId(savedCityCode);
                showCityChangeDialog();
            }
        }
    }


    /**
     * Stores "id_city" on the current user and writes it back through the DAO; nothing is stored
     * when no user is signed in. getSavedCityParts accepts exactly two parts, so a name containing
     * "_" is later read back as no saved city.
     */
    private void saveCity(CityInfo cityInfo) {
        AppUserInfo userInfo = KApplication.getInstance().getCurrentUserInfo();
        if (userInfo != null) {
            userInfo.setCity(cityInfo.id + "_" + cityInfo.city);

            KApplication.getInstance().getDaoSession().getUserInfoDao().update(userInfo);
        }
    }

    /**
     * Appends at most three rows, in this order: big banner, category, small banner. Each is added
     * only when its list is non-empty. A single refresh follows, and loadMoreBanner appends the
     * grouped rows only when the flag is set.
     */
    final void renderIndexData(IndexBannerData data, boolean needLoadMoreBanner) {

        // 渲染数据
        if (data.search != null) {
            if (!TextUtils.isEmpty(data.search.placeholder)) {
                // The response can arrive after the view is gone, in which case the placeholder is
                // skipped.
                if (getView() != null) {
                    TextView keyword = (TextView) getView().findViewById(R.id.search_list_keyword_tv);
                    keyword.setText(data.search.placeholder);
                }
            }
        }

        // 大幅banner
        if (data.banner != null) {
            IndexItem item = new IndexItem();
            item.viewType = IndexViewType.BANNER_BIG;
            item.bigBanners = data.banner.big;
            if (item.bigBanners != null && item.bigBanners.size() != 0) {
                adapter.addItem(item);
            }
        }

        // 类目
        if (data.banner != null && data.banner.cat != null && data.banner.cat.size() != 0) {
            IndexItem item = new IndexItem();
            item.viewType = IndexViewType.CATEGORY;
            item.categories = data.banner.cat;
            adapter.addItem(item);
        }

        // 小的banner
        if (data.banner != null) {
            IndexItem item = new IndexItem();
            item.smallBanners = data.banner.small;
            if (item.smallBanners != null && item.smallBanners.size() != 0) {
                // viewType is assigned only once the row is known to be added.
                item.viewType = IndexViewType.BANNER_SMALL;
                adapter.addItem(item);
            }
        }

        adapter.refresh();

        if (needLoadMoreBanner) {
            loadMoreBanner();
        }

    }


    /**
     * For the sized group, entries without img_size are skipped entirely. An entry always gets its
     * header row, but its content row only for 2 to 9 items, the sizes looked up in
     * IndexMultiViewTypeAdapter.viewTypes.
     */
    private void addMoreBanners(final MoreBannerData moreBannerData) {

        ArrayList<MoreBannerA> sizedBanners = moreBannerData.a;
        if (sizedBanners != null && sizedBanners.size() != 0) {

            for (MoreBannerA moreBannerA : sizedBanners) {

                if (moreBannerA.img_size == null) {
                    continue;
                }

                IndexItem headerItem = new IndexItem();
                headerItem.moreBanner = moreBannerA;
                headerItem.viewType = IndexViewType.MORE_BANNER_HEADER;
                adapter.addItem(headerItem);

                ArrayList<MoreBannerContent> content = moreBannerA.content;
                // A null content list counts as zero items, so only the header row is added.
                final int size = content == null ? 0 : content.size();
                // 不显示只有一张滚屏的banner
                if (size > 1 && size <= 9) {
                    IndexItem item = new IndexItem();
                    // The number of items picks the layout, e.g. four contents use
                    // viewTypes.get(4).
                    item.viewType = IndexMultiViewTypeAdapter.viewTypes.get(size);
                    item.contents = content;
                    adapter.addItem(item);
                }
            }

            // The white bottom and the divider are appended once after the whole group, even if
            // every entry was skipped for lacking img_size.
            addWhiteBottom(adapter);
            addDividerItem(adapter);
        }

        // B类
        ArrayList<MoreBannerA> categories = moreBannerData.b;
        // Every B entry gets its header; its body row is added whenever content is non-null, even
        // when it is empty.
        final int size = categories == null ? 0 : categories.size();
        for (int index = 0; index < size; index++) {
            MoreBannerA moreBannerA = categories.get(index);
            IndexItem headerItem = new IndexItem();

            headerItem.moreBanner = moreBannerA;
            headerItem.viewType = IndexViewType.MORE_BANNER_HEADER_B;

            adapter.addItem(headerItem);

            IndexItem item = new IndexItem();
            item.contents = moreBannerA.content;
            item.viewType = IndexViewType.MORE_BANNER_BODY_B;

            if (item.contents != null) {
                adapter.addItem(item);
            }
        }

        // One refresh covers both groups.
        adapter.refresh();
    }

    private void addDividerItem(IndexMultiViewTypeAdapter adapter) {
        IndexItem item = new IndexItem();
        item.viewType = IndexViewType.DIVIDER;
        adapter.addItem(item);
    }

    /**
     * Requires the view to exist; getView is dereferenced directly.
     */
    private void showCityName(String cityName) {
        final TextView cityTv = (TextView) getView().findViewById(R.id.index_city_tv);
        cityTv.setText(cityName);
    }

    private void addWhiteBottom(IndexMultiViewTypeAdapter adapter) {
        IndexItem item = new IndexItem();
        item.viewType = IndexViewType.WHITE_BOTTOM;
        adapter.addItem(item);
    }

    /**
     * 获取从用户info中获取到的城市名
     */
    private String[] getSavedCityParts() {
        AppUserInfo userInfo = KApplication.getInstance().getCurrentUserInfo();
        if (userInfo != null) {
            String cityInfo = userInfo.getCity();
            if (!TextUtils.isEmpty(cityInfo)) {
                // "100_Alpha" gives ["100", "Alpha"], the code and then the name; "100" yields one
                // part, so the method returns null.
                final String[] cityInfoArr = cityInfo.split("_");
                if (cityInfoArr != null && cityInfoArr.length == 2) {
                    return cityInfoArr;
                }
            }
        }
        return null;
    }

    /**
     * Only reached from checkCityChange, which has checked that ApiUrls.currentLocation is non-null.
     */
    private void showCityChangeDialog() {
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                // 切换到当前的城市
                ApiUrls.setCityId(ApiUrls.currentLocation.adcode);
                CityInfo cityInfo = new CityInfo();
                cityInfo.id = ApiUrls.currentLocation.adcode;
                cityInfo.city = getCityName();
                saveCity(cityInfo);
                // 更新首页定位
                showCityName(cityInfo.city);
                stopRefreshDelayed();
                loadBannerAndCategory();
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }
        };

        builder.message("检测到位置变更，是否切换到当前城市？");
        builder.title("城市变更").positiveAction("切换").negativeAction("取消");
        DialogFragment.newInstance(builder).show(getFragmentManager(), null);
    }

    /**
     * On ret 0, the whole response object is mapped by Gson, and setupAdapter clears the old rows
     * so a refresh replaces them. A non-zero ret, any exception (rendering included) or a failure
     * only ends the refresh and leaves the old rows. On success, loadMoreBanner's onFinish ends
     * the refresh instead.
     */
    final void loadBannerAndCategory() {
        String url = ApiUrls.buildUrl("ptlist/bannerandcategory");
        Log.e("TAG", url);
        System.currentTimeMillis();

        HttpClient.get(url, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    JSONObject jsonObj = new JSONObject(s);
                    if (jsonObj.getInt("ret") == 0) {
                        Gson gson = new Gson();
                        IndexBannerData data = gson.fromJson(jsonObj.toString(), IndexBannerData.class);
                        // 设置adapter
                        setupAdapter();
                        // 渲染头部的大图、目录、位于目录下方的小型广告
                        renderIndexData(data, true);
                    } else {
                        stopRefreshDelayed();
                    }
                } catch (Exception e) {
                    stopRefreshDelayed();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                stopRefreshDelayed();
            }
        });

    }

    /**
     * The first call creates and attaches the adapter; later calls keep it and empty it, so the
     * recycler view never needs a new adapter.
     */
    final void setupAdapter() {
        if (adapter == null) {
            adapter = new IndexMultiViewTypeAdapter();
            recyclerView.setAdapter(adapter);
        } else {
            if (adapter.getAdapterItemCount() != 0) {
                adapter.clearItems();
            }
        }
    }

    /**
     * Completes the pull refresh 300 ms later on the refresh frame's handler, whatever path led
     * here.
     */
    final void stopRefreshDelayed() {
        recyclerView.mPtrFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.mPtrFrameLayout.refreshComplete();
            }
        }, 300L);
    }

    /**
     * Has the same body as stopRefreshDelayed.
     */
    final void stopLoadMoreDelayed() {
        recyclerView.mPtrFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.mPtrFrameLayout.refreshComplete();
            }
        }, 300L);
    }

    /**
     * Both parse errors and request failures leave the list as it is. onFinish runs after either
     * callback, so the refresh spinner always stops here.
     */
    private void loadMoreBanner() {
        String url = ApiUrls.buildUrl("ptlist/morebanner");
        Log.e("TAG", url);
        HttpClient.get(url, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    JSONObject jsonObj = new JSONObject(s);
                    if (jsonObj.getInt("ret") == 0) {
                        Gson gson = new Gson();
                        MoreBannerData moreBannerData = gson.fromJson(jsonObj.toString(), MoreBannerData.class);
                        addMoreBanners(moreBannerData);
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

            }

            @Override
            public void onFinish() {
                super.onFinish();
                stopRefreshDelayed();
            }
        });
    }

    /**
     * Needs getView to be non-null, so it runs from onActivityCreated. A pull is allowed only when
     * the content cannot scroll further up, and it starts loadBannerAndCategory.
     */
    private void initRecyclerView() {
        final View view = getView();
        // init recyclerView
        recyclerView = (CustomUltimateRecyclerview) view.findViewById(R.id.index_urc);

        recyclerView.setHasFixedSize(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);

        recyclerView.setClipToPadding(true);

        // 开启下拉刷新
        recyclerView.setCustomSwipeToRefresh();
        // 配置 Material Design
        final MaterialHeader header = new MaterialHeader(getActivity());
        int[] colors = getResources().getIntArray(R.array.google_colors);
        header.setColorSchemeColors(colors);
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        header.setPadding(0, 24, 0, 24);
        header.setPtrFrameLayout(recyclerView.mPtrFrameLayout);
        recyclerView.mPtrFrameLayout.setBackgroundColor(Color.TRANSPARENT);
        recyclerView.mPtrFrameLayout.setHeaderView(header);
        recyclerView.mPtrFrameLayout.addPtrUIHandler(header);
        recyclerView.mPtrFrameLayout.setPinContent(true);
        recyclerView.mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // here check header view isn't on the top
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadBannerAndCategory();
            }
        });

        // The label prefers the saved city, whose code also becomes the API city id. Otherwise it
        // uses the located name, and it stays empty when neither exists.
        String cityText = "";
        String[] cityInfo = getSavedCityParts();
        if (cityInfo != null) {
            cityText = cityInfo[1];
            ApiUrls.setCityId(cityInfo[0]);
        } else if (ApiUrls.currentLocation != null) {
            cityText = getCityName();
        }

        showCityName(cityText);

        // 首页，搜索框
        view.findViewById(R.id.search_list_keyword_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchMainActivity.class);
                intent.putExtra("fragmentId", 15);
                // Request code 0 marks the search result and 1 the city picker; onActivityResult
                // branches on them.
                startActivityForResult(intent, 0);
                new ActivityAnimator().playOpenAnimation(getActivity());
            }
        });

        // 首页，选择城市
        view.findViewById(R.id.index_city_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CitySelectedActivity.class);
                intent.putExtra("fragmentId", 3);
                startActivityForResult(intent, 1);
                new ActivityAnimator().playOpenAnimation(getActivity());
            }
        });

    }

    /**
     * 截取城市名
     */
    final String getCityName() {
        String city = ApiUrls.currentLocation.name;
        if (!city.isEmpty()) {
            final int len = city.length();
            if (city.substring(len - 1, len).equals("市")) {
                city = city.substring(0, len - 1);
            }
        }
        return city;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 从外部获取所在城市code
        if (ApiUrls.currentLocation != null && ApiUrls.currentLocation.isReal) {
            checkCityChange();
        } else {
            EventBus.getDefault().register(this);
        }
        initRecyclerView();
        stopRefreshDelayed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK && data != null) {
            if (1 == requestCode) {
                // 使用返回值
                final TextView cityTv = (TextView) getView().findViewById(R.id.index_city_tv);
                CityInfo cityInfo = data.getParcelableExtra("cityInfo");
                cityTv.setText(cityInfo.city);
                // 保存点击切换的城市code
                saveCity(cityInfo);
                // 设置apicity code
                ApiUrls.setCityId(cityInfo.id);
                stopRefreshDelayed();
            } else if (requestCode == 0) {
                data.setClass(getActivity(), SearchListActivity.class);
                data.putExtra("sortType", "default");
                startActivity(data);
                new ActivityAnimator().playOpenAnimation(getActivity());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_index, container, false);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * The subscription stays active until onDestroy, so every later LocationEvent repeats the
     * check and may offer the dialog again.
     */
    public void onEventMainThread(LocationEvent e) {
        checkCityChange();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onPageStart in onResume, so the analytics session for this page covers the
        // time the fragment is resumed.
        MobclickAgent.onPageEnd("首页");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("首页");
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
