/*
 * Lets the user pick an address from a list, optionally headed by a "current location" row, and
 * manage the saved addresses. onCreate fills addressList from the ApiUrls.addressList cache or,
 * when that is null or empty, from user/addresslist through AddressListCallback. AddressAdapter
 * draws the rows and, while drawing, records the highlighted row in defaultPosition. Tapping a
 * saved row posts user/setdefaultaddress, and SetDefaultCallback returns that row; the location
 * row (id "-99") is returned directly, and Back returns the row at defaultPosition. Deletion goes
 * through DeleteAddressDialog, user/removeaddress and DeleteAddressCallback, which drops the item
 * from both lists.
 */
package com.brinedex.appdroid.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinedex.appdroid.R;
import com.brinedex.appdroid.model.addressinfo.AddressItem;
import com.brinedex.appdroid.model.addressinfo.AddressResult;
import com.brinedex.appdroid.model.cityinfo.RegeoCode;
import com.brinedex.appdroid.third.okhttp.HttpClient;
import com.brinedex.appdroid.third.okhttp.HttpStringCallback;
import com.brinedex.appdroid.tools.ActivityAnimator;
import com.brinedex.appdroid.tools.ApiUrls;
import com.brinedex.appdroid.tools.custom.LoadingDialogs;
import com.google.gson.Gson;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class AddressManageActivity extends TranslucentActivity {

    /**
     * Reads addressList directly rather than its own storage, so every change to that list must be
     * followed by notifyDataSetChanged.
     */
    AddressAdapter adapter;
    /**
     * Rows in display order: the optional location item first, then the saved addresses. After
     * addAll these are the same object references held in ApiUrls.addressList.
     */
    ArrayList<AddressItem> addressList = new ArrayList<>();
    ListView listView;
    /**
     * Set from the intent in onCreate; when true, index 0 is the synthetic location row.
     */
    boolean hasLocationOption = false;
    /**
     * Id of the address the caller already has selected. onCreate replaces it with the intent
     * extra, which is null when the caller passed none; null means the server's default is
     * highlighted.
     */
    String currentItemId = "-99";
    /**
     * From the intent; false hides every delete icon.
     */
    private boolean enableDel = true;
    /**
     * Index in addressList of the row last drawn highlighted. AddressAdapter.getView writes it and
     * onBackPressed reads it; it stays 0 until such a row is drawn.
     */
    private int defaultPosition = 0;
    /**
     * A single loading dialog, created on first use and shown again on later requests.
     */
    private Dialog progressDialog;

    /**
     * Asks for confirmation before deleting; the positive button of DeleteAddressDialog calls
     * deleteAddress with this same item.
     */
    void showDeleteDialog(AddressItem address) {
        SimpleDialog.Builder builder = new DeleteAddressDialog(this, R.style.SimpleDialogLight, address);
        // The message embeds the address text so the user sees which entry is meant.
        builder.message(String.format("是要删除[%s]这个地址么？", address.address));
        builder.title("删除地址").positiveAction("删除").negativeAction("返回");
        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(getSupportFragmentManager(), null);
    }

    /**
     * Rewrites the shared ApiUrls.addressList cache so only the entry with this id is "1" and
     * every other entry is "0". If no id matches, no entry is default. id must not be null.
     */
    void markDefaultAddress(String id) {
        for (AddressItem item : ApiUrls.addressList) {
            if (id.equals(item.id)) {
                item.is_default = "1";
            } else {
                item.is_default = "0";
            }
        }
    }

    /**
     * DeleteAddressCallback dismisses the wait dialog on both success and error. The item leaves
     * the lists only after the server confirms.
     */
    void deleteAddress(AddressItem item) {
        showWaitDialog();

        String url = ApiUrls.buildUrl("user/removeaddress");
        HashMap<String, String> params = new HashMap<>();
        params.put("id", item.id);
        HttpClient.post(url, new DeleteAddressCallback(this, item), params);
    }

    /**
     * Runs when a saved row is tapped. The row is returned to the caller only once the server
     * confirms, from SetDefaultCallback; a failure just closes the wait dialog and leaves the
     * screen open.
     */
    final void setDefaultAddress(AddressItem item) {
        showWaitDialog();
        String url = ApiUrls.buildUrl("user/setdefaultaddress");
        HashMap<String, String> params = new HashMap<>();
        params.put("id", item.id);
        HttpClient.post(url, new SetDefaultCallback(this, item), params);

    }

    /**
     * Hands the item back under the "currentItem" extra with RESULT_OK and closes; the back
     * animation is played after finish.
     */
    final void returnSelectedAddress(AddressItem item) {
        Intent intent = new Intent();
        intent.putExtra("currentItem", item);
        setResult(RESULT_OK, intent);
        finish();
        new ActivityAnimator().playBackAnimation(this);
    }

    /**
     * The footer is added before setAdapter. It becomes the row at index addressList.size(), which
     * is why AddressItemClickListener ignores that position.
     */
    private void initViews() {
        listView = (ListView) findViewById(R.id.address_manage_lv);

        View footerView = LayoutInflater.from(this)
                .inflate(R.layout.view_address_manage_footer, null);
        footerView.setOnClickListener(new AddAddressClickListener(this));

        listView.addFooterView(footerView);

        // Resource id 0 is never used, because getView inflates its own layout.
        adapter = new AddressAdapter(this, 0);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AddressItemClickListener(this));

        findViewById(R.id.address_add_back_iv).setOnClickListener(new BackClickListener(this));
    }

    /**
     * Builds the synthetic first row. AddressItemClickListener and getView recognise it by the
     * "-99" id, and its alias carries the street part of the located address.
     */
    final AddressItem createCurrentLocationItem() {
        AddressItem item = new AddressItem();
        item.address = "使用当前位置";
        item.alias = "当前位置：" + getStreetAddress();
        item.id = "-99";
        return item;
    }

    /**
     * Hides the list until AddressListCallback shows it again, which it does on success and on
     * error.
     */
    private void loadAddressList() {
        showLoading();
        listView.setVisibility(View.GONE);
        HttpClient.post(ApiUrls.buildUrl("user/addresslist"), new AddressListCallback(this));
    }

    private void showLoading() {
        findViewById(R.id.address_manage_progress_wheel).setVisibility(View.VISIBLE);
    }

    final void hideLoading() {
        findViewById(R.id.address_manage_progress_wheel).setVisibility(View.GONE);
    }

    private void showWaitDialog() {
        if (progressDialog == null) {
            progressDialog = LoadingDialogs.show(this);
        } else {
            progressDialog.show();
        }
    }

    final void dismissWaitDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Trims the located formatted address to what follows the city name, both taken from
     * ApiUrls.cityData. For example, formatted_address "ProvinceX CityY RoadZ 8" with city "CityY"
     * gives " RoadZ 8". When the city is empty or not found, the whole formatted address is
     * returned.
     */
    public String getStreetAddress() {
        RegeoCode poi = ApiUrls.cityData.amap_info.regeocode;
        String street = poi.formatted_address;
        if (!TextUtils.isEmpty(poi.addressComponent.city)) {
            int cityPosition = street.indexOf(poi.addressComponent.city);
            if (cityPosition != -1) {
                // Cuts at the first occurrence of the city name, dropping everything before it as
                // well.
                street = street.substring(cityPosition + poi.addressComponent.city.length(), street.length());
            }

        }
        return street;
    }

    /**
     * Request code 0 is the add-address screen started from the footer. After a successful add the
     * list is fetched again rather than patched locally, and AddressListCallback dismisses the
     * wait dialog shown here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == RESULT_OK) {
            showWaitDialog();
            loadAddressList();
        }
    }

    /**
     * With no rows the screen closes without setting a result; otherwise the highlighted row is
     * returned. For example, with the location row on, no currentItemId, and saved addresses A
     * (is_default "0") and B ("1"), the rows are location, A, B. getView has set defaultPosition
     * to 2, so Back returns B.
     */
    @Override
    public void onBackPressed() {
        if (addressList.size() == 0) {
            finish();
            new ActivityAnimator().playBackAnimation(this);
        } else {
            AddressItem addressItem;
            if (defaultPosition == -1) {
                addressItem = addressList.get(0);
                addressItem.is_default = "1";
            } else {
                addressItem = addressList.get(defaultPosition);
            }
            returnSelectedAddress(addressItem);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_manage);
        // initViews can run before the extras are read, because the adapter reads
        // hasLocationOption, currentItemId and enableDel only when it draws rows.
        initViews();

        Intent data = getIntent();
        hasLocationOption = data.getBooleanExtra("hasLocationOption", false);
        currentItemId = data.getStringExtra("currentItemId");
        enableDel = data.getBooleanExtra("enableDel", true);

        // The location row goes in before the cached or fetched addresses so it sits at index 0,
        // as getView expects.
        if (hasLocationOption) {
            addressList.add(createCurrentLocationItem());
        }

        // A non-empty cache is used as is, with no server call. The list is fetched only when the
        // cache is empty, or again after an address is added.
        if (ApiUrls.addressList == null || ApiUrls.addressList.size() == 0) {
            loadAddressList();
        } else {
            addressList.addAll(ApiUrls.addressList);
            hideLoading();
            listView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Each onResume/onPause pair reports this page's visible time to MobclickAgent under the same
     * page name.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("地址管理");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("地址管理");
        MobclickAgent.onResume(this);
    }

    /**
     * getCount and getItem read the activity's addressList, so ArrayAdapter's own storage stays
     * empty.
     */
    public class AddressAdapter extends ArrayAdapter {

        private LayoutInflater inflater;

        public AddressAdapter(Context context, int resource) {
            super(context, resource);
            inflater = LayoutInflater.from(context);
        }

        /**
         * Callers pass positions below getCount; AddressItemClickListener filters out the footer
         * position beforehand.
         */
        public AddressItem getAddressItem(int index) {
            return addressList == null ? null : addressList.get(index);
        }

        public int getCount() {
            return addressList == null ? 0 : addressList.size();
        }

        @Override
        public Object getItem(int index) {
            return getAddressItem(index);
        }

        /**
         * A fresh row is inflated on every call and convertView is ignored, so no view state
         * carries over from one address to another. Besides drawing, this method updates
         * defaultPosition whenever it draws a highlighted row.
         */
        @Override
        public View getView(int index, View convertView, ViewGroup parent) {
            // 获取view
            convertView = inflater.inflate(R.layout.listview_address_manage, null);

            AddressItem item = getAddressItem(index);

            ImageView currentIV = (ImageView) convertView.findViewById(R.id.address_current_iv);
            View delIV = convertView.findViewById(R.id.address_del_iv);
            TextView addressTV = (TextView) convertView.findViewById(R.id.address_tv);

            // The location row is red when the caller's current id is "-99", meaning the location
            // was the previous choice. Its delete icon is hidden in both branches.
            if (index == 0 && hasLocationOption) {
                if (item.id.equals(currentItemId)) {
                    currentIV.setVisibility(View.VISIBLE);
                    delIV.setVisibility(View.GONE);
                    currentIV.setImageResource(R.drawable.ic_location_red);
                    addressTV.setTextColor(getResources().getColor(R.color.red_0));
                    defaultPosition = index;
                } else {
                    currentIV.setVisibility(View.VISIBLE);
                    delIV.setVisibility(View.GONE);
                    currentIV.setImageResource(R.drawable.ic_location);
                    addressTV.setTextColor(getResources().getColor(R.color.text_gray));
                }

            } else if ("1".equals(item.is_default)) {

                // For a row marked default: with no current id from the caller it is highlighted;
                // with one, it is highlighted only if it is that same address.
                if (currentItemId == null) {
                    defaultPosition = index;
                    addressTV.setTextColor(getResources().getColor(R.color.red_0));
                } else {
                    if (item.id.equals(currentItemId)) {
                        defaultPosition = index;
                        addressTV.setTextColor(getResources().getColor(R.color.red_0));
                    } else {
                        addressTV.setTextColor(getResources().getColor(R.color.text_gray));
                    }
                }
            } else {
                // A non-default row is gray even when its id matches currentItemId.
                addressTV.setTextColor(getResources().getColor(R.color.text_gray));
            }

            addressTV.setText(item.address);

            // The tag carries the row index for DeleteItemClickListener. The location row's icon
            // was hidden above, so that row gets no listener.
            if (enableDel) {
                delIV.setTag(index);
                if (delIV.getVisibility() == View.VISIBLE) {
                    delIV.setOnClickListener(new DeleteItemClickListener(this));
                }
            } else {
                delIV.setVisibility(View.GONE);
            }

            return convertView;
        }
    }

    /**
     * The footer row: adds an address, after which the list is loaded again.
     */
    static class AddAddressClickListener implements View.OnClickListener {
        private final AddressManageActivity activity;

        AddAddressClickListener(AddressManageActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Request code 0 is the one onActivityResult checks before reloading the list.
            activity.startActivityForResult(new Intent(activity, AddressAddActivity.class), 0);
            new ActivityAnimator().playOpenAnimation(activity);
        }
    }

    /**
     * Picks a row: the current location is returned at once; a saved address becomes the default
     * first.
     */
    static class AddressItemClickListener implements AdapterView.OnItemClickListener {
        private final AddressManageActivity activity;

        AddressItemClickListener(AddressManageActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions at or beyond addressList.size() belong to the footer, which has its own
            // click listener.
            if (position >= activity.addressList.size()) {
                return;
            }
            AddressItem item = activity.adapter.getAddressItem(position);
            // The location row needs no server call; any other row is first made the default on
            // the server.
            if ("-99".equals(item.id)) {
                activity.returnSelectedAddress(item);
            } else {
                activity.setDefaultAddress(item);
            }
        }
    }

    /**
     * A row's delete icon; its tag is the row index.
     */
    static class DeleteItemClickListener implements View.OnClickListener {
        private final AddressAdapter adapter;

        DeleteItemClickListener(AddressAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onClick(View v) {
            // The tag is the index set in getView. The adapter's context is this activity, because
            // the activity built the adapter with itself.
            AddressItem item = adapter.getAddressItem((int) v.getTag());
            ((AddressManageActivity) adapter.getContext()).showDeleteDialog(item);
        }
    }

    static class BackClickListener implements View.OnClickListener {
        private final AddressManageActivity activity;

        BackClickListener(AddressManageActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Sends the header back icon through onBackPressed, so it returns the same result as
            // the system back key.
            activity.onBackPressed();
        }
    }

    /**
     * The saved addresses: kept in ApiUrls.addressList and shown after the location row.
     */
    static class AddressListCallback extends HttpStringCallback {
        private final AddressManageActivity activity;

        AddressListCallback(AddressManageActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(String response) {
            // On error "0" with data, the cache is replaced and the visible list rebuilt with the
            // location row first. Any other answer keeps the old rows, but the list is shown
            // either way.
            AddressResult result = new Gson().fromJson(response, AddressResult.class);
            if ("0".equals(result.error) && result.data != null) {
                ApiUrls.addressList = result.data;
                activity.addressList.clear();
                if (activity.hasLocationOption) {
                    activity.addressList.add(activity.createCurrentLocationItem());
                }
                activity.addressList.addAll(result.data);
            }
            showList();
        }

        @Override
        public void onError(int errorCode) {
            showList();
        }

        /**
         * Clears both loading indicators: the progress wheel from loadAddressList and the wait
         * dialog from onActivityResult.
         */
        private void showList() {
            activity.hideLoading();
            activity.listView.setVisibility(View.VISIBLE);
            activity.adapter.notifyDataSetChanged();
            activity.dismissWaitDialog();
        }
    }

    /**
     * Removal of an address: on success the row leaves the list and the cache.
     */
    static class DeleteAddressCallback extends HttpStringCallback {
        private final AddressManageActivity activity;
        private final AddressItem item;

        DeleteAddressCallback(AddressManageActivity activity, AddressItem item) {
            this.activity = activity;
            this.item = item;
        }

        @Override
        public void onResponse(String response) {
            // Both lists hold the same object references, so removing the item finds it in each. A
            // non-"0" error changes nothing beyond closing the dialog.
            activity.dismissWaitDialog();
            if ("0".equals(new Gson().fromJson(response, AddressResult.class).error)) {
                activity.addressList.remove(item);
                if (ApiUrls.addressList != null) {
                    ApiUrls.addressList.remove(item);
                }
                // getView sets it again when it draws the highlighted row
                activity.defaultPosition = 0;
                activity.adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onError(int errorCode) {
            activity.dismissWaitDialog();
        }
    }

    /**
     * The picked address became the default: marked so in the cache, then returned.
     */
    static class SetDefaultCallback extends HttpStringCallback {
        private final AddressManageActivity activity;
        private final AddressItem item;

        SetDefaultCallback(AddressManageActivity activity, AddressItem item) {
            this.activity = activity;
            this.item = item;
        }

        @Override
        public void onResponse(String response) {
            // Marks the item as default in the cache and on the item itself, then closes the
            // screen with it. On a non-"0" error the screen stays open.
            activity.dismissWaitDialog();
            if ("0".equals(new Gson().fromJson(response, AddressResult.class).error)) {
                if (ApiUrls.addressList != null) {
                    activity.markDefaultAddress(item.id);
                }
                // Set here as well, because markDefaultAddress runs only when the cache is
                // non-null.
                item.is_default = "1";
                activity.returnSelectedAddress(item);
            }
        }

        @Override
        public void onError(int errorCode) {
            activity.dismissWaitDialog();
        }
    }
}
