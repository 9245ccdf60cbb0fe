package com.calbelix.binding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbelix.ViewIds;

/**
 * Shares its id-to-slot table and cast order with TopPanelBinding.
 */
public class CenterTextBinding extends CenterTextBaseBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Slot 0 is the root FrameLayout, so ids start at 1. The 7 given to mapBindings is six ids
        // plus the root.
        sViewsWithIds.put(ViewIds.txtCenterTop, 1);
        sViewsWithIds.put(ViewIds.txtCenter2, 2);
        sViewsWithIds.put(ViewIds.txtCenter1, 3);
        sViewsWithIds.put(ViewIds.layoutLeftTop, 4);
        sViewsWithIds.put(ViewIds.txtLeftTop, 5);
        sViewsWithIds.put(ViewIds.txtLeftTop2, 6);
    }

    /**
     * -1 marks every bit dirty from the start. The constructor's invalidateAll() call leaves 1.
     */
    private long mDirtyFlags = -1L;

    public CenterTextBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, android.databinding.ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private CenterTextBinding(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Casts are positional and must match the super constructor's parameter order. That is why
        // slot 3 is passed before slots 2 and 1.
        super(bindingComponent, root, 0
                , (FrameLayout) bindings[0]
                , (LinearLayout) bindings[4]
                , (TextView) bindings[3]
                , (TextView) bindings[2]
                , (TextView) bindings[1]
                , (TextView) bindings[5]
                , (TextView) bindings[6]
        );
        this.rootLayout.setTag(null);
        setRootTag(root);
        // invalidateAll() runs after all views are stored.
        invalidateAll();
    }

    /**
     * Clears the dirty bits under the lock shared with invalidateAll() and hasPendingBindings().
     */
    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

    /**
     * True while any bit is set. The read is taken under the lock.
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
     * Sets the flag to 1 under the lock, then calls requestRebind() after releasing it.
     */
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 1;
        }
        requestRebind();
    }
}
