package com.brinedex.appdroid.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.brinedex.appdroid.model.schedule.NotScheduleData;
import com.brinedex.appdroid.model.schedule.ScheduleData;
import com.brinedex.appdroid.view.adapter.item.ScheduleItem;
import com.marshalchen.ultimaterecyclerview.d;

import java.util.ArrayList;

/**
 * Two-type adapter in which each ScheduleItem holds either a ScheduleData or a NotScheduleData,
 * with the other slot left null.
 */
public class MyScheduleMultiViewTypeAdapter extends d {
    private ArrayList<ScheduleItem> items = new ArrayList<>();

    public MyScheduleMultiViewTypeAdapter(){

        // Both binders are built before they are passed to the registration calls below.
        this.scheduledAdapter = new MyScheduleScheduledAdapter(this, items);
        this.notScheduledAdapter = new MyScheduleNotScheduledAdapter(this, items);

        this.a(ScheduleViewType.SCHEDULED, this.scheduledAdapter);
        this.a(ScheduleViewType.NOTSHEDULE, this.notScheduledAdapter);

    }

    private MyScheduleScheduledAdapter scheduledAdapter;
    private MyScheduleNotScheduledAdapter notScheduledAdapter;

    /**
     * Any other object, including null, is dropped without error, since instanceof is false for
     * it.
     */
    public void addItem(Object obj){

        if(obj instanceof ScheduleData){

            items.add(new ScheduleItem((ScheduleData)obj, null, ScheduleViewType.SCHEDULED));

        } else if(obj instanceof NotScheduleData){

            items.add(new ScheduleItem(null, (NotScheduleData)obj, ScheduleViewType.NOTSHEDULE));

        }

    }

    @Override
    public RecyclerView.ViewHolder b(View view) {
        Log.e("TAG", "getViewHolder() called with: view = [" + view + "]");
        return null;
    }

    @Override
    public RecyclerView.ViewHolder c(ViewGroup viewGroup) {
        Log.e("TAG", "onCreateViewHolder() called with: parent = [" + viewGroup + "]");
        return null;
    }

    @Override
    public int e() {
        return this.items.size();
    }

    @Override
    public void c(RecyclerView.ViewHolder holder, int i) {

    }

    @Override
    public RecyclerView.ViewHolder b(ViewGroup viewGroup) {
        return null;
    }

    @Override
    public int a() {
        return this.items.size();
    }

    @Override
    public long f(int i) {
        return 0;
    }

    /**
     * Declaration order fixes h's mapping: 0 is SCHEDULED and 1 is NOTSHEDULE. Any other int
     * throws ArrayIndexOutOfBoundsException.
     */
    public static enum ScheduleViewType {
        SCHEDULED,
        NOTSHEDULE
    }

    @Override
    public Enum g(int position) {
        return this.items.get(position).viewType;
    }

    @Override
    public Enum h(int viewType) {
        return ScheduleViewType.values()[viewType];
    }

    @Override
    public void a(RecyclerView.ViewHolder holder, int i) {

        if(holder instanceof MyScheduleScheduledAdapter.ScheduledViewHolder){

            this.scheduledAdapter.a((MyScheduleScheduledAdapter.ScheduledViewHolder)holder, i);

        } else if(holder instanceof MyScheduleNotScheduledAdapter.NotScheduledViewHolder){

            this.notScheduledAdapter.a((MyScheduleNotScheduledAdapter.NotScheduledViewHolder)holder, i);

        }

    }

}
