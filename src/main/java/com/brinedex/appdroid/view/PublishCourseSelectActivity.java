/*
 * Lets the user pick one course from the list passed in the "courseData" extra, and returns the
 * same list under the same key with isChecked true only on the chosen course. The adapter reads
 * the activity's courses field directly. initCourseList checks the first course that arrived
 * checked. Tapping a row and mOnBackPress both end on the same result-and-finish path.
 */
package com.brinedex.appdroid.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.brinedex.appdroid.R;
import com.brinedex.appdroid.model.selectcourse.SelectCourses;
import com.brinedex.appdroid.tools.ActivityAnimator;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class PublishCourseSelectActivity extends TranslucentActivity {
    /**
     * The list from the intent. It is changed in place and sent back as the result.
     */
    private ArrayList<SelectCourses> courses;
    private ListView listView;

    /**
     * getCount and getItem read courses instead of the ArrayAdapter's own storage, so the list
     * size always comes from the intent's data.
     */
    public class CourseAdapter extends ArrayAdapter {
        LayoutInflater inflater;

        public CourseAdapter(Context context, int i) {
            super(context, i);
            inflater = LayoutInflater.from(context);
        }

        public SelectCourses getCourse(int i) {
            return courses.get(i);
        }

        @Override
        public int getCount() {
            return courses.size();
        }

        @Override
        public Object getItem(int i) {
            return getCourse(i);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewgroup) {
            view = inflater.inflate(R.layout.view_single_choice, null);
            ((CheckedTextView) view).setText(getCourse(i).course_title);
            return view;
        }


    }



    private void initCourseList() {
        courses = getIntent().getParcelableArrayListExtra("courseData");
        listView = (ListView) findViewById(R.id.publish_foot_print_course_select_lv);
        CourseAdapter adapter = new CourseAdapter(this, 0);
        listView.setAdapter(adapter);
        // Only the first course that arrived checked is marked. The loop stops there even if
        // others were checked.
        for (int i = 0; i < courses.size(); i++) {
            if (courses.get(i).isChecked) {
                listView.setItemChecked(i, true);
                break;
            }
        }
        listView.requestFocus();
        listView.setOnItemClickListener(new CourseItemClickListener(this));
    }

    public void mOnBackPress(View view) {
        // When no row is checked this gives ListView.INVALID_POSITION, which matches no index, so
        // every course comes back unchecked.
        int userSelect = listView.getCheckedItemPosition();
        for (int i = 0; i < courses.size(); i++) {
            // With userSelect 2 among four courses, only index 2 ends up true and the rest false.
            courses.get(i).isChecked = (i == userSelect);
        }
        Intent data = new Intent();
        data.putParcelableArrayListExtra("courseData", courses);
        setResult(RESULT_OK, data);
        this.finish();
        // Runs after finish so the closing animation replaces the default one.
        new ActivityAnimator().playBackAnimation(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_course_select);
        initCourseList();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("雪印发布_关联课程");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("雪印发布_关联课程");
        MobclickAgent.onResume(this);
    }

    /** A tapped course becomes the choice, and the list returns it at once. */
    static class CourseItemClickListener implements AdapterView.OnItemClickListener {
        private final PublishCourseSelectActivity activity;

        CourseItemClickListener(PublishCourseSelectActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Checking the row first means mOnBackPress reads the tapped position as the choice.
            activity.listView.setItemChecked(position, true);
            activity.mOnBackPress(view);
        }
    }
}
