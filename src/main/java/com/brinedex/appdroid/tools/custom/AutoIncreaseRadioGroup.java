/*
 * A radio group whose buttons flow left to right and wrap onto new rows, and which also takes
 * RadioButtons nested one level inside LinearLayout children. Direct buttons get a shared
 * checked-change handler through the hierarchy listener, which keeps checkedId and checkedText in
 * step with them. Both kinds get touch listeners in addView that, on touch-up, call check, uncheck
 * the other buttons and notify the OnCheckedChangeListener. onMeasure and onLayout place children
 * by the same wrap rule, with the gap read from a dimension resource.
 */
package com.brinedex.appdroid.tools.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.brinedex.appdroid.R;

public class AutoIncreaseRadioGroup
        extends LinearLayout {
    private HierarchyListener hierarchyListener;
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;
    /**
     * Package-private so the static touch listeners can call it after a touch-up; check alone
     * never calls it.
     */
    OnCheckedChangeListener checkedListener;
    /**
     * -1 means nothing is checked; check, setCheckedId and CheckedChangeHandler update it.
     */
    private int checkedId = -1;
    /**
     * Text of the checked button, "" when none is checked.
     */
    private String checkedText = "";
    /**
     * While true, CheckedChangeHandler ignores changes, so the group's own setChecked calls are
     * not handled as outside changes.
     */
    private boolean suppressCheck = false;
    private int spacing = 0;
    private int extraSpacing = 0;

    public AutoIncreaseRadioGroup(Context context) {
        super(context);
        this.setOrientation(LinearLayout.VERTICAL);
        this.initListeners();
    }

    public AutoIncreaseRadioGroup(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.checkedId = -1;
        this.setOrientation(LinearLayout.VERTICAL);
        this.initListeners();
    }

    public AutoIncreaseRadioGroup(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        this.setOrientation(LinearLayout.VERTICAL);
        this.initListeners();
    }

    /**
     * findViewById searches all descendants, so this also reaches buttons nested in LinearLayout
     * children; an id that finds no RadioButton is ignored.
     */
    private void setChildChecked(int id, boolean checked) {
        View view = this.findViewById(id);
        if (view != null && view instanceof RadioButton) {
            ((RadioButton)view).setChecked(checked);
        }
    }

    /**
     * Unchecks every RadioButton except the given one, among direct children and one level inside
     * LinearLayout children; checkedText is set here only when the given button is a direct child,
     * nested ones keep the text set by check.
     */
    private void updateCheckedState(RadioButton radioButton) {
        int childCount = this.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View view = this.getChildAt(i);
            if (view instanceof RadioButton) {
                if (view == radioButton) {
                    this.checkedText = ((RadioButton)view).getText().toString();
                } else {
                    ((RadioButton)view).setChecked(false);
                }
            } else if (view instanceof LinearLayout) {
                int nestedCount = ((LinearLayout)view).getChildCount();
                for (int j = 0; j < nestedCount; ++j) {
                    View nestedView = ((LinearLayout)view).getChildAt(j);
                    if (nestedView instanceof RadioButton) {
                        RadioButton nestedButton = (RadioButton)nestedView;
                        if (nestedButton != radioButton) {
                            nestedButton.setChecked(false);
                        }
                    }
                }
            }
        }
    }

    /**
     * super.setOnHierarchyChangeListener installs the internal listener directly, because this
     * class's own override only stores a delegate; the gap comes from the standard_space_bettween
     * dimension.
     */
    private void initListeners() {
        this.checkedChangeListener = new CheckedChangeHandler();
        this.hierarchyListener = new HierarchyListener();
        super.setOnHierarchyChangeListener(this.hierarchyListener);
        this.spacing = this.getContext().getResources().getDimensionPixelOffset(R.dimen.standard_space_bettween);
    }

    private void setCheckedId(int id) {
        this.checkedId = id;
        // The checked button's text, nested or not; "" when nothing is checked (-1 finds no view).
        View view = this.findViewById(id);
        this.checkedText = view instanceof RadioButton ? ((RadioButton)view).getText().toString() : "";
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attributeSet) {
        return new LayoutParams(this.getContext(), attributeSet);
    }

    public void clearCheck() {
        this.check(-1);
    }

    /**
     * -1 clears the selection; an id equal to checkedId changes nothing. Switching from 5 to 7
     * unchecks button 5, checks button 7 and sets checkedId to 7. For direct buttons those
     * setChecked calls also reach CheckedChangeHandler, which sets checkedId to -1 and then 7
     * itself before setCheckedId repeats it.
     */
    public void check(int id) {
        if (id == -1 || id != this.checkedId) {
            if (this.checkedId != -1) {
                this.setChildChecked(this.checkedId, false);
            }
            if (id != -1) {
                this.setChildChecked(id, true);
            }
            this.setCheckedId(id);
        }
    }

    @Override
    public void addView(View view, int index, ViewGroup.LayoutParams layoutParams) {
        // Touch listeners go only to RadioButtons already inside a LinearLayout when it is added;
        // buttons put into it later get none.
        if (view instanceof RadioButton) {
            ((RadioButton)view).setOnTouchListener(new RadioButtonTouchListener(this, view));
        } else if (view instanceof LinearLayout) {
            int childCount = ((LinearLayout)view).getChildCount();
            for (int i = 0; i < childCount; ++i) {
                View child = ((LinearLayout)view).getChildAt(i);
                if (child instanceof RadioButton) {
                    RadioButton radioButton = (RadioButton)child;
                    radioButton.setOnTouchListener(new NestedRadioButtonTouchListener(this, radioButton));
                }
            }
        }
        super.addView(view, index, layoutParams);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams layoutParams) {
        return layoutParams instanceof LayoutParams;
    }

    @Override
    protected LinearLayout.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    public int getCheckedRadioButtonId() {
        return this.checkedId;
    }

    /**
     * Never returns null.
     */
    public String getCheckedTextStr() {
        if (TextUtils.isEmpty(this.checkedText)) {
            return "";
        }
        return this.checkedText;
    }

    public OnCheckedChangeListener getmOnCheckedChangeListener() {
        return this.checkedListener;
    }

    /**
     * Re-applies a preset checkedId once the children are inflated; suppressCheck keeps
     * CheckedChangeHandler out of the setChecked call, and setCheckedId then fills in the text.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (this.checkedId != -1) {
            this.suppressCheck = true;
            this.setChildChecked(this.checkedId, true);
            this.suppressCheck = false;
            this.setCheckedId(this.checkedId);
        }
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent accessibilityEvent) {
        super.onInitializeAccessibilityEvent(accessibilityEvent);
        accessibilityEvent.setClassName(AutoIncreaseRadioGroup.class.getName());
    }

    @Override
    @SuppressLint(value={"NewApi"})
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo accessibilityNodeInfo) {
        super.onInitializeAccessibilityNodeInfo(accessibilityNodeInfo);
        accessibilityNodeInfo.setClassName(AutoIncreaseRadioGroup.class.getName());
    }

    /**
     * x is the right edge of the current child. With spacing 10, width 300 and children 100, 120
     * and 90 wide and 40 high, they land at 0–100 and 110–230, and the third, whose right edge 330
     * exceeds 300, wraps to row 1 at 0–90 with top 50.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int childCount = this.getChildCount();
        int availableWidth = right - left;
        int x = 0;
        int row = 0;
        boolean firstInRow = true;
        for (int i = 0; i < childCount; ++i) {
            View view = this.getChildAt(i);
            // gone children take no space.
            if (view.getVisibility() == View.GONE) continue;
            int width = view.getMeasuredWidth();
            int height = view.getMeasuredHeight();
            if (firstInRow) {
                x += width;
                firstInRow = false;
            } else {
                x = this.spacing + width + x;
            }
            // The row top comes from the current child's height, so rows line up only when the
            // children share one height.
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

    /**
     * measure(0, 0) passes UNSPECIFIED specs, so children take their natural size whatever their
     * LayoutParams say. The width is the spec's size in every mode, and the height is the bottom
     * of the last visible child's row, 0 when no child is visible.
     */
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

    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        this.checkedListener = onCheckedChangeListener;
    }

    /**
     * Only the delegate changes, so the internal listener that wires new buttons stays installed.
     */
    @Override
    public void setOnHierarchyChangeListener(ViewGroup.OnHierarchyChangeListener onHierarchyChangeListener) {
        this.hierarchyListener.delegate = onHierarchyChangeListener;
    }

    public static class LayoutParams
            extends LinearLayout.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context context, AttributeSet attributeSet) {
            super(context, attributeSet);
        }

        /**
         * A missing layout_width or layout_height falls back to WRAP_CONTENT.
         */
        @Override
        protected void setBaseAttributes(TypedArray typedArray, int widthAttr, int heightAttr) {
            this.width = typedArray.hasValue(widthAttr) ? typedArray.getLayoutDimension(widthAttr, "layout_width") : WRAP_CONTENT;
            this.height = typedArray.hasValue(heightAttr) ? typedArray.getLayoutDimension(heightAttr, "layout_height") : WRAP_CONTENT;
        }
    }

    public static interface OnCheckedChangeListener {
        public void onCheckedChanged(AutoIncreaseRadioGroup group, int checkedId);
    }

    /**
     * Set on a direct RadioButton child in addView. On touch-up the button becomes the checked
     * one and the group's listener hears its id; the touch then goes on to the button.
     */
    static class RadioButtonTouchListener implements View.OnTouchListener {
        private final AutoIncreaseRadioGroup group;
        private final View button;

        RadioButtonTouchListener(AutoIncreaseRadioGroup group, View button) {
            this.group = group;
            this.button = button;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                group.check(button.getId());
                group.updateCheckedState((RadioButton) button);
                if (group.checkedListener != null) {
                    group.checkedListener.onCheckedChanged(group, button.getId());
                }
            }
            // Returning false passes the touch on, so the button still handles its own click; a
            // RadioButton that is already checked stays checked.
            return false;
        }
    }

    /**
     * Set on a RadioButton inside a LinearLayout child in addView. Such buttons have no
     * checked-change handler, so on touch-up this checks it, unchecks the others and tells the
     * group's listener.
     */
    static class NestedRadioButtonTouchListener implements View.OnTouchListener {
        private final AutoIncreaseRadioGroup group;
        private final RadioButton button;

        NestedRadioButtonTouchListener(AutoIncreaseRadioGroup group, RadioButton button) {
            this.group = group;
            this.button = button;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                group.check(button.getId());
                group.updateCheckedState(button);
                if (group.checkedListener != null) {
                    group.checkedListener.onCheckedChanged(group, button.getId());
                }
            }
            return false;
        }
    }

    private class CheckedChangeHandler
            implements CompoundButton.OnCheckedChangeListener {
        private CheckedChangeHandler() {
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            if (!suppressCheck && !checked) {
                // A button unchecked from outside leaves nothing checked if it was the checked one.
                if (compoundButton.getId() == checkedId) {
                    setCheckedId(-1);
                }
            } else if (!suppressCheck) {
                suppressCheck = true;
                if (checkedId != -1) {
                    setChildChecked(checkedId, false);
                }
                suppressCheck = false;
                int id = compoundButton.getId();
                setCheckedId(id);
            }
        }
    }

    private class HierarchyListener
            implements ViewGroup.OnHierarchyChangeListener {
        private ViewGroup.OnHierarchyChangeListener delegate;

        private HierarchyListener() {
        }

        @Override
        public void onChildViewAdded(View parent, View child) {
            // Only direct RadioButton children are wired; one with no id gets its hash code as id,
            // so findViewById and checkedId can refer to it.
            if (parent == AutoIncreaseRadioGroup.this && child instanceof RadioButton) {
                if (child.getId() == View.NO_ID) {
                    child.setId(child.hashCode());
                }
                ((RadioButton)child).setOnCheckedChangeListener(checkedChangeListener);
            }
            if (this.delegate != null) {
                this.delegate.onChildViewAdded(parent, child);
            }
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
            // A removed button loses the group's handler.
            if (parent == AutoIncreaseRadioGroup.this && child instanceof RadioButton) {
                ((RadioButton)child).setOnCheckedChangeListener(null);
            }
            if (this.delegate != null) {
                this.delegate.onChildViewRemoved(parent, child);
            }
        }
    }

}
