/*
 * Builds a MenuPanelAltBinding from an existing menu panel tree. mapBindings fills a nine-slot
 * array, slots 1 to 8 from sViewsWithIds and slot 0 from the root. The constructor passes every
 * slot to the parent as ImageView, ButtonMenu, FrameLayout and LinearLayout arguments. After
 * clearing menuLayout's tag and recording the binding on the root, it marks itself dirty;
 * executeBindings only clears that flag.
 */
package com.calbelix.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import com.calbelix.ViewIds;

public class MenuPanelAltBindingImpl extends MenuPanelAltBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    // view id -> index in the bindings array
    private static final SparseIntArray sViewsWithIds;
    static {
        // Same ids and indices as MenuPanelBindingImpl, so both bindings expect the same ids in
        // their layout.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(ViewIds.layoutItem1, 1);
        sViewsWithIds.put(ViewIds.layoutItem1Center, 2);
        sViewsWithIds.put(ViewIds.btnMenu1, 3);
        sViewsWithIds.put(ViewIds.btnMenuArc, 4);
        sViewsWithIds.put(ViewIds.layoutMenuMid, 5);
        sViewsWithIds.put(ViewIds.btnMenu2, 6);
        sViewsWithIds.put(ViewIds.btnMenu3, 7);
        sViewsWithIds.put(ViewIds.btnMenu4, 8);
    }
    // nonzero while a rebind is pending
    private long mDirtyFlags = -1L;

    public MenuPanelAltBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private MenuPanelAltBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Argument order: btnMenu1 (3) as an ImageView; btnMenu2 to btnMenu4 (6 to 8) as
        // ButtonMenu; btnMenuArc (4) as an ImageView; layoutItem1 (1) and layoutItem1Center (2) as
        // FrameLayouts; then the root (0) and layoutMenuMid (5) as LinearLayouts. A view of
        // another type makes its cast throw ClassCastException.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[3]
            , (com.calbelix.view.ButtonMenu) bindings[6]
            , (com.calbelix.view.ButtonMenu) bindings[7]
            , (com.calbelix.view.ButtonMenu) bindings[8]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.FrameLayout) bindings[1]
            , (android.widget.FrameLayout) bindings[2]
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.LinearLayout) bindings[5]
            );
        // menuLayout is a field of the parent; its tag is cleared before setRootTag records this
        // binding on the root.
        this.menuLayout.setTag(null);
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
        synchronized(this) {
            // Nothing is bound, so the pass is only this reset.
            mDirtyFlags = 0;
        }
    }
}
