/*
 * Exposes one FrameLayout of a compact keyboard as the final field frameLayout;
 * CompactKeyboardBindingImpl passes the view with id layoutCompactKB, while ViewDataBinding
 * receives the root.
 */
package com.calbelix.binding;

import android.databinding.ViewDataBinding;
import android.view.View;

public abstract class CompactKeyboardBinding extends ViewDataBinding {

    public final android.widget.FrameLayout frameLayout;

    protected CompactKeyboardBinding(Object bindingComponent, View root, int localFieldCount
        , android.widget.FrameLayout frameLayout) {
        super(bindingComponent, root, localFieldCount);
        this.frameLayout = frameLayout;
    }

}
