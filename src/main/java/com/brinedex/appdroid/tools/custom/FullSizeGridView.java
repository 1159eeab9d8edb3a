/*
 * GridView that always measures tall enough to show every row and, after its children are drawn,
 * strokes divider lines in the divider_gray colour between the cells.
 */
package com.brinedex.appdroid.tools.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.brinedex.appdroid.R;

public class FullSizeGridView
        extends GridView {
    public FullSizeGridView(Context context) {
        super(context);
    }

    public FullSizeGridView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public FullSizeGridView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View firstChild = this.getChildAt(0);
        if (firstChild == null) {
            return;
        }
        // Columns are inferred from the first child's width, e.g. 360 / 120 = 3; integer division
        // drops any remainder.
        int columns = this.getWidth() / firstChild.getWidth();
        int childCount = this.getChildCount();
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(this.getContext().getResources().getColor(R.color.divider_gray));
        int i = 0;
        while (i < childCount) {
            View view = this.getChildAt(i);
            // Last-column cells get only a bottom line, cells in an incomplete last row only a
            // right line, and the rest both. With 7 cells in 3 columns, cells 2 and 5 get a bottom
            // line, cell 6 a right line, and cells 0, 1, 3 and 4 both.
            if ((i + 1) % columns == 0) {
                canvas.drawLine(view.getLeft(), view.getBottom(), view.getRight(), view.getBottom(), paint);
            } else if (i + 1 > childCount - childCount % columns) {
                canvas.drawLine(view.getRight(), view.getTop(), view.getRight(), view.getBottom(), paint);
            } else {
                canvas.drawLine(view.getRight(), view.getTop(), view.getRight(), view.getBottom(), paint);
                canvas.drawLine(view.getLeft(), view.getBottom(), view.getRight(), view.getBottom(), paint);
            }
            ++i;
        }
        // draw the vertical separators of the empty cells in an incomplete last row
        if (childCount % columns != 0) {
            int j = 0;
            // With 7 cells in 3 columns this draws 2 lines, at the last cell's right edge and one
            // cell width further right.
            while (j < columns - childCount % columns) {
                View view = this.getChildAt(childCount - 1);
                canvas.drawLine(view.getRight() + view.getWidth() * j, view.getTop(), view.getRight() + view.getWidth() * j, view.getBottom(), paint);
                ++j;
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // measure with an unbounded height so that all rows are shown
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));
    }
}
