/*
 * Draws its dots in onDraw from the pager's adapter count and the stored selectedPos. setViewPager
 * registers this view as the pager's page listener, so onPageSelected moves the selection, and
 * every setter calls invalidate so the next draw uses the new value. With no pager or no adapter
 * the view draws nothing.
 */
package com.brinedex.appdroid.third.banner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page of a ViewPager, centred in the view; the current page's dot has the
 * selected colour. It follows the pager once setViewPager is called.
 */
public class CircleIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private int selectedColor = 0xFFFFFFFF;
    private int unselectedColor = 0x80FFFFFF;
    private int dotMargin;
    private int selectedPos;
    private ViewPager viewPager;

    public CircleIndicator(Context context) {
        this(context, null);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The radius is 4 dp converted to pixels, for example 8 px at density 2.
        radius = 4 * context.getResources().getDisplayMetrics().density;
    }

    public void setSelected_color(int color) {
        selectedColor = color;
        invalidate();
    }

    public void setUnselected_color(int color) {
        unselectedColor = color;
        invalidate();
    }

    public void setDotMargin(int margin) {
        dotMargin = margin;
        invalidate();
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        pager.addOnPageChangeListener(this);
        invalidate();
    }

    public void setSelectedPos(int pos) {
        selectedPos = pos;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        float step = 2 * radius + dotMargin;
        // Centres the row: the dots span count*step minus one trailing margin. With radius 8,
        // margin 8, three dots and width 200, step is 24 and the span is 64, so x starts at 68 + 8
        // = 76 and the centres are 76, 100 and 124.
        float x = (getWidth() - (count * step - dotMargin)) / 2 + radius;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == selectedPos ? selectedColor : unselectedColor);
            canvas.drawCircle(x + i * step, getHeight() / 2f, radius, paint);
        }
    }

    @Override
    public void onPageSelected(int position) {
        setSelectedPos(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
