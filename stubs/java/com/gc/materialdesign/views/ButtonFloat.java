// Stand-in for the MaterialDesign views library (not served by any registry): a round floating
// button. It is an ImageButton (android:src gives its icon) drawn as a circle in the colour of its
// android:background, darker while pressed.
package com.gc.materialdesign.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class ButtonFloat extends ImageButton {

    public ButtonFloat(Context context, AttributeSet attrs) {
        super(context, attrs);
        int color = getBackground() instanceof ColorDrawable ? ((ColorDrawable) getBackground()).getColor() : 0xFF1E88E5;
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed}, circle(0xFF000000 | ((color & 0xFEFEFE) >> 1)));
        background.addState(new int[0], circle(color));
        setBackground(background);
    }

    private static ShapeDrawable circle(int color) {
        ShapeDrawable circle = new ShapeDrawable(new OvalShape());
        circle.getPaint().setColor(color);
        return circle;
    }
}
