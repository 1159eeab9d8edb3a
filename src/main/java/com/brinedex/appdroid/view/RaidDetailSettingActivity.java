/*
 * Fills a time field, a remark field and an address label from the incoming CreateConfirmData,
 * lets the user edit them, writes them back into that same object on save and returns it.
 * pickAddress opens the address manager with request code 0, and onActivityResult copies the
 * chosen address in. saveSettings takes one of two paths, chosen by detailInfoModify. One posts an
 * event and finishes at once. The other sends the changes to group/updateclassinfo behind a
 * loading dialog and finishes only when the server answers error 0.
 */
package com.brinedex.appdroid.view;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brinedex.appdroid.R;
import com.brinedex.appdroid.model.addressinfo.AddressItem;
import com.brinedex.appdroid.model.creategroup.CreateConfirmData;
import com.brinedex.appdroid.model.creategroup.UserAddress;
import com.brinedex.appdroid.third.okhttp.HttpClient;
import com.brinedex.appdroid.third.okhttp.HttpStringCallback;
import com.brinedex.appdroid.tools.ActivityAnimator;
import com.brinedex.appdroid.tools.ApiUrls;
import com.brinedex.appdroid.tools.custom.LoadingDialogs;
import com.brinedex.appdroid.view.event.RaidSettingEvent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets the class time, address and remark of a group, starting from "raidData", and hands them
 * back in "raidData". For a group to be opened the address is picked from the saved addresses
 * and the settings are also posted as a RaidSettingEvent. With "detailInfoModify" the time and
 * remark of the existing group "groupID" are changed on the server first; its address stays.
 */
public class RaidDetailSettingActivity extends TranslucentActivity {

    /**
     * Used by both paths; edited in place and returned whole by finishWithSettings.
     */
    private CreateConfirmData raidData;
    private boolean detailInfoModify;
    private EditText timeEditText;
    private EditText remarkEditText;
    private TextView addressText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_raid_detail_setting);
        raidData = getIntent().getParcelableExtra("raidData");
        detailInfoModify = getIntent().getBooleanExtra("detailInfoModify", false);
        timeEditText = (EditText) findViewById(R.id.setting_time_et);
        remarkEditText = (EditText) findViewById(R.id.setting_remark_et);
        addressText = (TextView) findViewById(R.id.setting_address_tv);
        timeEditText.setText(raidData.classTimeStr);
        remarkEditText.setText(raidData.markStr);
        // A group with no address keeps the label's text from the layout.
        if (raidData.user_address != null) {
            addressText.setText(raidData.user_address.address);
        }
        if (detailInfoModify) {
            // Removes the label's click listener, so taps can't open the address picker while an
            // existing group is edited.
            addressText.setOnClickListener(null);
        }
    }

    public void pickAddress(View view) {
        Intent intent = new Intent(this, AddressManageActivity.class);
        if (raidData.user_address != null) {
            // Passes the id of the current address, if there is one, under currentItemId.
            intent.putExtra("currentItemId", raidData.user_address.id);
        }
        startActivityForResult(intent, 0);
        new ActivityAnimator().playOpenAnimation(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Leaving the picker without a choice, or with no data, keeps the current address.
        if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
            AddressItem item = data.getParcelableExtra("currentItem");
            if (raidData.user_address == null) {
                // The first pick creates the address holder.
                raidData.user_address = new UserAddress();
            }
            // Only the id and text are copied from the picked item; any other fields of an
            // existing UserAddress keep their earlier values.
            raidData.user_address.id = item.id;
            raidData.user_address.address = item.address;
            addressText.setText(item.address);
        }
    }

    public void saveSettings(View view) {
        // Written into raidData before the branch, so both paths return the trimmed values.
        raidData.classTimeStr = timeEditText.getText().toString().trim();
        raidData.markStr = remarkEditText.getText().toString().trim();
        if (!detailInfoModify) {
            RaidSettingEvent event = new RaidSettingEvent();
            event.time = raidData.classTimeStr;
            // The event takes the label's text, which is the picked address or whatever the label
            // showed before.
            event.address = addressText.getText().toString();
            event.comment = raidData.markStr;
            try {
                // parseDouble throws on null or non-numeric text, and a null user_address throws
                // too; if lat parses and lng doesn't, latitude keeps its value and only longitude
                // is left unset.
                event.latitude = Double.parseDouble(raidData.user_address.lat);
                event.longitude = Double.parseDouble(raidData.user_address.lng);
            } catch (RuntimeException e) {
                // An address without a position leaves 0, 0.
            }
            // Posted to whatever is registered on the default bus before this screen finishes.
            EventBus.getDefault().post(event);
            finishWithSettings();
            return;
        }
        // Shown for the request; both callbacks dismiss it.
        final Dialog progressDialog = LoadingDialogs.show(this);
        HashMap<String, String> params = new HashMap<>();
        // groupID is read only on this path, so the caller must supply it when detailInfoModify is
        // set.
        params.put("group_id", getIntent().getStringExtra("groupID"));
        params.put("class_time", raidData.classTimeStr);
        params.put("remark", raidData.markStr);
        // Success finishes with the settings; an error answer shows the server's msg and keeps the
        // screen open for another try.
        HttpClient.post(ApiUrls.buildUrl("group/updateclassinfo"), new HttpStringCallback() {

            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject json = new JSONObject(response);
                    // optString turns a numeric 0 into "0" as well, so both forms count as
                    // success.
                    if ("0".equals(json.optString("error"))) {
                        finishWithSettings();
                    } else {
                        Toast.makeText(RaidDetailSettingActivity.this, json.optString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // An answer that doesn't parse is only logged; the dialog is already gone and
                    // the screen stays.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int errorCode) {
                // On failure the dialog closes and the user stays on the screen with no message.
                progressDialog.dismiss();
            }
        }, params);
    }

    private void finishWithSettings() {
        Intent result = new Intent();
        // The caller reads the updated settings from raidData.
        result.putExtra("raidData", raidData);
        setResult(RESULT_OK, result);
        finish();
        new ActivityAnimator().playBackAnimation(this);
    }
}
