// Stand-in for the MaterialDesign views library (not served by any registry): a horizontal bar
// showing a progress of 0..100, set with setProgress(int). The framework's horizontal ProgressBar
// does the drawing.
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class ProgressBarDeterminate extends ProgressBar {

    public ProgressBarDeterminate(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }
}
