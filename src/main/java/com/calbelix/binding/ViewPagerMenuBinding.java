package com.calbelix.binding;

import android.databinding.ViewDataBinding;
import android.support.v4.view.ViewPager;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import com.calbelix.ViewIds;

public class ViewPagerMenuBinding extends ViewPagerMenuBaseBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // viewPager takes slot 1 and layoutContentMenu takes slot 2. Slot 0 is the root, so
        // mapBindings gets 3.
        sViewsWithIds.put(ViewIds.viewPager, 1);
        sViewsWithIds.put(ViewIds.layoutContentMenu, 2);
    }
    /**
     * The root frame is kept here because the base class has no field for it. It is private and
     * never exposed.
     */
    private final FrameLayout mboundView0;

    private long mDirtyFlags = -1L;

    public ViewPagerMenuBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, android.databinding.ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ViewPagerMenuBinding(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // bindings[2] goes first because the base constructor takes the content frame before the
        // pager.
        super(bindingComponent, root, 0
                , (FrameLayout) bindings[2]
                , (ViewPager) bindings[1]
        );
        // Slot 0 is the root. It is cast to FrameLayout, so a root of another type fails here.
        this.mboundView0 = (FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // invalidateAll() comes last, so the flag is set after both views and the root are stored.
        invalidateAll();
    }

    /**
     * Clears all dirty bits under the lock invalidateAll() uses.
     */
    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the flag to 1 under the lock, then calls requestRebind() outside it.
     */
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 1;
        }
        requestRebind();
    }
}
