/*
 * Exposes one FrameLayout of a content menu as the final field frameLayout; ContentMenuBindingImpl
 * supplies the view with id layoutContentMenu, while ViewDataBinding receives the root.
 */
package com.calbelix.binding;

import android.databinding.ViewDataBinding;
import android.view.View;

public abstract class ContentMenuBinding extends ViewDataBinding {

    public final android.widget.FrameLayout frameLayout;

    protected ContentMenuBinding(Object bindingComponent, View root, int localFieldCount
        , android.widget.FrameLayout frameLayout) {
        super(bindingComponent, root, localFieldCount);
        this.frameLayout = frameLayout;
    }

}
