package com.calbelix.binding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbelix.ViewIds;

/**
 * Uses the same id-to-slot table and the same cast order as CenterTextBinding, but hands the views
 * to Button1Binding.
 */
public class TopPanelBinding extends Button1Binding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Each put gives a view id its slot in bindings. Slot 0 is the root, so numbering starts
        // at 1, and the 7 given to mapBindings is six ids plus the root.
        sViewsWithIds.put(ViewIds.txtCenterTop, 1);
        sViewsWithIds.put(ViewIds.txtCenter2, 2);
        sViewsWithIds.put(ViewIds.txtCenter1, 3);
        sViewsWithIds.put(ViewIds.layoutLeftTop, 4);
        sViewsWithIds.put(ViewIds.txtLeftTop, 5);
        sViewsWithIds.put(ViewIds.txtLeftTop2, 6);
    }

    /**
     * -1 sets every bit, so the binding counts as dirty from construction. invalidateAll() then
     * narrows this to 1, which is still nonzero.
     */
    private long mDirtyFlags = -1L;

    public TopPanelBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, android.databinding.ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private TopPanelBinding(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Casts are positional and must follow the super constructor's parameter order. That is
        // why bindings[3] comes before [2] and [1].
        super(bindingComponent, root, 0
                , (FrameLayout) bindings[0]
                , (LinearLayout) bindings[4]
                , (TextView) bindings[3]
                , (TextView) bindings[2]
                , (TextView) bindings[1]
                , (TextView) bindings[5]
                , (TextView) bindings[6]
        );
        this.buttonBackground.setTag(null);
        setRootTag(root);
        // invalidateAll() runs last, so the flag is set only after every view is stored.
        invalidateAll();
    }

    /**
     * Clears all dirty bits under the same lock that invalidateAll() uses to set them.
     */
    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

    /**
     * Returns true while any bit is set. The read holds the lock, so it never sees a long write in
     * progress.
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
     * Sets the flag to 1 under the lock, then calls requestRebind() after the lock is released.
     */
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 1;
        }
        requestRebind();
    }
}
