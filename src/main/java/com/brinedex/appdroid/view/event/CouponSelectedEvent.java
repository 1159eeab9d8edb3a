/*
 * Wraps one PayInfoDiscountList that the constructor sets and nothing replaces; the object is
 * shared by reference, not copied.
 */
package com.brinedex.appdroid.view.event;

import com.brinedex.appdroid.model.payinfo.PayInfoDiscountList;

/**
 * A coupon to put at the head of the payment's coupon list.
 */
public class CouponSelectedEvent {
    private PayInfoDiscountList coupon;

    public CouponSelectedEvent(PayInfoDiscountList coupon) {
        this.coupon = coupon;
    }

    public PayInfoDiscountList getCoupon() {
        return coupon;
    }
}
