package com.calbelix.binding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Holds the views of the two-line key layout: the root frame, the top-left group and five text
 * slots. Each field is set once in the constructor.
 */
public abstract class CenterTextBaseBinding extends ViewDataBinding {
    public final FrameLayout rootLayout;

    public final LinearLayout layoutLeftTop;

    public final TextView txtCenter1;

    public final TextView txtCenter2;

    public final TextView txtCenterTop;

    public final TextView txtLeftTop;

    public final TextView txtLeftTop2;

    protected CenterTextBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
            FrameLayout rootLayout, LinearLayout layoutLeftTop, TextView txtCenter1,
            TextView txtCenter2, TextView txtCenterTop, TextView txtLeftTop, TextView txtLeftTop2) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rootLayout = rootLayout;
        this.layoutLeftTop = layoutLeftTop;
        this.txtCenter1 = txtCenter1;
        this.txtCenter2 = txtCenter2;
        this.txtCenterTop = txtCenterTop;
        this.txtLeftTop = txtLeftTop;
        this.txtLeftTop2 = txtLeftTop2;
    }
}
