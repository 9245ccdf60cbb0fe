/*
 * Builds a CompactKeyboardBinding from an existing view tree. mapBindings fills a two-slot array:
 * slot 0 holds the root FrameLayout, kept privately as rootFrame, and slot 1 holds the
 * layoutCompactKB view, exposed as frameLayout. The flag methods only track whether a rebind is
 * pending, since executeBindings sets nothing.
 */
package com.calbelix.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import com.calbelix.ViewIds;

public class CompactKeyboardBindingImpl extends CompactKeyboardBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    // view id -> index in the bindings array
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(ViewIds.layoutCompactKB, 1);
    }
    // nonzero while a rebind is pending
    private long mDirtyFlags = -1L;
    /**
     * The root is held here rather than in the parent, so only this class can reach it.
     */
    private final android.widget.FrameLayout rootFrame;

    public CompactKeyboardBindingImpl(DataBindingComponent bindingComponent, View root) {
        // The size 2 covers index 0 for the root and index 1, the only entry in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private CompactKeyboardBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.FrameLayout) bindings[1]
            );
        this.rootFrame = (android.widget.FrameLayout) bindings[0];
        // Clears the tag on the root once mapBindings has finished with it; setRootTag then
        // records this binding on that view.
        this.rootFrame.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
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

    @Override
    protected void executeBindings() {
        // The pass only zeroes the flag, which makes hasPendingBindings false until invalidateAll
        // runs again.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
