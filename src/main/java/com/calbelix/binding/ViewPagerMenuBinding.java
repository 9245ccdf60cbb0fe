package com.calbelix.binding;

import android.databinding.ViewDataBinding;
import android.support.v4.view.ViewPager;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import com.calbelix.ViewIds;

public class ViewPagerMenuBinding extends ViewPagerMenuBaseBinding  {

    private static final ViewDataBinding.d sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // viewPager takes slot 1 and layoutContentMenu takes slot 2. Slot 0 is the root, so q gets
        // 3.
        sViewsWithIds.put(ViewIds.viewPager, 1);
        sViewsWithIds.put(ViewIds.layoutContentMenu, 2);
    }
    /**
     * The root frame is kept here because the base class has no field for it. It is private and
     * never exposed.
     */
    private final FrameLayout mboundView0;

    private long mDirtyFlags = -1L;

    public ViewPagerMenuBinding(android.databinding.d bindingComponent, View root) {
        this(bindingComponent, root, android.databinding.ViewDataBinding.q(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ViewPagerMenuBinding(android.databinding.d bindingComponent, View root, Object[] bindings) {
        // bindings[2] goes first because the base constructor takes the content frame before the
        // pager.
        super(bindingComponent, root, 0
                , (FrameLayout) bindings[2]
                , (ViewPager) bindings[1]
        );
        // Slot 0 is the root. It is cast to FrameLayout, so a root of another type fails here.
        this.mboundView0 = (FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        u(root);
        // v() comes last, so the flag is set after both views and the root are stored.
        v();
    }

    /**
     * Clears all dirty bits under the lock v() uses.
     */
    @Override
    protected void g() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

    @Override
    public boolean n() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the flag to 1 under the lock, then calls t() outside it.
     */
    public void v() {
        synchronized(this) {
            mDirtyFlags = 1;
        }
        t();
    }
}
