package com.ralrotec.calculatorplus.binding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Binding for activity_main. content is the frame that the calculator fragment's contentGroup points
 * to.
 */
public abstract class ActivityMainBindingBase extends ViewDataBinding {

    public final FrameLayout  content;

    protected ActivityMainBindingBase(Object bindingComponent, View   root, int localFieldCount
, FrameLayout  content) {
        super(bindingComponent, root, localFieldCount);
        this.content = content;
    }
}
