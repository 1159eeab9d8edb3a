/*
 * Sends the text from the feedback field to the server and opens the result screen once the
 * request succeeds. The upload view's click is the only trigger. A failed request shows a toast
 * and leaves the text in place for another try.
 */
package com.brinedex.appdroid.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.brinedex.appdroid.R;
import com.brinedex.appdroid.third.okhttp.HttpClient;
import com.brinedex.appdroid.tools.ApiUrls;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 问题反馈页
 */
public class FeedBackActivity extends TranslucentActivity {

    private void initViews() {
        findViewById(R.id.feedback_upload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitFeedback();
            }
        });
    }

    final void submitFeedback() {
        EditText editText = ((EditText) findViewById(R.id.feedback_et));
        // The emptiness test runs on the untrimmed text, so only a field with no characters at all
        // is stopped here.
        if (TextUtils.isEmpty(editText.getText())) {
            Toast.makeText(FeedBackActivity.this, "请填写意见，谢谢", Toast.LENGTH_SHORT).show();
        } else {
            HashMap<String, String> params = new HashMap<>();
            // The trimmed text goes under the "content" form field.
            params.put("content", editText.getText().toString().trim());
            HttpClient.OkCallback callback = new HttpClient.OkCallback() {
                @Override
                public void onFail() {
                    Toast.makeText(FeedBackActivity.this, "提交失败，请重试", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(Object data) {
                    // The activity is not finished here, so it stays beneath the result screen.
                    startActivity(new Intent(FeedBackActivity.this, FeedBackResultActivity.class));
                }
            };
            HttpClient.request(ApiUrls.buildUrl("log/feedback"), callback, params);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The page name matches the one passed in onResume, so the analytics page start and end
        // come in pairs.
        MobclickAgent.onPageEnd("用户反馈");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("用户反馈");
        MobclickAgent.onResume(this);
    }
}
