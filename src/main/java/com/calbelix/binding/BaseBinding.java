/*
 * Thin abstract ViewDataBinding base that passes the binding component, root view and
 * observed-field count straight to the library.
 */
package com.calbelix.binding;

import android.databinding.ViewDataBinding;
import android.view.View;

public abstract class BaseBinding extends ViewDataBinding {

    protected BaseBinding(Object bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }

}
