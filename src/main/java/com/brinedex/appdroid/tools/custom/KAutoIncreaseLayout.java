/*
 * ViewGroup that lays children left to right and starts a new row when the next one would pass the
 * right edge, with a gap from the karlSpacing attribute between children and between rows.
 * onMeasure and onLayout repeat the same wrap rule, so the measured height matches where the
 * children are placed.
 */
package com.brinedex.appdroid.tools.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.brinedex.appdroid.R;

public class KAutoIncreaseLayout
        extends ViewGroup {
    /**
     * Gap in pixels; stays 0 when the view is built from code.
     */
    int spacing = 0;

    public KAutoIncreaseLayout(Context context) {
        super(context);
    }

    public KAutoIncreaseLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.readAttributes(attributeSet);
    }

    public KAutoIncreaseLayout(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        this.readAttributes(attributeSet);
    }

    /**
     * The karlSpacing dimension is converted to pixels and truncated to int; 0 when absent.
     */
    public void readAttributes(AttributeSet attributeSet) {
        TypedArray typedArray = this.getContext().obtainStyledAttributes(attributeSet, R.styleable.karlAutoIncrease);
        this.spacing = (int)typedArray.getDimension(R.styleable.karlAutoIncrease_karlSpacing, 0.0f);
        typedArray.recycle();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int childCount = this.getChildCount();
        int availableWidth = right - left;
        int x = 0;
        int row = 0;
        boolean firstInRow = true;
        for (int i = 0; i < childCount; ++i) {
            View view = this.getChildAt(i);
            if (view.getVisibility() == View.GONE) continue;
            int width = view.getMeasuredWidth();
            int height = view.getMeasuredHeight();
            if (firstInRow) {
                x += width;
                firstInRow = false;
            } else {
                x = this.spacing + width + x;
            }
            int y = (this.spacing + height) * row + height;
            // wrap to the next row when the child no longer fits
            if (x > availableWidth) {
                ++row;
                y = (this.spacing + height) * row + height;
                x = width;
            }
            view.layout(x - width, y - height, x, y);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = View.MeasureSpec.getSize(widthMeasureSpec);
        int childCount = this.getChildCount();
        boolean firstInRow = true;
        int row = 0;
        int totalHeight = 0;
        int x = 0;
        for (int i = 0; i < childCount; ++i) {
            View view = this.getChildAt(i);
            if (view.getVisibility() == View.GONE) continue;
            // Children are measured with UNSPECIFIED specs, so they take their natural size; the
            // height is the bottom of the last visible child's row, or 0 when none is visible.
            view.measure(0, 0);
            int width = view.getMeasuredWidth();
            int height = view.getMeasuredHeight();
            if (firstInRow) {
                x += width;
                firstInRow = false;
            } else {
                x = this.spacing + width + x;
            }
            totalHeight = (this.spacing + height) * row + height;
            if (x > size) {
                ++row;
                totalHeight = (this.spacing + height) * row + height;
                x = width;
            }
        }
        this.setMeasuredDimension(size, totalHeight);
    }
}
