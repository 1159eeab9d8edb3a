/*
 * Requests group/list with the course and teacher ids from the intent, keeps the answer's items in
 * raids and shows one text row per item. Row positions map directly to raids indexes, which is why
 * showRaids replaces both together and the click listener reads raids by position. The callbacks
 * are static nested classes that hold the activity explicitly.
 */
package com.brinedex.appdroid.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.brinedex.appdroid.R;
import com.brinedex.appdroid.model.raidlist.RaidListItem;
import com.brinedex.appdroid.model.raidlist.RaidListResult;
import com.brinedex.appdroid.third.okhttp.HttpClient;
import com.brinedex.appdroid.third.okhttp.HttpStringCallback;
import com.brinedex.appdroid.tools.ApiUrls;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * The open groups of the course in the "courseID" extra or of the teacher in "teacherID". A row
 * opens that group.
 */
public class RaidListActivity extends TranslucentActivity {
    /**
     * Starts empty and is replaced, not appended to, on each answer.
     */
    private ArrayList<RaidListItem> raids = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_raid_list);
        // Rows are prebuilt strings, and simple_list_item_1 shows each in a single TextView.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView listView = (ListView) findViewById(R.id.raid_list_lv);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new RaidClickListener(this));
        HttpClient.get(ApiUrls.buildUrl("group/list", "course_id", getIntent().getStringExtra("courseID"),
                "teacher_id", getIntent().getStringExtra("teacherID")), new RaidListCallback(this));
    }

    private void showRaids(ArrayList<RaidListItem> found) {
        // Assigned before the rows are rebuilt, so adapter row i is always raids.get(i).
        raids = found;
        adapter.clear();
        for (RaidListItem raid : raids) {
            // Two lines per row: leader, course and price, then process and distance.
            adapter.add(raid.leader_name + "  " + raid.course + "  ¥" + raid.price + "\n" + raid.process + "  " + raid.distance);
        }
        // The empty placeholder shows only when the answer had no items.
        findViewById(R.id.raid_list_empty).setVisibility(raids.size() == 0 ? View.VISIBLE : View.GONE);
    }

    static class RaidListCallback extends HttpStringCallback {
        private RaidListActivity activity;

        RaidListCallback(RaidListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(String response) {
            RaidListResult result = new Gson().fromJson(response, RaidListResult.class);
            // A non-zero error or missing data leaves the current rows untouched.
            if (result != null && "0".equals(result.error) && result.data != null) {
                activity.showRaids(result.data);
            }
        }
    }

    static class RaidClickListener implements AdapterView.OnItemClickListener {
        private RaidListActivity activity;

        RaidClickListener(RaidListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(activity, RaidDetailActivity.class);
            // position indexes raids directly because the list has no header rows.
            intent.putExtra("group_id", activity.raids.get(position).group_id);
            activity.startActivity(intent);
        }
    }
}
