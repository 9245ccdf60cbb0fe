package com.calbelix.binding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calbelix.ViewIds;
import com.calbelix.view.FixedLineTextView;

/**
 * Maps four ids to slots 1 to 4. Slot 0 is the root FrameLayout, so mapBindings gets 5.
 */
public class ValueBinding extends ValueBaseBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(ViewIds.txtValue, 1);
        sViewsWithIds.put(ViewIds.txtValueShift, 2);
        sViewsWithIds.put(ViewIds.imgValue, 3);
        sViewsWithIds.put(ViewIds.txtTest, 4);
    }

    /**
     * -1 marks every bit dirty from construction. The invalidateAll() call in the constructor
     * leaves 1.
     */
    private long mDirtyFlags = -1L;

    public ValueBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, android.databinding.ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ValueBinding(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Casts follow the base constructor's order, not slot order. imgValue takes slot 3,
        // rootLayout takes 0, txtTest takes 4, txtValue takes 1 and txtValueShift takes 2.
        super(bindingComponent, root, 0
                , (ImageView) bindings[3]
                , (FrameLayout) bindings[0]
                , (FixedLineTextView) bindings[4]
                , (FixedLineTextView) bindings[1]
                , (FixedLineTextView) bindings[2]
        );
        this.rootLayout.setTag(null);
        setRootTag(root);
        // invalidateAll() runs last, so the flag is set only after every view is stored.
        invalidateAll();
    }

    /**
     * Clears the dirty bits under the lock shared with invalidateAll().
     */
    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

    /**
     * True while any bit is set. The read holds the lock.
     */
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
     * Sets the flag to 1 under the lock, then calls requestRebind() once the lock is released.
     */
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 1;
        }
        requestRebind();
    }
}
