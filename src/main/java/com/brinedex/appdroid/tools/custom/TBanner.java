/*
 * Shows a looping carousel of pages stacked in a FrameLayout, where the page on top is the one
 * visible and currentIndex tracks it in viewList. Pages change in two ways. AutoScrollHandler
 * sends a tick every interval ms that calls slideTo, which plays a View animation. A drag in
 * dispatchTouchEvent moves a page's X with the finger, and on release animateBack finishes the
 * move with a ValueAnimator whose end listeners update currentIndex. Auto-scroll starts and stops
 * on attach and detach, on MainActivity stop and resume, and around each touch. Layout supplies
 * the size that image loading and auto-scroll wait for. The item listener is told about taps and
 * about each page that becomes current.
 */
package com.brinedex.appdroid.tools.custom;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brinedex.appdroid.R;
import com.brinedex.appdroid.view.MainActivity;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class TBanner extends FrameLayout {
    /**
     * Width and height from the last changed layout; 0 means no layout yet, which blocks image
     * loading and auto-scroll.
     */
    private float viewWidth = 0.0f;
    private float viewHeight = 0.0f;
    private int interval = 4000;          //播放间隔
    private int animDuration = 500;       //播放动画时间
    /**
     * Index order matches currentIndex. Each page is added at child index 0, so earlier pages
     * start above later ones.
     */
    ArrayList<View> viewList = new ArrayList<>();
    private ArrayList<String> urlList = new ArrayList<>();
    private Animation slideAnimation;
    private ValueAnimator animator;
    /**
     * Guards startAutoScroll so only one tick chain runs at a time.
     */
    private boolean autoScrolling = false;           //自动播放状态
    /**
     * Set by the release animators while a dragged page finishes moving; touch events then bypass
     * the drag logic.
     */
    boolean touchLocked = false;         //锁定普通Touch事件
    private int touchStartX = 0;
    private ViewGroup.LayoutParams childLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    private boolean dragStarted = false; // 滑动状态
    /**
     * 0 until a move passes the touch slop, then DIR_LEFT or DIR_RIGHT for the rest of the
     * gesture.
     */
    private int dragDirection = 0;       //滑动方向
    private static final int DIR_LEFT = 1;
    private static final int DIR_RIGHT = 2;
    int currentIndex = 0;
    private int touchSlop = 0;
    private int locationX = -99; // 初始不存在的坐标，确保被赋初值
    private boolean attached = false; // 是否attached
    private LifecycleListener activityListener;

    private AutoScrollHandler scrollHandler;
    private GestureDetector gestureDetector;

    ViewItemStateListener itemStateListener;
    public interface ViewItemStateListener{
        public void onItemClicked(int index);
        public void onItemSelected(int index);
    }
    /**
     * Reports the current page when a tap is confirmed. Long press is disabled in init.
     */
    private class SingleTapListener extends GestureDetector.SimpleOnGestureListener{
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if(itemStateListener != null){
                itemStateListener.onItemClicked(currentIndex);
            }
            return super.onSingleTapConfirmed(e);
        }
    }
    /**
     * Holds the banner through a WeakReference, so queued tick messages carry no strong reference
     * to it.
     */
    public static class AutoScrollHandler extends Handler{
        private WeakReference<TBanner> bannerRef;
        public AutoScrollHandler(TBanner instance){
            bannerRef = new WeakReference<TBanner>(instance);
        }
        private Message createScrollMessage(){
            Message msg = obtainMessage();
            // This what value identifies the tick, so scheduleScroll and stopAutoScroll can remove
            // pending ones.
            msg.what = 666;
            return msg;
        }
        public void scheduleScroll(){
            // Removing any queued tick first means at most one is ever pending.
            removeMessages(666);
            sendMessageDelayed(createScrollMessage() , bannerRef.get().interval);
        }
        @Override
        public void handleMessage(Message msg){
            if(bannerRef.get() != null) {
                // A tick slides only when the banner is attached and back at its recorded screen
                // X, so it skips while, for example, an enclosing pager is mid-swipe. The next
                // tick is scheduled either way.
                if(bannerRef.get().isAtStartLocation()){
                    bannerRef.get().slideTo(true);
                }
                scheduleScroll();
            }
        }
    }
    public TBanner(Context context) {
        super(context);
        init();
    }

    public TBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop(); // 判断手势的最小滑动距离
        // init casts the context to MainActivity, so the banner must be created with that activity
        // as its context.
        activityListener = new BannerLifecycleListener(this);
        ((MainActivity)getContext()).addLifecycleListener(activityListener);
        scrollHandler = new AutoScrollHandler(this);
        gestureDetector = new GestureDetector(getContext() , new SingleTapListener());
        gestureDetector.setIsLongpressEnabled(false);
        // recordLocationX runs after every layout pass of the window.
        getViewTreeObserver().addOnGlobalLayoutListener(new BannerGlobalLayoutListener(this));
    }

    //获取相邻的View
    private View getNeighbor(boolean forward) {
        // For a forward drag the moving page is the current one, which slides off to the left; for
        // a backward drag it is the previous page, which comes in from the left.
        if (forward)
            return viewList.get(currentIndex);
        else
            return viewList.get(getNextIndex(forward));
    }

    //向前向后的图片界面置前
    private void bringPairToFront(boolean forward) {
        // Forward puts the current page on top with the next one right below it; backward puts the
        // previous page on top. Indexes out of range reset to pages 0 and 1.
        int baseIndex = getNextIndex(forward);
        int size = viewList.size();
        if (currentIndex >= size || baseIndex >= size) {
            currentIndex = 0;
            baseIndex = 1;
        }
        View current = viewList.get(currentIndex);
        View base = viewList.get(baseIndex);
        if (forward) {
            base.bringToFront();
            current.bringToFront();
        } else {
            current.bringToFront();
            base.bringToFront();
        }
        refreshLayout();
    }

    //设置Url列表
    public void setTBannerUrls(ArrayList<String> urls) {
        // Earlier pages are removed only when children exist; each URL then gets a fresh
        // ImageView.
        if (getChildCount() != 0) {
            removeAllViews();
            viewList.clear();
        }
        this.urlList = urls;
        for (String url : this.urlList) {
            ImageView pic = new ImageView(getContext());
            viewList.add(pic);
            // Inserting at child index 0 places each new page below the earlier ones, so the first
            // URL ends on top.
            addView(pic , 0 , childLayoutParams);
        }
        loadImages();
    }

    //直接设置View列表
    public void setViewList(ArrayList<View> list) {
        // Appends to any existing pages. An ImageView must carry its image URL as its tag, which
        // Picasso loads at once.
        viewList.addAll(list);
        for(int index = 0 ; index < list.size() ; index++) {
            View imageView = list.get(index);
            addView(imageView , 0 , childLayoutParams);
            if(imageView instanceof ImageView){
                Picasso.with(getContext()).
                        load(imageView.getTag().toString()).into((ImageView)imageView);
            }
        }
    }

    //滑动的下一个Index
    final int getNextIndex(boolean forward) {
        // Wraps around at both ends: with 3 pages, forward from 2 gives 0 and backward from 0
        // gives 2.
        int base = currentIndex;
        if (forward)
            base++;
        else
            base--;
        if (base > viewList.size() - 1)
            base = 0;
        if (base < 0)
            base = viewList.size() - 1;
        return base;
    }

    //加载图片
    private void loadImages() {
        // Waits until there are views and layout has set a width; onLayout calls this again.
        // The first urlList.size() pages are those setTBannerUrls made, one per URL; pages given
        // through setViewList load their own pictures.
        if (viewList.size() == 0 || viewWidth == 0.0f)
            return;
        for (int i = 0; i < urlList.size(); i++) {
            View image = viewList.get(i);
            // Each image is resized to the banner's size and center-cropped.
            Picasso.with(getContext()).load(urlList.get(i)).resize((int)viewWidth , (int)viewHeight).centerCrop().noFade().into((ImageView)image);
        }
    }

    //清除动画
    private void clearAnimations() {
        for (View pic : viewList) {
            pic.clearAnimation();
        }
    }

    private boolean isAtStartLocation() {
        int[] l = new int[2];
        getLocationOnScreen(l);
        return l[0] == locationX && attached;
    }

    final void refreshLayout(){
        // Before KitKat, a change in child order from bringToFront shows only after requestLayout
        // and invalidate.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
            requestLayout();
            invalidate();
        }
    }

    final void recordLocationX() {
        int[] l = new int[2];
        getLocationOnScreen(l);
        locationX = l[0];
    }

    public void startAutoScroll() {
        // Needs at least two pages, no chain already running, and a width from layout.
        if(viewList.size() > 1 && !autoScrolling && viewWidth != 0) {
            scrollHandler.scheduleScroll();
            autoScrolling = true;
        }
    }

    /**
     * Forward keeps the current page on top and animates it out with push_out_left over the next;
     * backward lifts the next page on top and animates it in with pull_in_left. currentIndex
     * changes right away, before the animation ends.
     */
    public void slideTo(boolean forward) {
        int nextIndex = getNextIndex(forward);
        int size = viewList.size();
        if (currentIndex >= size || nextIndex >= size)
            return;
        View outImg = viewList.get(currentIndex);
        View nextImg = viewList.get(nextIndex);
        if(forward){
            nextImg.bringToFront();
            outImg.bringToFront();
        }
        else{
            outImg.bringToFront();
            nextImg.bringToFront();
        }
        refreshLayout();

        slideAnimation = AnimationUtils.loadAnimation(getContext(), forward ? R.anim.push_out_left : R.anim.pull_in_left);
        slideAnimation.setInterpolator(new DecelerateInterpolator());
        slideAnimation.setDuration(animDuration);
        slideAnimation.setAnimationListener(new SlideAnimationListener(this, nextIndex));
        if(forward) {
            outImg.startAnimation(slideAnimation);
        } else {
            viewList.get(nextIndex).startAnimation(slideAnimation);
        }
        currentIndex = nextIndex;

    }

    public void stopAutoScroll() {
        // The page views' animations are cleared only if one of them has started.
        if(slideAnimation != null && slideAnimation.hasStarted())
            clearAnimations();
        scrollHandler.removeMessages(666);
        autoScrolling = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        // With fewer than two pages there is nothing to drag, so events pass straight through.
        if(viewList.size() < 2 )
            return super.dispatchTouchEvent(ev);
        if(touchLocked) {
            return super.dispatchTouchEvent(ev);
        }
        else {
            // A touch stops auto-scroll and keeps the parent from intercepting until the gesture
            // ends.
            if(ev.getAction() == MotionEvent.ACTION_DOWN) {
                touchStartX = (int) ev.getX();
                getParent().requestDisallowInterceptTouchEvent(true);
                stopAutoScroll();
            }
            if(ev.getAction() == MotionEvent.ACTION_MOVE) {
                // Negative when the finger has moved left of the start.
                float interval = ev.getX() - touchStartX;
                if(dragDirection == 0){
                    // The direction is fixed once per gesture. touchStartX moves to the point
                    // where the slop was exceeded, so the page starts from 0 offset: with slop 16
                    // and a start at 200, x 180 gives a left drag starting from 180.
                    if(Math.abs(interval) > touchSlop) {
                        if(!dragStarted) {
                            dragStarted = true;
                            touchStartX = (int) ev.getX();
                        }
                        if(interval < 0) {
                            dragDirection = DIR_LEFT;
                            bringPairToFront(true);
                        }
                        else {
                            dragDirection = DIR_RIGHT;
                            bringPairToFront(false);
                        }
                    } else {
                        // Below the slop the event is not dispatched to the children.
                        return super.onTouchEvent(ev);
                    }
                }
                if(dragDirection == DIR_LEFT) {
                    View next = getNeighbor(true);
                    // Nudging X slightly below 0 lets the current page follow the finger; a drag
                    // of -120 puts it at -120, and it never goes right of 0.
                    if(next.getX() == 0)
                        next.setX(-0.01f);
                    if(next.getX() < 0) {
                        next.setX(interval);
                        if(next.getX() > 0)
                            next.setX(0);
                    }
                } else if(dragDirection == DIR_RIGHT) {
                    View next = getNeighbor(false);
                    // The previous page starts fully off the left edge. With width 1080 and a drag
                    // of 300 it sits at -780, clamped to 0 once it is fully in.
                    if(next.getX() == 0)
                        next.setX(-viewWidth);
                    if(next.getX() < 0) {
                        next.setX(-(viewWidth - interval));
                        if(next.getX() > 0)
                            next.setX(0);
                    }
                }
            }
            if(ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                dragStarted = false;
                View next = getNeighbor(dragDirection == DIR_LEFT);
                // animateBack always completes the move in the drag's direction, so every drag
                // past the slop changes the page.
                if(next.getX() != 0) {
                    if(dragDirection == DIR_LEFT && next.getX() < 0) {
                        animateBack(next.getX(), next);
                    }
                    else if(dragDirection == DIR_RIGHT && next.getX() < 0){
                        animateBack(next.getX(), next);
                    }
                }
                dragDirection = 0;
                // Auto-scroll resumes after every released or cancelled gesture.
                startAutoScroll();
                getParent().requestDisallowInterceptTouchEvent(false);
            }
            return super.dispatchTouchEvent(ev);
        }
    }

    public int getViewListSize(){
        return this.viewList.size();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAutoScroll();
        attached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAutoScroll();
        attached = false;
    }
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if(changed) {
            viewWidth = r - l;
            viewHeight = b - t;
            recordLocationX();
            loadImages();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }

    public void setTBannerOnViewItemStateListener(ViewItemStateListener listener){
        this.itemStateListener = listener;
    }
    //水平动画
    private void animateBack(float start , View target) {
        // Duration scales with the remaining distance. Forward with start -270 and width 1080
        // gives 500 - 125 = 375 ms; backward from -270 to 0 takes 125 ms.
        if(dragDirection == DIR_LEFT) {
            animator = ValueAnimator.ofFloat(start, -viewWidth);
            long time = animDuration - Math.abs((long)(start / viewWidth * animDuration));
            animator.setDuration(Math.abs(time));
            animator.addListener(new ForwardSwipeEndListener(this, target));
            animator.addUpdateListener(new ForwardSwipeUpdateListener(this, target));
            animator.start();
        }
        else if(dragDirection == DIR_RIGHT) {
            animator = ValueAnimator.ofFloat(start, 0.0f);
            animator.setDuration(Math.abs((long)(start / viewWidth * animDuration)));
            animator.addListener(new BackwardSwipeEndListener(this, target));
            animator.addUpdateListener(new BackwardSwipeUpdateListener(this, target));
            animator.start();
        }
    }

    /**
     * Auto-scroll stops while MainActivity is stopped and starts again when it resumes.
     */
    static class BannerLifecycleListener implements LifecycleListener {
        private final TBanner banner;

        BannerLifecycleListener(TBanner banner) {
            this.banner = banner;
        }

        @Override
        public void onActivityStop() {
            banner.stopAutoScroll();
        }

        @Override
        public void onActivityResume() {
            banner.startAutoScroll();
        }
    }

    /**
     * Records the banner's screen X again after every layout pass of the window, so ticks fire
     * only while the banner is back in place.
     */
    static class BannerGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private final TBanner banner;

        BannerGlobalLayoutListener(TBanner banner) {
            this.banner = banner;
        }

        @Override
        public void onGlobalLayout() {
            banner.recordLocationX();
        }
    }

    /**
     * At the end of an automatic slide the page slid to is put on top and announced.
     */
    static class SlideAnimationListener implements Animation.AnimationListener {
        private final TBanner banner;
        private final int nextIndex;

        SlideAnimationListener(TBanner banner, int nextIndex) {
            this.banner = banner;
            this.nextIndex = nextIndex;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Checked because the page list can change before the animation ends.
            if (nextIndex < banner.viewList.size()) {
                banner.viewList.get(nextIndex).bringToFront();
                banner.refreshLayout();
            }
            if (banner.itemStateListener != null) {
                banner.itemStateListener.onItemSelected(nextIndex);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * Touches are ignored while a released drag finishes; at its end the page the drag moved to
     * becomes current and is announced.
     */
    abstract static class SwipeEndListener extends AnimatorListenerAdapter {
        final TBanner banner;
        final View target;

        SwipeEndListener(TBanner banner, View target) {
            this.banner = banner;
            this.target = target;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            // Drag handling is locked from the start of the release animation until settle.
            banner.touchLocked = true;
        }

        void settle(boolean forward) {
            // currentIndex did not change during the drag, so it moves one step now in the drag's
            // direction.
            banner.currentIndex = banner.getNextIndex(forward);
            banner.viewList.get(banner.currentIndex).bringToFront();
            banner.refreshLayout();
            banner.touchLocked = false;
            if (banner.itemStateListener != null) {
                banner.itemStateListener.onItemSelected(banner.currentIndex);
            }
        }
    }

    /**
     * The current page has left to the left: the next page is current and the old one goes back
     * to X 0, under it.
     */
    static class ForwardSwipeEndListener extends SwipeEndListener {
        ForwardSwipeEndListener(TBanner banner, View target) {
            super(banner, target);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            settle(true);
            // The old page moves back to X 0 only after the new page is on top, so it stays hidden
            // below.
            target.setX(0);
        }
    }

    /**
     * The previous page has come in from the left and is current.
     */
    static class BackwardSwipeEndListener extends SwipeEndListener {
        BackwardSwipeEndListener(TBanner banner, View target) {
            super(banner, target);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Here the moving page is the new current one; it is snapped to exactly 0 before it is
            // brought to the front.
            target.setX(0);
            settle(false);
        }
    }

    /**
     * Moves the dragged page along the animated X.
     */
    static class SwipeUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        private final View target;

        SwipeUpdateListener(TBanner banner, View target) {
            this.target = target;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // The animator was made with ofFloat, so each value is a boxed Float holding the
            // page's new X.
            target.setX((Float) animation.getAnimatedValue());
        }
    }

    /**
     * Same behaviour as the base class; only the type differs from the backward one.
     */
    static class ForwardSwipeUpdateListener extends SwipeUpdateListener {
        ForwardSwipeUpdateListener(TBanner banner, View target) {
            super(banner, target);
        }
    }

    static class BackwardSwipeUpdateListener extends SwipeUpdateListener {
        BackwardSwipeUpdateListener(TBanner banner, View target) {
            super(banner, target);
        }
    }
}
