/*
 * Pages are kept in a position-keyed map and are created or dropped through the adapter's start,
 * instantiate, destroy and finish steps. Most of that work runs during measure. Unlike the support
 * library's pager, there are no page-change listeners, decor views or saved state.
 */
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Stand-in for the support library's android.support.v4.view.ViewPager: only the members this
 * project calls. A simple pager: the adapter's pages within the offscreen limit are kept as children
 * side by side, one page width apart, and the current page is scrolled into view; a horizontal drag
 * or fling moves to the next or previous page.
 */
public class ViewPager extends ViewGroup {
    /**
     * Every smooth scroll lasts this fixed 250 ms. The support library's pager instead derives the
     * duration from the distance and the fling velocity.
     */
    private static final int SCROLL_DURATION = 250;

    private PagerAdapter adapter;
    private final SparseArray<Object> items = new SparseArray<Object>();
    private int currentItem;
    private int offscreenPageLimit = 1;
    private boolean firstLayout = true;
    private boolean inLayout;
    private final Scroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private VelocityTracker velocityTracker;
    private float downX;
    private float downY;
    private float lastX;
    private boolean dragging;

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledPagingTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(PagerAdapter newAdapter) {
        if (adapter != null) {
            adapter.startUpdate(this);
            for (int i = 0; i < items.size(); i++) {
                adapter.destroyItem(this, items.keyAt(i), items.valueAt(i));
            }
            adapter.finishUpdate(this);
            items.clear();
            scroller.abortAnimation();
            scrollTo(0, 0);
        }
        adapter = newAdapter;
        currentItem = 0;
        if (adapter != null) {
            if (firstLayout) {
                requestLayout();
            } else {
                populate();
            }
        }
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        if (adapter == null || adapter.getCount() <= 0) {
            return;
        }
        currentItem = Math.max(0, Math.min(item, adapter.getCount() - 1));
        if (firstLayout) {
            requestLayout();
            return;
        }
        populate();
        scrollToCurrent(smoothScroll);
    }

    public void setOffscreenPageLimit(int limit) {
        offscreenPageLimit = Math.max(1, limit);
        if (!firstLayout) {
            populate();
        }
    }

    /** Creates the pages within the offscreen limit of the current page and drops the others. */
    private void populate() {
        if (adapter == null || !isAttachedToWindow()) {
            return;
        }
        int count = adapter.getCount();
        int start = Math.max(0, currentItem - offscreenPageLimit);
        int end = Math.min(count - 1, currentItem + offscreenPageLimit);
        adapter.startUpdate(this);
        for (int i = items.size() - 1; i >= 0; i--) {
            int position = items.keyAt(i);
            if (position < start || position > end) {
                adapter.destroyItem(this, position, items.valueAt(i));
                items.removeAt(i);
            }
        }
        for (int position = start; position <= end; position++) {
            if (items.indexOfKey(position) < 0) {
                items.put(position, adapter.instantiateItem(this, position));
            }
        }
        adapter.finishUpdate(this);
    }

    private int positionOf(View child) {
        for (int i = 0; i < items.size(); i++) {
            if (adapter.isViewFromObject(child, items.valueAt(i))) {
                return items.keyAt(i);
            }
        }
        return -1;
    }

    private void scrollToCurrent(boolean smoothScroll) {
        int dest = currentItem * getWidth();
        scroller.abortAnimation();
        if (smoothScroll) {
            scroller.startScroll(getScrollX(), 0, dest - getScrollX(), 0, SCROLL_DURATION);
            postInvalidateOnAnimation();
        } else {
            scrollTo(dest, 0);
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Pages arrive while populate runs inside onMeasure.
        if (inLayout) {
            addViewInLayout(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        inLayout = true;
        populate();
        inLayout = false;
        int childWidth = MeasureSpec.makeMeasureSpec(Math.max(0, width - getPaddingLeft() - getPaddingRight()), MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(Math.max(0, height - getPaddingTop() - getPaddingBottom()), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidth, childHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int position = adapter == null ? -1 : positionOf(child);
            if (position < 0) {
                continue;
            }
            // Each page takes the whole pager width and is offset by position times that width.
            // The support library's pager also honours the adapter's page width and a page margin.
            int left = position * width + getPaddingLeft();
            child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
        }
        if (firstLayout && isAttachedToWindow()) {
            firstLayout = false;
            scrollToCurrent(false);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            scroller.abortAnimation();
            scrollTo(currentItem * w, 0);
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = !scroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                // A horizontal drag past the slop is taken from the children at once. The support
                // library's pager first checks whether a child under the finger can scroll
                // horizontally itself.
                if (!dragging && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    lastX = ev.getX();
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (adapter == null || adapter.getCount() == 0 || getWidth() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.abortAnimation();
                downX = lastX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    lastX = ev.getX();
                }
                if (dragging) {
                    int maxX = (adapter.getCount() - 1) * getWidth();
                    int x = (int) (getScrollX() + lastX - ev.getX());
                    // The scroll is clamped between the first and last page. The support library's
                    // pager would show an edge glow there.
                    scrollTo(Math.max(0, Math.min(x, maxX)), 0);
                    lastX = ev.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocity = velocityTracker.getXVelocity();
                    float page = (float) getScrollX() / getWidth();
                    int target;
                    if (velocity < -minFlingVelocity) {
                        target = (int) Math.ceil(page);
                    } else if (velocity > minFlingVelocity) {
                        target = (int) Math.floor(page);
                    } else {
                        // The target page comes from the fling direction or from rounding. For
                        // example, a scroll 0.4 of a page past page 2 with a slow release rounds
                        // back to page 2. The support library's pager also requires a minimum
                        // fling distance.
                        target = Math.round(page);
                    }
                    setCurrentItem(target, true);
                }
                endDrag();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    scrollToCurrent(true);
                }
                endDrag();
                break;
        }
        return true;
    }

    private void endDrag() {
        dragging = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
