/*
 * Wraps an error string and a list of ScheduleData. The getter returns the stored list itself, and
 * the setter keeps the caller's list without copying it.
 */
package com.brinedex.appdroid.model.schedule;

import java.util.ArrayList;

public class ScheduleResult {
    private String error;

    private ArrayList<ScheduleData> data;

    public String getError ()
    {
        return error;
    }

    public ArrayList<ScheduleData> getData ()
    {
        return data;
    }

    public void setError (String error)
    {
        this.error = error;
    }

    public void setData (ArrayList<ScheduleData> data)
    {
        this.data = data;
    }
}
