/*
 * Shows a caller-supplied list of teacher courses as rows with a cover image, name and price. Each
 * holder remembers the course it was last bound to, so a tap can pass that course to
 * CourseDetailActivity and then play the open animation.
 */
package com.brinedex.appdroid.view.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinedex.appdroid.R;
import com.brinedex.appdroid.model.teacherinfo.TeacherCourseItem;
import com.brinedex.appdroid.tools.ActivityAnimator;
import com.brinedex.appdroid.view.CourseDetailActivity;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

/**
 * The courses, each its cover, name and price. A tap opens the course's detail page.
 */
public class CourseListAdapter extends RecyclerView.Adapter<CourseListAdapter.CourseViewHolder> {

    /**
     * The list is kept by reference, not copied, so the caller's later changes show after a notify
     * call.
     */
    private ArrayList<TeacherCourseItem> courses;

    public CourseListAdapter(ArrayList<TeacherCourseItem> courses) {
        this.courses = courses;
    }

    @Override
    public CourseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CourseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_teacherinfo_course, parent, false));
    }

    @Override
    public void onBindViewHolder(CourseViewHolder holder, int position) {
        TeacherCourseItem course = courses.get(position);
        // The holder stores the course so that onClick knows which one to open.
        holder.course = course;
        holder.name.setText(course.course_name);
        holder.price.setText(course.price);
        // Only a non-empty cover URL is parsed and loaded.
        if (!TextUtils.isEmpty(course.coverimg)) {
            holder.cover.setImageURI(Uri.parse(course.coverimg));
        }
    }

    @Override
    public int getItemCount() {
        return courses.size();
    }

    static class CourseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        SimpleDraweeView cover;
        TextView name;
        TextView price;
        TeacherCourseItem course;

        CourseViewHolder(View itemView) {
            super(itemView);
            cover = (SimpleDraweeView) itemView.findViewById(R.id.course_img);
            name = (TextView) itemView.findViewById(R.id.course_name);
            price = (TextView) itemView.findViewById(R.id.course_price);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The cast throws if the row's context is not an Activity.
            Activity activity = (Activity) v.getContext();
            Intent intent = new Intent(activity, CourseDetailActivity.class);
            // The whole course object travels under "courseItem" to the detail screen.
            intent.putExtra("courseItem", course);
            activity.startActivity(intent);
            // The transition animation runs after the new screen has been started.
            new ActivityAnimator().playOpenAnimation(activity);
        }
    }
}
