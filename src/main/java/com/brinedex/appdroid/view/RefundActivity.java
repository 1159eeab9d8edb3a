/*
 * Fetches pt/refundlist once on creation and shows each refund as a two-line text row, switching
 * an empty-state view on or off. The static RefundListCallback holds the activity and hands it the
 * parsed RefundResult only when error is "0" and data is present.
 */
package com.brinedex.appdroid.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.brinedex.appdroid.R;
import com.brinedex.appdroid.model.refund.RefundItem;
import com.brinedex.appdroid.model.refund.RefundResult;
import com.brinedex.appdroid.third.okhttp.HttpClient;
import com.brinedex.appdroid.third.okhttp.HttpStringCallback;
import com.brinedex.appdroid.tools.ApiUrls;
import com.google.gson.Gson;

/**
 * The signed-in user's refund requests: course, teacher, price and when each was asked for.
 */
public class RefundActivity extends TranslucentActivity {
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.refund_lv)).setAdapter(adapter);
        // The URL carries no parameters at all.
        HttpClient.get(ApiUrls.buildUrl("pt/refundlist"), new RefundListCallback(this));
    }

    private void showRefunds(RefundResult result) {
        // Cleared first, so each answer replaces the rows.
        adapter.clear();
        for (RefundItem item : result.data) {
            // Course title on the first line, then teacher, price and request time.
            adapter.add(item.course_title + "\n" + item.teacher_name + "  ¥" + item.price + "  " + item.refund_start_time);
        }
        // The empty view shows only for an empty data list.
        findViewById(R.id.refund_empty).setVisibility(result.data.size() == 0 ? View.VISIBLE : View.GONE);
    }

    static class RefundListCallback extends HttpStringCallback {
        private RefundActivity activity;

        RefundListCallback(RefundActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(String response) {
            RefundResult result = new Gson().fromJson(response, RefundResult.class);
            // showRefunds iterates data without a null check, so a missing list is stopped here.
            if (result != null && "0".equals(result.error) && result.data != null) {
                activity.showRefunds(result);
            }
        }
    }
}
