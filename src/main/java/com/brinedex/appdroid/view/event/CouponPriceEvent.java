/*
 * Immutable: the constructor fixes both values, and getters read them back; the face value stays a
 * string.
 */
package com.brinedex.appdroid.view.event;

/**
 * The coupon chosen for a payment and its value.
 */
public class CouponPriceEvent {
    private String couponId;
    private String faceValue;

    public CouponPriceEvent(String couponId, String faceValue) {
        this.couponId = couponId;
        this.faceValue = faceValue;
    }

    public String getCouponId() {
        return couponId;
    }

    public String getFaceValue() {
        return faceValue;
    }
}
