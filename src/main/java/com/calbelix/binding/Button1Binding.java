package com.calbelix.binding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Holds the views of a Button1View key: the root frame that takes the background and the clicks,
 * the top-left group and five text slots. Each field is set once in the constructor.
 */
public abstract class Button1Binding extends ViewDataBinding {
    public final FrameLayout buttonBackground;

    public final LinearLayout leftTopLayout;

    public final TextView textCenter1;

    public final TextView textCenter2;

    public final TextView textCenterTop;

    public final TextView textLeftTop;

    public final TextView textLeftTop2;

    protected Button1Binding(Object _bindingComponent, View _root, int _localFieldCount,
            FrameLayout buttonBackground, LinearLayout leftTopLayout, TextView textCenter1,
            TextView textCenter2, TextView textCenterTop, TextView textLeftTop, TextView textLeftTop2) {
        super(_bindingComponent, _root, _localFieldCount);
        this.buttonBackground = buttonBackground;
        this.leftTopLayout = leftTopLayout;
        this.textCenter1 = textCenter1;
        this.textCenter2 = textCenter2;
        this.textCenterTop = textCenterTop;
        this.textLeftTop = textLeftTop;
        this.textLeftTop2 = textLeftTop2;
    }
}
