/*
 * Makes a GridView report the full height of all its rows, so that an enclosing scrolling
 * container scrolls it as one block. onMeasure replaces the height spec with a very large AT_MOST
 * bound.
 */
package com.brinedex.appdroid.tools.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class KGridView extends GridView {

    public KGridView(Context context, AttributeSet attrs,
              int defStyle) {
        super(context, attrs, defStyle);
    }

    public KGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KGridView(Context context) {
        super(context);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // 设置测量的高度尽可能多大，使GridView不可滚动
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                    MeasureSpec.AT_MOST
                );

        // Shifting MAX_VALUE right by 2 keeps the size inside the bits MeasureSpec reserves for
        // size, because the top two bits store the mode.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
