/*
 * Abstract data-binding base that exposes an ImageView and a FrameLayout; the protected
 * constructor stores each once, after ViewDataBinding is set up.
 */
package com.calbelix.binding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

public abstract class ImageKeyBinding extends ViewDataBinding {
    public final ImageView ivIcon;
	public final FrameLayout keyFrame;

    protected ImageKeyBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView ivIcon, FrameLayout keyFrame) {
        super(_bindingComponent, _root, _localFieldCount);
        this.ivIcon = ivIcon;
	    this.keyFrame = keyFrame;
    }
}
