/*
 * Lists the courses passed in the launching intent under "courseList" in a vertical RecyclerView
 * with gray horizontal dividers, through CourseListAdapter. A missing list shows a toast instead
 * and leaves the list unset. Page views are reported to the analytics SDK on resume and pause.
 */
package com.brinedex.appdroid.view;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.brinedex.appdroid.R;
import com.brinedex.appdroid.model.teacherinfo.TeacherCourseItem;
import com.brinedex.appdroid.view.adapter.CourseListAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class CourseListActivity extends TranslucentActivity {

    private ArrayList<TeacherCourseItem> courseList;

    /**
     * Needs courseList to be set first because the adapter receives it. Dividers are drawn with a
     * one-pixel anti-aliased gray paint, and setHasFixedSize tells the view that item changes
     * don't alter its own size.
     */
    private void setupRecyclerView() {
        RecyclerView rv = (RecyclerView) findViewById(R.id.course_list_rv);
        rv.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        rv.setLayoutManager(llm);

        Paint p = new Paint();
        p.setStrokeWidth(1);
        p.setColor(getResources().getColor(R.color.divider_gray));
        p.setAntiAlias(true);
        RecyclerView.ItemDecoration dividerItemDecoration =
                new com.marshalchen.ultimaterecyclerview.divideritemdecoration.HorizontalDividerItemDecoration.Builder(this).paint(p).build();
        rv.addItemDecoration(dividerItemDecoration);

        CourseListAdapter adapter = new CourseListAdapter(courseList);
        rv.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_list);

        // A null result means the extra was absent, so the list view is never set up.
        courseList = getIntent().getParcelableArrayListExtra("courseList");
        if (courseList != null) {
            setupRecyclerView();
        } else {
            Toast.makeText(this, "课程列表为空", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("课程列表");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("课程列表");
        MobclickAgent.onResume(this);
    }

}
