/*
 * Feeds a schedule list from one ScheduleItem list that holds two kinds of rows: classes with a
 * set time, and courses whose lessons have none yet. addItem wraps each incoming data object in a
 * ScheduleItem tagged SCHEDULED or NOTSHEDULE. The two binders share that list, count their own
 * rows with countOf, and bind the row at the adapter-wide position. notifyDataChanged redraws the
 * list once items have been added.
 */
package com.brinedex.appdroid.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinedex.appdroid.R;
import com.brinedex.appdroid.model.schedule.NotScheduleData;
import com.brinedex.appdroid.model.schedule.ScheduleData;
import com.brinedex.appdroid.view.adapter.item.ScheduleItem;
import com.marshalchen.ultimaterecyclerview.UltimateDifferentViewTypeAdapter;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.multiViewTypes.DataBinder;

import java.util.ArrayList;

public class MyScheduleMultiViewTypeAdapter extends UltimateDifferentViewTypeAdapter<MyScheduleMultiViewTypeAdapter.ScheduleViewType> {
    /**
     * Shared by reference with both binders; its order is the display order.
     */
    private ArrayList<ScheduleItem> items = new ArrayList<>();

    public MyScheduleMultiViewTypeAdapter(){

        // Both binders get this adapter and the same list, then are registered under their types.
        this.scheduledAdapter = new MyScheduleScheduledAdapter(this, items);
        this.notScheduledAdapter = new MyScheduleNotScheduledAdapter(this, items);

        this.putBinder(ScheduleViewType.SCHEDULED, this.scheduledAdapter);
        this.putBinder(ScheduleViewType.NOTSHEDULE, this.notScheduledAdapter);

    }

    private MyScheduleScheduledAdapter scheduledAdapter;
    private MyScheduleNotScheduledAdapter notScheduledAdapter;

    /**
     * Tags the row by the object's class. Anything else, null included, fails both instanceof
     * checks and is dropped without error. No change notice is sent here.
     */
    public void addItem(Object obj){

        if(obj instanceof ScheduleData){

            // Only the slot matching the type is filled and the other stays null, so each binder
            // reads only its own field.
            items.add(new ScheduleItem((ScheduleData)obj, null, ScheduleViewType.SCHEDULED));

        } else if(obj instanceof NotScheduleData){

            items.add(new ScheduleItem(null, (NotScheduleData)obj, ScheduleViewType.NOTSHEDULE));

        }

    }

    @Override
    public UltimateRecyclerviewViewHolder getViewHolder(View view) {
        Log.e("TAG", "getViewHolder() called with: view = [" + view + "]");
        return null;
    }

    @Override
    public UltimateRecyclerviewViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        Log.e("TAG", "onCreateViewHolder() called with: parent = [" + viewGroup + "]");
        return null;
    }

    @Override
    public int getAdapterItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int i) {

    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {
        return null;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public long generateHeaderId(int i) {
        return 0;
    }

    /**
     * getEnumFromOrdinal maps by declaration order: 0 is SCHEDULED, 1 is NOTSHEDULE. Any other int
     * throws ArrayIndexOutOfBoundsException.
     */
    public static enum ScheduleViewType {
        SCHEDULED,
        NOTSHEDULE
    }

    @Override
    public ScheduleViewType getEnumFromPosition(int position) {
        // position must lie between 0 and size minus one, or the ArrayList throws
        // IndexOutOfBoundsException.
        return this.items.get(position).viewType;
    }

    @Override
    public ScheduleViewType getEnumFromOrdinal(int viewType) {
        return ScheduleViewType.values()[viewType];
    }

    @Override
    public void onBindViewHolder(UltimateRecyclerviewViewHolder holder, int i) {

        // Dispatch goes by holder class, and each binder reads the row at this same adapter-wide
        // position.
        if(holder instanceof MyScheduleScheduledAdapter.ScheduledViewHolder){

            this.scheduledAdapter.bindViewHolder((MyScheduleScheduledAdapter.ScheduledViewHolder)holder, i);

        } else if(holder instanceof MyScheduleNotScheduledAdapter.NotScheduledViewHolder){

            this.notScheduledAdapter.bindViewHolder((MyScheduleNotScheduledAdapter.NotScheduledViewHolder)holder, i);

        }

    }

    /**
     * Redraws the list after items were added.
     */
    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    static int countOf(ArrayList<ScheduleItem> items, ScheduleViewType viewType) {
        // Scans the whole list per call. For example, rows SCHEDULED, NOTSHEDULE, SCHEDULED give 2
        // for SCHEDULED.
        int count = 0;
        for (ScheduleItem item : items) {
            if (item.viewType == viewType) {
                count++;
            }
        }
        return count;
    }

    /**
     * A scheduled class: course, lesson number, time, teacher and place.
     */
    public static class MyScheduleScheduledAdapter extends DataBinder<MyScheduleScheduledAdapter.ScheduledViewHolder> {
        private ArrayList<ScheduleItem> items;

        public MyScheduleScheduledAdapter(MyScheduleMultiViewTypeAdapter adapter, ArrayList<ScheduleItem> items) {
            super(adapter);
            this.items = items;
        }

        @Override
        public ScheduledViewHolder newViewHolder(ViewGroup parent) {
            return new ScheduledViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_schedule_scheduled, parent, false));
        }

        @Override
        public void bindViewHolder(ScheduledViewHolder holder, int position) {
            ScheduleData data = items.get(position).schedule;
            holder.title.setText(data.getCourse_title());
            // Lesson number over lesson count: lesson 3 of 10 shows 3/10.
            holder.lesson.setText(data.getLesson_no() + "/" + data.getLesson_qty());
            holder.time.setText(data.getIntuitiondate());
            holder.teacher.setText(data.getTeacher_name());
            holder.address.setText(data.getAddress());
        }

        @Override
        public int getItemCount() {
            return countOf(items, ScheduleViewType.SCHEDULED);
        }

        public static class ScheduledViewHolder extends UltimateRecyclerviewViewHolder {
            TextView title, lesson, time, teacher, address;

            public ScheduledViewHolder(View itemView) {
                super(itemView);
                title = (TextView) itemView.findViewById(R.id.schedule_title);
                lesson = (TextView) itemView.findViewById(R.id.schedule_lesson);
                time = (TextView) itemView.findViewById(R.id.schedule_time);
                teacher = (TextView) itemView.findViewById(R.id.schedule_teacher);
                address = (TextView) itemView.findViewById(R.id.schedule_address);
            }
        }
    }

    /**
     * A course's lessons that have no class time yet.
     */
    public static class MyScheduleNotScheduledAdapter extends DataBinder<MyScheduleNotScheduledAdapter.NotScheduledViewHolder> {
        private ArrayList<ScheduleItem> items;

        public MyScheduleNotScheduledAdapter(MyScheduleMultiViewTypeAdapter adapter, ArrayList<ScheduleItem> items) {
            super(adapter);
            this.items = items;
        }

        @Override
        public NotScheduledViewHolder newViewHolder(ViewGroup parent) {
            return new NotScheduledViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_schedule_not_scheduled, parent, false));
        }

        @Override
        public void bindViewHolder(NotScheduledViewHolder holder, int position) {
            NotScheduleData data = items.get(position).notSchedule;
            // The numerator is the length of the unscheduled array, and a null array counts as 0.
            // For example, 4 unscheduled lessons of 12 show 4/12.
            String[] unscheduled = data.getUnsch();
            holder.title.setText(data.getCourse_title());
            holder.teacher.setText(data.getTeacher_name());
            holder.lessons.setText((unscheduled == null ? 0 : unscheduled.length) + "/" + data.getLesson_qty());
        }

        @Override
        public int getItemCount() {
            return countOf(items, ScheduleViewType.NOTSHEDULE);
        }

        public static class NotScheduledViewHolder extends UltimateRecyclerviewViewHolder {
            TextView title, teacher, lessons;

            public NotScheduledViewHolder(View itemView) {
                super(itemView);
                // Uses the same title and teacher ids as the scheduled row, found within its own
                // layout.
                title = (TextView) itemView.findViewById(R.id.schedule_title);
                teacher = (TextView) itemView.findViewById(R.id.schedule_teacher);
                lessons = (TextView) itemView.findViewById(R.id.schedule_unscheduled);
            }
        }
    }

}
