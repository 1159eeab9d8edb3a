/*
 * The form adds an address: the user picks a place on the map screen, types a detail, and saves
 * both to user/editaddress. AddressPickClickListener starts AddressSelectActivity with request
 * code 0, and onActivityResult keeps the returned SearchResultItem and shows its address.
 * SaveClickListener passes the typed detail to submitAddress, which sends it with the picked
 * place. AddressCallback sets RESULT_OK and closes on success, and shows a toast on failure so the
 * user can retry.
 */
package com.brinedex.appdroid.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brinedex.appdroid.R;
import com.brinedex.appdroid.model.addressinfo.SearchResultItem;
import com.brinedex.appdroid.third.okhttp.HttpClient;
import com.brinedex.appdroid.tools.ActivityAnimator;
import com.brinedex.appdroid.tools.ApiUrls;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class AddressAddActivity extends TranslucentActivity {

    EditText detailEdit;
    private TextView addressView;
    /**
     * Null until the picker returns with RESULT_OK, and replaced by each later pick.
     */
    SearchResultItem selectedAddress;

    /**
     * The server's building field gets the picked place's address and address gets the typed
     * detail. Coordinates go as strings, with lon sent under lng.
     */
    private void submitAddress(String info) {
        String url = ApiUrls.buildUrl("user/editaddress");
        HashMap<String, String> params = new HashMap<>();
        params.put("building", selectedAddress.address);
        params.put("address", info);
        params.put("lat", String.valueOf(selectedAddress.lat));
        params.put("lng", String.valueOf(selectedAddress.lon));
        params.put("adcode", selectedAddress.adCode);
        // The outcome is handled in AddressCallback.
        HttpClient.request(url, new AddressCallback(this), params);
    }

    private void initViews() {
        // The same view starts the picker and later shows the picked address.
        findViewById(R.id.add_address_tv).setOnClickListener(new AddressPickClickListener(this));
        addressView = (TextView) findViewById(R.id.add_address_tv);
        detailEdit = (EditText) findViewById(R.id.address_add_detail_et);
        findViewById(R.id.address_add_save_tv).setOnClickListener(new SaveClickListener(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves any earlier choice in place.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            // The extra key must match the one the picker puts in its result.
            selectedAddress = data.getParcelableExtra("AddressInfo");
            addressView.setText(selectedAddress.address);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_add);
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Page name paired with the one in onResume.
        MobclickAgent.onPageEnd("添加地址");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("添加地址");
        MobclickAgent.onResume(this);
    }

    /**
     * Opens the map picker; its choice comes back to onActivityResult under request code 0.
     */
    static class AddressPickClickListener implements View.OnClickListener {
        private final AddressAddActivity activity;

        AddressPickClickListener(AddressAddActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.startActivityForResult(new Intent(activity, AddressSelectActivity.class), 0);
            new ActivityAnimator().playOpenAnimation(activity);
        }
    }

    /**
     * Saves the picked place with the typed detail; submitAddress reads the picked place, which
     * is null until the picker has answered.
     */
    static class SaveClickListener implements View.OnClickListener {
        private final AddressAddActivity activity;

        SaveClickListener(AddressAddActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // The detail is sent as typed, empty or not.
            activity.submitAddress(activity.detailEdit.getText().toString());
        }
    }

    /**
     * Answer of user/editaddress: once saved, the address list that started this screen reloads.
     */
    static class AddressCallback implements HttpClient.OkCallback {
        private final AddressAddActivity activity;

        AddressCallback(AddressAddActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(Object data) {
            // Set before finish so the opening screen sees success.
            activity.setResult(RESULT_OK);
            activity.finish();
        }

        @Override
        public void onFail() {
            Toast.makeText(activity, "保存地址失败", Toast.LENGTH_SHORT).show();
        }
    }
}
