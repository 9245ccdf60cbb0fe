/*
 * Declares an abstract data-binding class holding final references to the views of a slider keypad
 * layout: ButtonSliderExView keys keyButton1 through keyButton40, a root FrameLayout and seven row
 * LinearLayouts. SliderKeypadBindingImpl looks up each view and passes all of them to the
 * protected constructor. That constructor hands the binding component, root and local field count
 * to ViewDataBinding, then stores each view in its public field. Callers use these fields directly
 * afterwards, and none can be reassigned.
 */
package com.calbelix.binding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.calbelix.view.ButtonSliderExView;

/**
 * Abstract because it only fixes the field set and constructor contract; the subclass supplies the
 * view lookup and the binding methods.
 */
public abstract class SliderKeypadBinding extends ViewDataBinding {

    /**
     * Keys are declared in string order of their names (keyButton1, keyButton10 ... keyButton19,
     * keyButton2, keyButton20 ...), and the constructor parameters follow that order rather than
     * numeric order.
     */
    public final ButtonSliderExView keyButton1;
    public final ButtonSliderExView keyButton10;
    public final ButtonSliderExView keyButton11;
    public final ButtonSliderExView keyButton12;
    public final ButtonSliderExView keyButton13;
    public final ButtonSliderExView keyButton14;
    public final ButtonSliderExView keyButton15;
    public final ButtonSliderExView keyButton16;
    public final ButtonSliderExView keyButton17;
    public final ButtonSliderExView keyButton18;
    public final ButtonSliderExView keyButton19;
    public final ButtonSliderExView keyButton2;
    public final ButtonSliderExView keyButton20;
    public final ButtonSliderExView keyButton21;
    public final ButtonSliderExView keyButton22;
    public final ButtonSliderExView keyButton23;
    public final ButtonSliderExView keyButton24;
    public final ButtonSliderExView keyButton25;
    public final ButtonSliderExView keyButton26;
    public final ButtonSliderExView keyButton27;
    public final ButtonSliderExView keyButton28;
    public final ButtonSliderExView keyButton29;
    public final ButtonSliderExView keyButton3;
    public final ButtonSliderExView keyButton30;
    public final ButtonSliderExView keyButton31;
    public final ButtonSliderExView keyButton32;
    public final ButtonSliderExView keyButton33;
    public final ButtonSliderExView keyButton34;
    public final ButtonSliderExView keyButton35;
    public final ButtonSliderExView keyButton36;
    public final ButtonSliderExView keyButton37;
    public final ButtonSliderExView keyButton38;
    public final ButtonSliderExView keyButton39;
    public final ButtonSliderExView keyButton4;
    public final ButtonSliderExView keyButton40;
    /**
     * After keyButton40 the string order resumes with the single-digit names keyButton5 to
     * keyButton9, which is why they close the key list.
     */
    public final ButtonSliderExView keyButton5;
    public final ButtonSliderExView keyButton6;
    public final ButtonSliderExView keyButton7;
    public final ButtonSliderExView keyButton8;
    public final ButtonSliderExView keyButton9;
    /**
     * The root here is a FrameLayout. The subclass fills it from slot 0 of the mapped bindings,
     * the slot used for the root view.
     */
    public final FrameLayout rootFrame;
    /**
     * Seven row containers, row1Layout to row7Layout, are held apart from the keys so a whole row
     * can be reached at once.
     */
    public final LinearLayout row1Layout;
    public final LinearLayout row2Layout;
    public final LinearLayout row3Layout;
    public final LinearLayout row4Layout;
    public final LinearLayout row5Layout;
    public final LinearLayout row6Layout;
    public final LinearLayout row7Layout;

    /**
     * All key parameters share one type, so two swapped arguments still compile and silently bind
     * a key field to another view; a caller must follow this exact parameter order. Nothing is
     * null-checked, so a null view is stored and fails only when that field is used.
     */
    protected SliderKeypadBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ButtonSliderExView keyButton1
        , ButtonSliderExView keyButton10
        , ButtonSliderExView keyButton11
        , ButtonSliderExView keyButton12
        , ButtonSliderExView keyButton13
        , ButtonSliderExView keyButton14
        , ButtonSliderExView keyButton15
        , ButtonSliderExView keyButton16
        , ButtonSliderExView keyButton17
        , ButtonSliderExView keyButton18
        , ButtonSliderExView keyButton19
        , ButtonSliderExView keyButton2
        , ButtonSliderExView keyButton20
        , ButtonSliderExView keyButton21
        , ButtonSliderExView keyButton22
        , ButtonSliderExView keyButton23
        , ButtonSliderExView keyButton24
        , ButtonSliderExView keyButton25
        , ButtonSliderExView keyButton26
        , ButtonSliderExView keyButton27
        , ButtonSliderExView keyButton28
        , ButtonSliderExView keyButton29
        , ButtonSliderExView keyButton3
        , ButtonSliderExView keyButton30
        , ButtonSliderExView keyButton31
        , ButtonSliderExView keyButton32
        , ButtonSliderExView keyButton33
        , ButtonSliderExView keyButton34
        , ButtonSliderExView keyButton35
        , ButtonSliderExView keyButton36
        , ButtonSliderExView keyButton37
        , ButtonSliderExView keyButton38
        , ButtonSliderExView keyButton39
        , ButtonSliderExView keyButton4
        , ButtonSliderExView keyButton40
        , ButtonSliderExView keyButton5
        , ButtonSliderExView keyButton6
        , ButtonSliderExView keyButton7
        , ButtonSliderExView keyButton8
        , ButtonSliderExView keyButton9
        , FrameLayout rootFrame
        , LinearLayout row1Layout
        , LinearLayout row2Layout
        , LinearLayout row3Layout
        , LinearLayout row4Layout
        , LinearLayout row5Layout
        , LinearLayout row6Layout
        , LinearLayout row7Layout
    ) {
        // The super call comes first, as Java requires. _localFieldCount goes to ViewDataBinding
        // unchanged, and the shown subclass passes 0.
        super(_bindingComponent, _root, _localFieldCount);
        // Each final field gets exactly one assignment here. Omitting one will not compile, and no
        // view can be swapped out after construction.
        this.keyButton1 = keyButton1;
        this.keyButton10 = keyButton10;
        this.keyButton11 = keyButton11;
        this.keyButton12 = keyButton12;
        this.keyButton13 = keyButton13;
        this.keyButton14 = keyButton14;
        this.keyButton15 = keyButton15;
        this.keyButton16 = keyButton16;
        this.keyButton17 = keyButton17;
        this.keyButton18 = keyButton18;
        this.keyButton19 = keyButton19;
        this.keyButton2 = keyButton2;
        this.keyButton20 = keyButton20;
        this.keyButton21 = keyButton21;
        this.keyButton22 = keyButton22;
        this.keyButton23 = keyButton23;
        this.keyButton24 = keyButton24;
        this.keyButton25 = keyButton25;
        this.keyButton26 = keyButton26;
        this.keyButton27 = keyButton27;
        this.keyButton28 = keyButton28;
        this.keyButton29 = keyButton29;
        this.keyButton3 = keyButton3;
        this.keyButton30 = keyButton30;
        this.keyButton31 = keyButton31;
        this.keyButton32 = keyButton32;
        this.keyButton33 = keyButton33;
        this.keyButton34 = keyButton34;
        this.keyButton35 = keyButton35;
        this.keyButton36 = keyButton36;
        this.keyButton37 = keyButton37;
        this.keyButton38 = keyButton38;
        this.keyButton39 = keyButton39;
        this.keyButton4 = keyButton4;
        this.keyButton40 = keyButton40;
        this.keyButton5 = keyButton5;
        this.keyButton6 = keyButton6;
        this.keyButton7 = keyButton7;
        this.keyButton8 = keyButton8;
        this.keyButton9 = keyButton9;
        this.rootFrame = rootFrame;
        this.row1Layout = row1Layout;
        this.row2Layout = row2Layout;
        this.row3Layout = row3Layout;
        this.row4Layout = row4Layout;
        this.row5Layout = row5Layout;
        this.row6Layout = row6Layout;
        this.row7Layout = row7Layout;
    }

}
