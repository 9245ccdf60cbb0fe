/*
 * Concrete binding for ImageKeyBinding. A static id table tells mapBindings where to put views in
 * a two-slot array, and the constructor casts both slots into the inherited fields. A single dirty
 * flag under the object's lock tracks whether a binding pass is pending, and executeBindings only
 * clears that flag without updating any view.
 */
package com.calbelix.binding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calbelix.ViewIds;

public class ImageKeyBindingImpl extends ImageKeyBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes =null;
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Slot 1 holds the view with id ViewIds.key1, which is later cast to ImageView as ivIcon;
        // slot 0 has no entry here and becomes keyFrame.
        sViewsWithIds.put(ViewIds.key1, 1);
    }

    public ImageKeyBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private ImageKeyBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (ImageView) bindings[1] //ivIcon
            , (FrameLayout) bindings[0] //keyFrame

        );
	    // Clears the slot 0 frame's plain tag before setRootTag records this binding on root.
	    this.keyFrame.setTag(null);
        setRootTag(root);
        markDirty();
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0x0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return !(mDirtyFlags == 0);
        }
    }

    /**
     * Sets exactly 1 and calls requestRebind() outside the lock, as KeypadBindingImpl does.
     */
    public void markDirty() {
        synchronized (this) {
            mDirtyFlags = 1L << 0;
        }
        requestRebind();
    }
}
