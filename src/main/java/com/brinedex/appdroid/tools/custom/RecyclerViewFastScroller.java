/*
 * Keeps a fast-scroll handle and a text bubble in step with a RecyclerView in both directions.
 * setViewsToUse must run first to supply the bubble and handle. setRecyclerView then links the
 * list and installs a ScrollFollower that moves the handle as the list scrolls. Drags go from
 * onTouchEvent to moveTo, which places the handle and bubble and scrolls the list. While the
 * handle is selected the follower leaves it alone, so a drag and the list's own scrolling never
 * both move it.
 */
package com.brinedex.appdroid.tools.custom;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A handle beside a RecyclerView that follows its scrolling and, when dragged, scrolls the list to
 * the same proportion of its items. While dragging, a bubble beside the handle shows the text an
 * adapter that is a BubbleTextGetter gives for the item reached.
 */
public class RecyclerViewFastScroller extends LinearLayout {

    /**
     * The list's adapter implements this to give bubble text for an adapter position; with any
     * other adapter the bubble keeps its last text.
     */
    public interface BubbleTextGetter {
        String getTextToShowInBubble(int position);
    }

    private TextView bubble;
    private View handle;
    private RecyclerView recyclerView;

    public RecyclerViewFastScroller(Context context) {
        super(context);
        // Each constructor sets a horizontal orientation, so the inflated children are laid out in
        // a row.
        setOrientation(HORIZONTAL);
    }

    public RecyclerViewFastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public RecyclerViewFastScroller(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
    }

    /**
     * Inflates layoutResId into this view and takes the bubble (a TextView) and the handle from it.
     */
    public void setViewsToUse(int layoutResId, int bubbleResId, int handleResId) {
        // With attachToRoot true the inflated views become children of this layout, which is why
        // findViewById on this view finds the bubble and handle.
        LayoutInflater.from(getContext()).inflate(layoutResId, this, true);
        bubble = (TextView) findViewById(bubbleResId);
        // Hidden until a drag starts.
        bubble.setVisibility(INVISIBLE);
        handle = findViewById(handleResId);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // The follower holds this scroller and reads its handle on every scroll, so a handle set
        // after linking is still used.
        recyclerView.addOnScrollListener(new ScrollFollower(this));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before both setup calls, touches are handled as in a plain LinearLayout.
        if (handle == null || recyclerView == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only a touch on the handle's column starts a drag; the rest goes to the list.
                if (event.getX() < handle.getX()) {
                    return false;
                }
                // Selection marks the drag; ScrollFollower skips moving the handle while it is
                // set.
                handle.setSelected(true);
                bubble.setVisibility(VISIBLE);
                // fall through: the list follows the touch at once
            case MotionEvent.ACTION_MOVE:
                moveTo(event.getY());
                return true;
            // Lifting or cancelling ends the drag, so the follower takes over the handle again.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handle.setSelected(false);
                bubble.setVisibility(INVISIBLE);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Puts the handle and bubble at y and scrolls the list to the item at that proportion of the
     * height: with 100 items, y at a quarter of the height shows item 25 at the top.
     */
    private void moveTo(float y) {
        int height = getHeight();
        // Centres the handle on y, clamped inside this view: with height 400, handle 40 and y 10,
        // the top would be -10 and is clamped to 0.
        handle.setY(clamp(y - handle.getHeight() / 2f, 0, height - handle.getHeight()));
        // The bubble's bottom edge sits at y, clamped the same way.
        bubble.setY(clamp(y - bubble.getHeight(), 0, height - bubble.getHeight()));
        int count = recyclerView.getAdapter() == null ? 0 : recyclerView.getAdapter().getItemCount();
        // With an empty list or an unmeasured view, the handle still moves but nothing scrolls,
        // since y / height would give no usable position.
        if (count == 0 || height == 0) {
            return;
        }
        // The clamp is applied before the cast: y 400 of 400 with 100 items gives 100, clamped to
        // 99, and y 399 gives 99.75, cast to 99.
        int position = (int) clamp(y / height * count, 0, count - 1);
        ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        // Only an adapter implementing BubbleTextGetter changes the text.
        if (recyclerView.getAdapter() instanceof BubbleTextGetter) {
            bubble.setText(((BubbleTextGetter) recyclerView.getAdapter()).getTextToShowInBubble(position));
        }
    }

    /**
     * Limits value to [min, max]; if max is below min, as when a child is taller than this view,
     * min is returned.
     */
    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(value, max));
    }

    /**
     * Keeps the handle at the list's scroll proportion while the user is not dragging it.
     */
    static class ScrollFollower extends RecyclerView.OnScrollListener {
        /**
         * The scroller whose handle follows the list.
         */
        private final RecyclerViewFastScroller scroller;

        ScrollFollower(RecyclerViewFastScroller scroller) {
            this.scroller = scroller;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            View handle = scroller.handle;
            // No handle yet, or a drag in progress: in a drag, moveTo places the handle instead.
            if (handle == null || handle.isSelected()) {
                return;
            }
            // The scrollable distance; offset divided by it runs from 0 at the top to 1 at the
            // bottom.
            int range = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent();
            // A list that fits on screen has range 0, so the handle stays at the top.
            float proportion = range <= 0 ? 0 : (float) recyclerView.computeVerticalScrollOffset() / range;
            // Maps the proportion onto the free track: 0.5 with a view of 400 and a handle of 40
            // puts the handle's top at 180.
            handle.setY(proportion * (scroller.getHeight() - handle.getHeight()));
        }
    }
}
