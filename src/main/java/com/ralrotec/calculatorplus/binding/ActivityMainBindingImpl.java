package com.ralrotec.calculatorplus.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

public class ActivityMainBindingImpl extends ActivityMainBindingBase {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    /**
     * -1 sets every bit, so the binding counts as dirty until executeBindings() clears it.
     */
    private long dirtyFlags = -1L;

    public ActivityMainBindingImpl(DataBindingComponent bindingComponent, View  root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }

    /**
     * Clears every dirty bit, so hasPendingBindings() returns false until markDirty() runs again.
     */
    @Override
    protected void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0L;
        }
    }

    /**
     * True while any dirty bit is set.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0L) {
                return true;
            }
            return false;
        }
    }

    /**
     * The flag is set under the lock before requestRebind() is called.
     */
    public void markDirty() {
        synchronized (this) {
            dirtyFlags = 1L;
        }
        requestRebind();
    }

    private ActivityMainBindingImpl(DataBindingComponent bindingComponent, View  root, Object[] bindings) {
        // bindings[0] is the content frame that mapBindings found. The public constructor asks for
        // exactly one binding.
        super(bindingComponent, root, 0, (FrameLayout ) bindings[0]);
        content.setTag(null);
        setRootTag(root);
        markDirty();
    }
}
