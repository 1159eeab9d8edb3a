/*
 * Holds a group's price figures: aa_pay, group_price, need_pay, third_party_payment and xuebi_pay,
 * each kept as a String.
 */
package com.brinedex.appdroid.model.groupdetail;

public class Price {
    private String aa_pay;
    private String group_price;
    private String need_pay;
    private String third_party_payment;
    private String xuebi_pay;

    public String getAa_pay() {
        return aa_pay;
    }

    /**
     * Amounts are text, so any sum or comparison needs parsing first, and no relation between
     * group_price and need_pay is kept here.
     */
    public String getGroup_price() {
        return group_price;
    }

    public String getNeed_pay() {
        return need_pay;
    }

    public String getThird_party_payment() {
        return third_party_payment;
    }

    public String getXuebi_pay() {
        return xuebi_pay;
    }

    public void setAa_pay(String aa_pay) {
        this.aa_pay = aa_pay;
    }

    public void setGroup_price(String group_price) {
        this.group_price = group_price;
    }

    public void setNeed_pay(String need_pay) {
        this.need_pay = need_pay;
    }

    /**
     * third_party_payment is stored as given, with no link to the other amounts.
     */
    public void setThird_party_payment(String third_party_payment) {
        this.third_party_payment = third_party_payment;
    }

    public void setXuebi_pay(String xuebi_pay) {
        this.xuebi_pay = xuebi_pay;
    }
}
