/*
 * Lists attended classes, one row per ScheduleData, with an optional caller-supplied footer view
 * as the last row. Callers add items and set or clear the footer, then call notifyDataChanged,
 * because none of these mutators refreshes the list on its own. The row count and the view type
 * both depend on items.size(), so the footer is always the position just after the last item.
 */
package com.brinedex.appdroid.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinedex.appdroid.R;
import com.brinedex.appdroid.model.schedule.ScheduleData;

import java.util.ArrayList;

/**
 * The attended classes, then the footer (when one is added).
 */
public class LearnedScheduleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View types: positions before items.size() are TYPE_ITEM and the rest are TYPE_FOOTER.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;

    private final ArrayList<ScheduleData> items = new ArrayList<>();
    /**
     * Null means no footer row; otherwise this one view becomes the footer holder's itemView.
     */
    private View footerView;

    /**
     * Appends without notifying; call notifyDataChanged afterwards.
     */
    public void addItem(ScheduleData data) {
        items.add(data);
    }

    public void addFooter(View footer) {
        footerView = footer;
    }

    public View getFooterView() {
        return footerView;
    }

    public void removeFooter() {
        footerView = null;
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The footer adds one row. For example, 3 classes with a footer give 4 rows: positions 0
        // to 2 for the classes and 3 for the footer.
        return items.size() + (footerView == null ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        return position < items.size() ? TYPE_ITEM : TYPE_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            // An anonymous subclass, since RecyclerView.ViewHolder is abstract; it only wraps the
            // footer view.
            return new RecyclerView.ViewHolder(footerView) {
            };
        }
        return new LearnedViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_schedule_scheduled, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer holders are skipped, so items.get is reached only for item positions.
        if (holder instanceof LearnedViewHolder) {
            ScheduleData data = items.get(position);
            LearnedViewHolder row = (LearnedViewHolder) holder;
            row.title.setText(data.getCourse_title());
            // Shows progress as lesson number over lesson count, e.g. 3 and 10 give "3/10".
            row.lesson.setText(data.getLesson_no() + "/" + data.getLesson_qty());
            row.time.setText(data.getIntuitiondate());
            row.teacher.setText(data.getTeacher_name());
            row.address.setText(data.getAddress());
        }
    }

    static class LearnedViewHolder extends RecyclerView.ViewHolder {
        TextView title, lesson, time, teacher, address;

        LearnedViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.schedule_title);
            lesson = (TextView) itemView.findViewById(R.id.schedule_lesson);
            time = (TextView) itemView.findViewById(R.id.schedule_time);
            teacher = (TextView) itemView.findViewById(R.id.schedule_teacher);
            address = (TextView) itemView.findViewById(R.id.schedule_address);
        }
    }
}
