/*
 * Holds video_url plus has_video, which defaults to false when never assigned.
 */
package com.brinedex.appdroid.model.teacherinfo;

public class TeacherVideo {

    public String video_url;
    public boolean has_video;

}
