/*
 * Adjusts a ViewPager for nesting TBanner carousels and for sitting inside another horizontally
 * scrolling parent. canScroll makes the pager leave horizontal drags that start on a TBanner to
 * the banner. onTouchEvent uses lastX and the two sticky flags across one gesture to decide, on
 * the first and last page, whether the parent may take the swipe. Both touch methods swallow
 * IllegalArgumentException from the base ViewPager.
 */
package com.brinedex.appdroid.tools.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 可在内部嵌套TBanner的ViewPager
 */

public class KViewPager extends ViewPager {
    /**
     * Once set, these flags keep the gesture in this pager even if the finger reverses. They are
     * cleared only on ACTION_UP or ACTION_CANCEL.
     */
    private boolean reachedStart;
    /**
     * Works like reachedStart, but for the last page.
     */
    private boolean reachedEnd;
    //上次触摸的X坐标
    private float lastX;

    public KViewPager(Context context) {
        super(context);
    }

    public KViewPager(Context context,
                      AttributeSet attrs) {
        super(context , attrs);
    }

    /**
     * 重写该方法，使得KViewPager内的TBanner能够响应滑动
     */
    @Override
    protected boolean canScroll(View v, boolean checkV,
                                int dx, int x, int y) {
        //判断子View是否为TBanner
        if (v != this && v instanceof TBanner)
        {
            //TBanner自己处理滑动，不拦截事件
            return true;
        }
        // Children other than TBanner get the standard ViewPager check.
        return super.canScroll(v, checkV, dx, x, y);
    }
    /**
     * 忽略拦截时抛出的IllegalArgumentException
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        try
        {
            return super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException e) {
            // Returning false means this event is not intercepted and continues on to the
            // children.
            e.printStackTrace();
            return false;
        }
    }
    /**
     * 重写Touch事件，在第一页和最后一页时把滑动交还给父View
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // At the start of a gesture the parent is kept from intercepting until a move
                // shows the direction.
                getParent().requestDisallowInterceptTouchEvent(true);
                lastX = event.getX();
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: // 抬起
                getParent().requestDisallowInterceptTouchEvent(false);
                lastX = event.getX();
                reachedStart = false;
                reachedEnd = false;
                break;

            case MotionEvent.ACTION_MOVE: // 移动
                // On the first page, a finger moving left (x decreasing, for example from lastX
                // 300 to 280) heads for page 1, so the pager keeps the gesture; moving right would
                // go past the start, so the parent may take it. With a single page this branch
                // applies and the last-page branch is never reached.
                if(getCurrentItem() == 0) { // 第一个
                    // 向左滑动
                    if(lastX > event.getX() || reachedStart) {
                        reachedStart = true;
                        // lastX advances only on moves the pager keeps, so later moves are
                        // compared against the last point it kept.
                        lastX = event.getX();
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    else {
                        getParent().requestDisallowInterceptTouchEvent(
                                false);
                    }
                }
                else if(getCurrentItem() == getAdapter().getCount() - 1) { // 最后一个
                    // 向右滑动
                    if(lastX < event.getX() || reachedEnd) {
                        // On the last page the test is reversed: a finger moving right goes back
                        // toward earlier pages and stays with the pager.
                        reachedEnd = true;
                        lastX = event.getX();
                        getParent().requestDisallowInterceptTouchEvent(true);
                    } else {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
                break;
        }
        try
        {
            // The result of the base handler is ignored; the pager reports every event as consumed
            // unless the base handler throws.
            super.onTouchEvent(event);
        } catch (IllegalArgumentException e)
        {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
