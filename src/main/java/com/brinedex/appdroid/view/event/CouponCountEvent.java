/*
 * Carries one public int, set by the sender after creation.
 */
package com.brinedex.appdroid.view.event;

/**
 * The number of usable coupons.
 */
public class CouponCountEvent {
    public int count;
}
