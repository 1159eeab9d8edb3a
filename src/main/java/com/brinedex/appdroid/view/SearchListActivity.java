/*
 * Keeps the current keyword and sort order in fields; search() shows the keyword and asks
 * ptlist/search for matching courses. SearchCallback passes a successful answer to showCourses,
 * which replaces both courses and the rows, so row positions match list indexes for
 * CourseClickListener. Tapping the keyword line opens SearchMainActivity with request code 0. A
 * keyword it returns replaces the field, and search() runs again with the same sort.
 */
package com.brinedex.appdroid.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brinedex.appdroid.R;
import com.brinedex.appdroid.model.teacherinfo.TeacherCourseItem;
import com.brinedex.appdroid.third.okhttp.HttpClient;
import com.brinedex.appdroid.third.okhttp.HttpStringCallback;
import com.brinedex.appdroid.tools.ActivityAnimator;
import com.brinedex.appdroid.tools.ApiUrls;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * The courses found for the "keyword" extra, in the "sortType" order ("default" or "price"); no
 * keyword lists every course. A row opens its course; the keyword line opens the keyword search,
 * whose keyword replaces this one.
 */
public class SearchListActivity extends TranslucentActivity {
    /**
     * Changed by onActivityResult; sortType is never changed after onCreate.
     */
    private String keyword;
    private String sortType;
    /**
     * Index-aligned with the adapter's rows.
     */
    private ArrayList<TeacherCourseItem> courses = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_list);
        keyword = getIntent().getStringExtra("keyword");
        sortType = getIntent().getStringExtra("sortType");
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView listView = (ListView) findViewById(R.id.search_list_lv);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new CourseClickListener(this));
        findViewById(R.id.search_list_keyword).setOnClickListener(new KeywordClickListener(this));
        // The first search uses the intent's keyword and sort.
        search();
    }

    private void search() {
        ((TextView) findViewById(R.id.search_list_keyword)).setText(keyword);
        // Each call sends a new request, and every answer that arrives replaces the rows.
        HttpClient.get(ApiUrls.buildUrl("ptlist/search", "keyword", keyword, "sort", sortType), new SearchCallback(this));
    }

    private void showCourses(ArrayList<TeacherCourseItem> found) {
        courses = found;
        adapter.clear();
        for (TeacherCourseItem course : courses) {
            // One line per course: name and price.
            adapter.add(course.course_name + "  ¥" + course.price);
        }
        // The empty view shows only when no course matched.
        findViewById(R.id.search_list_empty).setVisibility(courses.size() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling the keyword screen keeps the old keyword and list.
        if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
            // A result without the extra sets keyword to null, which searches with no keyword.
            keyword = data.getStringExtra("keyword");
            search();
        }
    }

    /**
     * The Gson target for the answer: the error code as text and the course list under data.
     */
    static class SearchResult {
        String error;
        ArrayList<TeacherCourseItem> data;
    }

    static class SearchCallback extends HttpStringCallback {
        private SearchListActivity activity;

        SearchCallback(SearchListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(String response) {
            SearchResult result = new Gson().fromJson(response, SearchResult.class);
            if (result != null && "0".equals(result.error) && result.data != null) {
                activity.showCourses(result.data);
            }
        }
    }

    static class CourseClickListener implements AdapterView.OnItemClickListener {
        private SearchListActivity activity;

        CourseClickListener(SearchListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(activity, CourseDetailActivity.class);
            // Passes the course object itself as the extra.
            intent.putExtra("courseItem", activity.courses.get(position));
            activity.startActivity(intent);
            new ActivityAnimator().playOpenAnimation(activity);
        }
    }

    static class KeywordClickListener implements View.OnClickListener {
        private SearchListActivity activity;

        KeywordClickListener(SearchListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(activity, SearchMainActivity.class);
            // The current keyword goes along under tempKeyword.
            intent.putExtra("tempKeyword", activity.keyword);
            // Request code 0 is the one onActivityResult checks.
            activity.startActivityForResult(intent, 0);
        }
    }
}
