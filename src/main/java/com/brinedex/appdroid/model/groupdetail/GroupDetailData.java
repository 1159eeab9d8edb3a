/*
 * Gathers every section of one group detail answer: action, chat, class info, countdown, course,
 * gift, members, notice, order lines, order button, price, share, status and wanfa_info. Each
 * section is its own object behind a plain getter and setter. Any one of them may be null when
 * absent, so readers must check before use. order reuses BaseKV from the payinfo package rather
 * than a type of its own.
 */
package com.brinedex.appdroid.model.groupdetail;

import com.brinedex.appdroid.model.payinfo.BaseKV;

import java.util.List;

public class GroupDetailData {
    private GroupDetailAction action;
    private Chat chat;
    private ClassInfo class_info;
    private Countdown countdown;
    private Course course;
    /**
     * The field gift_icon holds a Gift, so getGift_icon returns the whole Gift with its enable
     * flag and text pieces.
     */
    private Gift gift_icon;
    /**
     * group_id is the only plain String here; every other field is a nested section or a list.
     */
    private String group_id;
    /**
     * member and order are Lists, and their getters hand back the stored list itself, so changes
     * made through them change this object.
     */
    private List<Member> member;
    private Notice notice;
    private List<BaseKV> order;
    private OrderButton order_button;
    private Price price;
    private Share share;
    private Status status;
    /**
     * wanfa_info is typed PlayMethod, and its getter and setter keep the wanfa_info name.
     */
    private PlayMethod wanfa_info;

    public GroupDetailAction getAction() {
        return action;
    }

    public Chat getChat() {
        return chat;
    }

    public ClassInfo getClass_info() {
        return class_info;
    }

    public Countdown getCountdown() {
        return countdown;
    }

    public Course getCourse() {
        return course;
    }

    public Gift getGift_icon() {
        return gift_icon;
    }

    public String getGroup_id() {
        return group_id;
    }

    public List<Member> getMember() {
        return member;
    }

    public Notice getNotice() {
        return notice;
    }

    public List<BaseKV> getOrder() {
        return order;
    }

    public OrderButton getOrder_button() {
        return order_button;
    }

    public Price getPrice() {
        return price;
    }

    public Share getShare() {
        return share;
    }

    public Status getStatus() {
        return status;
    }

    public PlayMethod getWanfa_info() {
        return wanfa_info;
    }

    public void setAction(GroupDetailAction action) {
        this.action = action;
    }

    public void setChat(Chat chat) {
        this.chat = chat;
    }

    public void setClass_info(ClassInfo class_info) {
        this.class_info = class_info;
    }

    public void setCountdown(Countdown countdown) {
        this.countdown = countdown;
    }

    public void setCourse(Course course) {
        this.course = course;
    }

    public void setGift_icon(Gift gift_icon) {
        this.gift_icon = gift_icon;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public void setMember(List<Member> member) {
        this.member = member;
    }

    public void setNotice(Notice notice) {
        this.notice = notice;
    }

    public void setOrder(List<BaseKV> order) {
        this.order = order;
    }

    public void setOrder_button(OrderButton order_button) {
        this.order_button = order_button;
    }

    public void setPrice(Price price) {
        this.price = price;
    }

    public void setShare(Share share) {
        this.share = share;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public void setWanfa_info(PlayMethod wanfa_info) {
        this.wanfa_info = wanfa_info;
    }
}
