package com.calbelix.binding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calbelix.view.ButtonMenu;

/**
 * Holds the views of the first slide menu page: the first item's image and arc, three ButtonMenu items, the item frames, the root and
 * the middle row. Each field is set once in the constructor.
 */
public abstract class MenuPanelBinding extends ViewDataBinding {
    public final ImageView btnMenu1;

    public final ButtonMenu btnMenu2;

    public final ButtonMenu btnMenu3;

    public final ButtonMenu btnMenu4;

    public final ImageView btnMenuArc;

    public final FrameLayout layoutItem1;

    public final FrameLayout layoutItem1Center;

    public final LinearLayout menuLayout;

    public final LinearLayout layoutMenuMid;

    protected MenuPanelBinding(Object _bindingComponent, View _root, int _localFieldCount,
            ImageView btnMenu1, ButtonMenu btnMenu2, ButtonMenu btnMenu3, ButtonMenu btnMenu4,
            ImageView btnMenuArc, FrameLayout layoutItem1, FrameLayout layoutItem1Center,
            LinearLayout menuLayout, LinearLayout layoutMenuMid) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnMenu1 = btnMenu1;
        this.btnMenu2 = btnMenu2;
        this.btnMenu3 = btnMenu3;
        this.btnMenu4 = btnMenu4;
        this.btnMenuArc = btnMenuArc;
        this.layoutItem1 = layoutItem1;
        this.layoutItem1Center = layoutItem1Center;
        this.menuLayout = menuLayout;
        this.layoutMenuMid = layoutMenuMid;
    }
}
