package com.brinedex.appdroid.model.cancelgroup;

/**
 * Every field here is a String, including paid, which the note describes as a yes/no value.
 */
public class CancelGroupData {

    //paid	是否支付
    //refund_account	用户退款帐号
    //refund_realname	用户退款名称
    //bname	用户退款银行名称
    //placeholder	退款帐号填写提示
    //title	退款过程申述标题
    //desc	退款过程申述描述
    //submit_more	最后退款提交申述
    public String paid;
    public String refund_account;
    public String refund_realname;
    public String bname;
    public String placeholder;
    public String title;
    public String desc;
    public String submit_more;
}
