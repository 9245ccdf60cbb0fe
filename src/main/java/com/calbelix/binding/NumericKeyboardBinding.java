/*
 * Holds direct references to a keyboard of twenty-five ButtonExView keys in six LinearLayout rows,
 * letting callers use fields instead of id lookups. The constructor is the only code: it passes
 * the root to ViewDataBinding and stores each view argument. NumericKeyboardBindingImpl finds the
 * views and supplies them in this parameter order. All fields are final and set once.
 */
package com.calbelix.binding;

import android.databinding.ViewDataBinding;
import android.view.View;

public abstract class NumericKeyboardBinding extends ViewDataBinding {

    /**
     * buttonEx numbers are parameter positions, not key numbers. NumericKeyboardBindingImpl passes
     * the keys in the text order of their id names, so buttonEx1 is the key10 view, buttonEx11 the
     * key2 view and buttonEx18 the key2ND view.
     */
    public final com.calbelix.view.ButtonExView buttonEx1;
    public final com.calbelix.view.ButtonExView buttonEx2;
    public final com.calbelix.view.ButtonExView buttonEx3;
    public final com.calbelix.view.ButtonExView buttonEx4;
    public final com.calbelix.view.ButtonExView buttonEx5;
    public final com.calbelix.view.ButtonExView buttonEx6;
    public final com.calbelix.view.ButtonExView buttonEx7;
    public final com.calbelix.view.ButtonExView buttonEx8;
    public final com.calbelix.view.ButtonExView buttonEx9;
    public final com.calbelix.view.ButtonExView buttonEx10;
    public final com.calbelix.view.ButtonExView buttonEx11;
    public final com.calbelix.view.ButtonExView buttonEx12;
    public final com.calbelix.view.ButtonExView buttonEx13;
    public final com.calbelix.view.ButtonExView buttonEx14;
    public final com.calbelix.view.ButtonExView buttonEx15;
    public final com.calbelix.view.ButtonExView buttonEx16;
    public final com.calbelix.view.ButtonExView buttonEx17;
    public final com.calbelix.view.ButtonExView buttonEx18;
    public final com.calbelix.view.ButtonExView buttonEx19;
    public final com.calbelix.view.ButtonExView buttonEx20;
    public final com.calbelix.view.ButtonExView buttonEx21;
    public final com.calbelix.view.ButtonExView buttonEx22;
    public final com.calbelix.view.ButtonExView buttonEx23;
    public final com.calbelix.view.ButtonExView buttonEx24;
    public final com.calbelix.view.ButtonExView buttonEx25;
    /**
     * rowLayout1 is given the root of the tree, so rowLayoutN for N from 2 to 6 holds
     * layoutRow(N-1): rowLayout2 is layoutRow1 and rowLayout6 is layoutRow5.
     */
    public final android.widget.LinearLayout rowLayout1;
    public final android.widget.LinearLayout rowLayout2;
    public final android.widget.LinearLayout rowLayout3;
    public final android.widget.LinearLayout rowLayout4;
    public final android.widget.LinearLayout rowLayout5;
    public final android.widget.LinearLayout rowLayout6;

    /**
     * Arguments must come in exactly this order. Same-typed parameters are not checked against
     * their role, so swapping two would silently store the wrong key in a field.
     */
    protected NumericKeyboardBinding(Object bindingComponent, View root, int localFieldCount
        , com.calbelix.view.ButtonExView buttonEx1
        , com.calbelix.view.ButtonExView buttonEx2
        , com.calbelix.view.ButtonExView buttonEx3
        , com.calbelix.view.ButtonExView buttonEx4
        , com.calbelix.view.ButtonExView buttonEx5
        , com.calbelix.view.ButtonExView buttonEx6
        , com.calbelix.view.ButtonExView buttonEx7
        , com.calbelix.view.ButtonExView buttonEx8
        , com.calbelix.view.ButtonExView buttonEx9
        , com.calbelix.view.ButtonExView buttonEx10
        , com.calbelix.view.ButtonExView buttonEx11
        , com.calbelix.view.ButtonExView buttonEx12
        , com.calbelix.view.ButtonExView buttonEx13
        , com.calbelix.view.ButtonExView buttonEx14
        , com.calbelix.view.ButtonExView buttonEx15
        , com.calbelix.view.ButtonExView buttonEx16
        , com.calbelix.view.ButtonExView buttonEx17
        , com.calbelix.view.ButtonExView buttonEx18
        , com.calbelix.view.ButtonExView buttonEx19
        , com.calbelix.view.ButtonExView buttonEx20
        , com.calbelix.view.ButtonExView buttonEx21
        , com.calbelix.view.ButtonExView buttonEx22
        , com.calbelix.view.ButtonExView buttonEx23
        , com.calbelix.view.ButtonExView buttonEx24
        , com.calbelix.view.ButtonExView buttonEx25
        , android.widget.LinearLayout rowLayout1
        , android.widget.LinearLayout rowLayout2
        , android.widget.LinearLayout rowLayout3
        , android.widget.LinearLayout rowLayout4
        , android.widget.LinearLayout rowLayout5
        , android.widget.LinearLayout rowLayout6
        ) {
        // localFieldCount is the number of observable fields ViewDataBinding tracks;
        // NumericKeyboardBindingImpl passes 0.
        super(bindingComponent, root, localFieldCount);
        // Values are stored as passed, with no null checks.
        this.buttonEx1 = buttonEx1;
        this.buttonEx2 = buttonEx2;
        this.buttonEx3 = buttonEx3;
        this.buttonEx4 = buttonEx4;
        this.buttonEx5 = buttonEx5;
        this.buttonEx6 = buttonEx6;
        this.buttonEx7 = buttonEx7;
        this.buttonEx8 = buttonEx8;
        this.buttonEx9 = buttonEx9;
        this.buttonEx10 = buttonEx10;
        this.buttonEx11 = buttonEx11;
        this.buttonEx12 = buttonEx12;
        this.buttonEx13 = buttonEx13;
        this.buttonEx14 = buttonEx14;
        this.buttonEx15 = buttonEx15;
        this.buttonEx16 = buttonEx16;
        this.buttonEx17 = buttonEx17;
        this.buttonEx18 = buttonEx18;
        this.buttonEx19 = buttonEx19;
        this.buttonEx20 = buttonEx20;
        this.buttonEx21 = buttonEx21;
        this.buttonEx22 = buttonEx22;
        this.buttonEx23 = buttonEx23;
        this.buttonEx24 = buttonEx24;
        this.buttonEx25 = buttonEx25;
        this.rowLayout1 = rowLayout1;
        this.rowLayout2 = rowLayout2;
        this.rowLayout3 = rowLayout3;
        this.rowLayout4 = rowLayout4;
        this.rowLayout5 = rowLayout5;
        this.rowLayout6 = rowLayout6;
    }

}
