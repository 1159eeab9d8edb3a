/*
 * Pairs a row kind with its data so that one list can mix scheduled classes and courses still to
 * schedule.
 */
package com.brinedex.appdroid.view.adapter.item;

import com.brinedex.appdroid.model.schedule.NotScheduleData;
import com.brinedex.appdroid.model.schedule.ScheduleData;
import com.brinedex.appdroid.view.adapter.MyScheduleMultiViewTypeAdapter;

/**
 * One row of the not-yet-attended list: a scheduled class or a course's lessons still to
 * schedule. viewType says which of the two is set.
 */
public class ScheduleItem {
    public ScheduleData schedule;
    public NotScheduleData notSchedule;
    public MyScheduleMultiViewTypeAdapter.ScheduleViewType viewType;

    /**
     * Takes both data slots; pass null for the one viewType doesn't use, e.g. a scheduled row gets
     * a ScheduleData and a null NotScheduleData.
     */
    public ScheduleItem(ScheduleData schedule, NotScheduleData notSchedule,
                        MyScheduleMultiViewTypeAdapter.ScheduleViewType viewType) {
        this.schedule = schedule;
        this.notSchedule = notSchedule;
        this.viewType = viewType;
    }
}
