/*
 * Groups seven string counters and score values for one teacher_id, exposed through plain getters
 * and setters with no validation or defaults.
 */
package com.brinedex.appdroid.model.teacherdetail;

public class Summary {
    /**
     * The four *_num counts are Strings, so a caller that sums or compares them must parse each
     * one; an empty or null value is passed through untouched.
     */
    private String class_num;
    private String comment_num;
    private String footprint_num;
    private String grouping_num;
    /**
     * Score and score_txt are stored separately, so nothing here keeps the text in step with the
     * score value.
     */
    private String score;
    private String score_txt;
    private String teacher_id;

    public String getClass_num() {
        return class_num;
    }

    public String getComment_num() {
        return comment_num;
    }

    public String getFootprint_num() {
        return footprint_num;
    }

    public String getGrouping_num() {
        return grouping_num;
    }

    public String getScore() {
        return score;
    }

    public String getScore_txt() {
        return score_txt;
    }

    public String getTeacher_id() {
        return teacher_id;
    }

    public void setClass_num(String class_num) {
        this.class_num = class_num;
    }

    public void setComment_num(String comment_num) {
        this.comment_num = comment_num;
    }

    public void setFootprint_num(String footprint_num) {
        this.footprint_num = footprint_num;
    }

    public void setGrouping_num(String grouping_num) {
        this.grouping_num = grouping_num;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setScore_txt(String score_txt) {
        this.score_txt = score_txt;
    }

    public void setTeacher_id(String teacher_id) {
        this.teacher_id = teacher_id;
    }

}
