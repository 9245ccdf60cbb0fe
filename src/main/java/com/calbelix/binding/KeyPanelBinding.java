/*
 * Binds a panel layout with a FrameLayout root and a RelativeLayout (ID layoutKey) that is handed
 * to RelativeBinding. It sets no view values, so its dirty flag only records whether a requested
 * rebind has run.
 */
package com.calbelix.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class KeyPanelBinding extends RelativeBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Slot 1 of the mapped array; slot 0 holds the root, which is why mapBindings is asked for
        // 2 slots.
        sViewsWithIds.put(com.calbelix.R.id.layoutKey, 1);
    }

    // views
    private final FrameLayout keyContainer;

    private long mDirtyFlags = -1L;

    public KeyPanelBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }

    private KeyPanelBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (RelativeLayout) bindings[1]
        );
        // The root from slot 0 must be a FrameLayout or this cast throws ClassCastException.
        this.keyContainer = (FrameLayout) bindings[0];
        this.keyContainer.setTag(null);
        setRootTag(root);
        // Raises the flag and requests a rebind, so hasPendingBindings stays true until
        // executeBindings clears it.
        markDirty();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void markDirty() {
        synchronized (this) {
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

}
