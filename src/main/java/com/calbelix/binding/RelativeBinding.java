/*
 * Abstract data-binding base holding one RelativeLayout, stored once by the protected constructor
 * after ViewDataBinding receives component, root and field count.
 */
package com.calbelix.binding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.RelativeLayout;

public abstract class RelativeBinding extends ViewDataBinding {
    public final RelativeLayout rootLayout;

    protected RelativeBinding(Object _bindingComponent, View _root, int _localFieldCount, RelativeLayout rootLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rootLayout = rootLayout;
    }
}
