/*
 * Sets the title from bannerTitle, binds FollowedTeacherAdapter to the teachers list in a vertical
 * UltimateRecyclerView, and requests teacher/square for bannerID. SquareCallback appends the
 * answer's teachers to that same list and notifies the adapter. The list object is handed to the
 * adapter at creation and filled in place afterwards.
 */
package com.brinedex.appdroid.view;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.widget.TextView;

import com.brinedex.appdroid.R;
import com.brinedex.appdroid.model.teacherfollowed.TeacherFollowedData;
import com.brinedex.appdroid.model.teacherfollowed.TeacherFollowedResult;
import com.brinedex.appdroid.third.okhttp.HttpCallBack;
import com.brinedex.appdroid.third.okhttp.HttpClient;
import com.brinedex.appdroid.tools.ApiUrls;
import com.brinedex.appdroid.view.adapter.FollowedTeacherAdapter;
import com.google.gson.Gson;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The teachers of a banner ("bannerID"), under its title ("bannerTitle"); a tap opens the
 * teacher's page.
 */
public class TeacherSquareActivity extends TranslucentActivity {

    /**
     * The same instance given to the adapter; it is only ever added to.
     */
    private ArrayList<TeacherFollowedData> teachers = new ArrayList<TeacherFollowedData>();
    private FollowedTeacherAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_square);
        ((TextView) findViewById(R.id.teacher_square_title)).setText(getIntent().getStringExtra("bannerTitle"));
        UltimateRecyclerView recyclerView = (UltimateRecyclerView) findViewById(R.id.teacher_square_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FollowedTeacherAdapter(teachers);
        recyclerView.setAdapter(adapter);
        String url = ApiUrls.buildUrl("teacher/square", "banner_id", getIntent().getStringExtra("bannerID"));
        // HttpCallBack receives the answer already parsed as a JSONObject.
        HttpClient.get(url, new SquareCallback(this));
    }

    /**
     * The banner's teachers, as {"status":1,"data":[teacher...]}.
     */
    static class SquareCallback extends HttpCallBack {
        private TeacherSquareActivity activity;

        SquareCallback(TeacherSquareActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(JSONObject json) {
            // Any status other than 1 is ignored, and the list stays as it was.
            if (json.optInt("status") == 1) {
                // Re-serialises the JSONObject, so Gson can map it onto TeacherFollowedResult.
                TeacherFollowedResult result = new Gson().fromJson(json.toString(), TeacherFollowedResult.class);
                if (result.data != null) {
                    // Appended, so a second answer would add its teachers after the first.
                    activity.teachers.addAll(result.data);
                    activity.adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
