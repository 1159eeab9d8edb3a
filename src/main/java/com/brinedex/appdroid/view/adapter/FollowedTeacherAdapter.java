/*
 * Lists teachers from a list shared with the caller, each row showing the teacher's picture and
 * real name. Adapter positions skip the optional custom header before indexing into the list. Each
 * holder keeps its bound teacher, so a tap can act on the teacher itself. What a tap does depends
 * on the hosting screen: an action sheet on TeacherFollowedActivity, otherwise a
 * TeacherDetailActivity page opened with the teacher's id.
 */
package com.brinedex.appdroid.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinedex.appdroid.R;
import com.brinedex.appdroid.model.teacherfollowed.TeacherFollowedData;
import com.brinedex.appdroid.view.TeacherDetailActivity;
import com.brinedex.appdroid.view.TeacherFollowedActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;

import java.util.ArrayList;

/**
 * Teachers, each picture and name. On the followed-teachers screen a tap opens the teacher's
 * action sheet; elsewhere it opens the teacher's page.
 */
public class FollowedTeacherAdapter extends UltimateViewAdapter<RecyclerView.ViewHolder> {
    /**
     * The caller's list is kept by reference, so remove() also changes the caller's list.
     */
    private ArrayList<TeacherFollowedData> teachers;

    public FollowedTeacherAdapter(ArrayList<TeacherFollowedData> teachers) {
        this.teachers = teachers;
    }

    /**
     * Removes by equals; a teacher not in the list changes nothing but still causes a full
     * refresh.
     */
    public void remove(TeacherFollowedData teacher) {
        teachers.remove(teacher);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(View view) {
        return new UltimateRecyclerviewViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new TeacherViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_followed_teacher_item, parent, false));
    }

    @Override
    public int getAdapterItemCount() {
        return teachers.size();
    }

    @Override
    public long generateHeaderId(int position) {
        // All rows share header id 0, so there are no sticky sections.
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // With a parallax header the list's first position is the header's.
        int index = customHeaderView != null ? position - 1 : position;
        // Positions that resolve outside the list, and holders that are not TeacherViewHolder, are
        // left unbound.
        if (holder instanceof TeacherViewHolder && index >= 0 && index < teachers.size()) {
            TeacherFollowedData teacher = teachers.get(index);
            TeacherViewHolder row = (TeacherViewHolder) holder;
            // The holder keeps the teacher for onClick.
            row.teacher = teacher;
            // An empty picture URL skips loading, so the row keeps whatever image it already had.
            if (!TextUtils.isEmpty(teacher.img_dl)) {
                row.avatar.setImageURI(Uri.parse(teacher.img_dl));
            }
            row.name.setText(teacher.realname);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    static class TeacherViewHolder extends UltimateRecyclerviewViewHolder implements View.OnClickListener {
        SimpleDraweeView avatar;
        TextView name;
        TeacherFollowedData teacher;

        TeacherViewHolder(View itemView) {
            super(itemView);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.followed_teacher_avatar);
            name = (TextView) itemView.findViewById(R.id.followed_teacher_name);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A holder that has never been bound to a teacher ignores taps.
            if (teacher == null) {
                return;
            }
            Context context = v.getContext();
            // The type of the hosting screen decides the action, so the same adapter serves the
            // followed list and other screens.
            if (context instanceof TeacherFollowedActivity) {
                ((TeacherFollowedActivity) context).showActionSheet(teacher);
            } else {
                Intent intent = new Intent(context, TeacherDetailActivity.class);
                // Only the teacher's id is passed, under "teacherID".
                intent.putExtra("teacherID", teacher.id);
                context.startActivity(intent);
            }
        }
    }
}
