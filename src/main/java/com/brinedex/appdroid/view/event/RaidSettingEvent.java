/*
 * Public fields only; the chosen address's position is a latitude and longitude pair.
 */
package com.brinedex.appdroid.view.event;

/**
 * Class time, address, comment and the address's position set for a group to be opened.
 */
public class RaidSettingEvent {
    public String time;
    public String address;
    public String comment;
    public double latitude;
    public double longitude;
}
