/*
 * Holds payment data: price, title, xuebi and third-party amounts as BaseKV pairs, the payment
 * ways, discount blocks, the new xuebi block and a countdown. Every field is private with a getter
 * and setter except chat, which is public and has none. The constructor fills nothing, so each
 * field reads null until set.
 */
package com.brinedex.appdroid.model.payinfo;

import java.util.ArrayList;

public class PayData {
    private BaseKV order_price; //订单 总额
    private String group_id; // 组id
    private BaseKV order_title; // 组名
    private ArrayList<PayWay> pay; //支付方式
    private BaseKV xuebi;  //拥有的雪币
    private String default_pay;
    public ChatInfo chat;
    private BaseKV third_party_payment; //非官方钱
    /**
     * Its elements are Parcelable on their own, though PayData itself is not.
     */
    private ArrayList<PayInfoDiscountList> yhq_list;   // 优惠列表。

    /**
     * Getter sits above its field; yhq_new is a single PayInfoDiscount, separate from the yhq_list
     * entries.
     */
    public PayInfoDiscount getYhq_new() {
        return yhq_new;
    }

    private PayInfoDiscount yhq_new; //优惠券
    private PayInfoXbNew xb_new; //雪币新版
    private PayInfoCountDown countdown; //倒计时。

    public PayData(){
    }

    public PayInfoCountDown getCountdown() {
        return countdown;
    }

    public String getDefault_pay() {
        return default_pay;
    }

    public String getGroup_id() {
        return group_id;
    }

    public BaseKV getOrder_price() {
        return order_price;
    }

    public BaseKV getOrder_title() {
        return order_title;
    }

    /**
     * Returns the list itself, not a copy, so caller edits change this PayData.
     */
    public ArrayList<PayWay> getPay() {
        return pay;
    }

    public BaseKV getThird_party_payment() {
        return third_party_payment;
    }

    public PayInfoXbNew getXb_new() {
        return xb_new;
    }

    public BaseKV getXuebi() {
        return xuebi;
    }

    /**
     * Same as getPay: the live list is handed out.
     */
    public ArrayList<PayInfoDiscountList> getYhq_list() {
        return yhq_list;
    }

    public void setCountdown(PayInfoCountDown countdown) {
        this.countdown = countdown;
    }

    public void setDefault_pay(String default_pay) {
        this.default_pay = default_pay;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public void setOrder_price(BaseKV order_price) {
        this.order_price = order_price;
    }

    public void setOrder_title(BaseKV order_title) {
        this.order_title = order_title;
    }

    public void setPay(ArrayList<PayWay> pay) {
        this.pay = pay;
    }

    public void setThird_party_payment(BaseKV third_party_payment) {
        this.third_party_payment = third_party_payment;
    }

    public void setXb_new(PayInfoXbNew xb_new) {
        this.xb_new = xb_new;
    }

    public void setXuebi(BaseKV xuebi) {
        this.xuebi = xuebi;
    }

    public void setYhq_list(ArrayList<PayInfoDiscountList> yhq_list) {
        this.yhq_list = yhq_list;
    }

    public void setYhq_new(PayInfoDiscount yhq_new) {
        this.yhq_new = yhq_new;
    }
}
