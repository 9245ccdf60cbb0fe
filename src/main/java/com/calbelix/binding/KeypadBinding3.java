/*
 * Declares the typed view fields of the static black keyboard binding and fills them from
 * constructor arguments; KeypadBindingImpl2 resolves the views by id and passes them in. Keys are
 * ButtonExView and arrows are ImageView. In KeypadBindingImpl2 each field comes from one slot of
 * its bindings array: keys 1 to 5 and 7 to 11 sit at the slot matching their number, keys 12 to 46
 * six slots higher, the 2ND key at slot 6 and the arrows at slots 12 to 17.
 */
package com.calbelix.binding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.ImageView;

import com.calbelix.view.ButtonExView;

/**
 * Abstract view holder for the static black keyboard: 45 numbered keys (no keyButton6; the 2ND key
 * keyButton2nd takes its place), and six arrow icons. The root is reached through getRoot(). The
 * fields are final and set once by the constructor.
 */
public abstract class KeypadBinding3 extends ViewDataBinding {
    /**
     * Slot 15, the view with id btnDown_Extra.
     */
    public final ImageView downExtraIcon;

    /**
     * Slot 17, id btnDown.
     */
    public final ImageView downIcon;

    /**
     * Slot 1, id key1; keyButton2 to keyButton5 follow at slots 2 to 5.
     */
    public final ButtonExView keyButton1;

    /**
     * Slot 10, id key10, equal to its number because the 2ND key fills slot 6 in place of a sixth
     * key.
     */
    public final ButtonExView keyButton10;

    public final ButtonExView keyButton11;

    /**
     * Slot 18, id key12: from here every key sits six slots above its number because slots 12 to
     * 17 hold the arrows, so keyButton20 is slot 26.
     */
    public final ButtonExView keyButton12;

    public final ButtonExView keyButton13;

    public final ButtonExView keyButton14;

    public final ButtonExView keyButton15;

    public final ButtonExView keyButton16;

    public final ButtonExView keyButton17;

    public final ButtonExView keyButton18;

    public final ButtonExView keyButton19;

    public final ButtonExView keyButton2;

    public final ButtonExView keyButton20;

    public final ButtonExView keyButton21;

    public final ButtonExView keyButton22;

    public final ButtonExView keyButton23;

    public final ButtonExView keyButton24;

    public final ButtonExView keyButton25;

    public final ButtonExView keyButton26;

    public final ButtonExView keyButton27;

    public final ButtonExView keyButton28;

    public final ButtonExView keyButton29;

    /**
     * Slot 6, id key2ND; the field sits between keyButton29 and keyButton3 because names are
     * ordered as strings.
     */
    public final ButtonExView keyButton2nd;

    public final ButtonExView keyButton3;

    public final ButtonExView keyButton30;

    public final ButtonExView keyButton31;

    public final ButtonExView keyButton32;

    public final ButtonExView keyButton33;

    public final ButtonExView keyButton34;

    public final ButtonExView keyButton35;

    public final ButtonExView keyButton36;

    public final ButtonExView keyButton37;

    public final ButtonExView keyButton38;

    public final ButtonExView keyButton39;

    public final ButtonExView keyButton4;

    public final ButtonExView keyButton40;

    public final ButtonExView keyButton41;

    public final ButtonExView keyButton42;

    public final ButtonExView keyButton43;

    public final ButtonExView keyButton44;

    public final ButtonExView keyButton45;

    /**
     * Slot 52, id key46, the highest slot, which is why KeypadBindingImpl2 maps 53 slots.
     */
    public final ButtonExView keyButton46;

    public final ButtonExView keyButton5;

    /**
     * Slot 7, id key7; there is no keyButton6 field.
     */
    public final ButtonExView keyButton7;

    public final ButtonExView keyButton8;

    public final ButtonExView keyButton9;

    /**
     * Slot 13, id btnLeft.
     */
    public final ImageView leftIcon;

    /**
     * Slot 12, id btnRight, which the id table lists before btnLeft.
     */
    public final ImageView rightIcon;

    /**
     * Slot 14, id btnUp_Extra.
     */
    public final ImageView upExtraIcon;

    /**
     * Slot 16, id btnUp.
     */
    public final ImageView upIcon;

    /**
     * Parameter order matches the field order: names in string order, so keyButton2nd falls
     * between keyButton29 and keyButton3 and the icons sit around the keys.
     */
    protected KeypadBinding3(Object _bindingComponent, View _root, int _localFieldCount
            , ImageView downExtraIcon
            , ImageView downIcon
            , ButtonExView keyButton1
            , ButtonExView keyButton10
            , ButtonExView keyButton11
            , ButtonExView keyButton12
            , ButtonExView keyButton13
            , ButtonExView keyButton14
            , ButtonExView keyButton15
            , ButtonExView keyButton16
            , ButtonExView keyButton17
            , ButtonExView keyButton18
            , ButtonExView keyButton19
            , ButtonExView keyButton2
            , ButtonExView keyButton20
            , ButtonExView keyButton21
            , ButtonExView keyButton22
            , ButtonExView keyButton23
            , ButtonExView keyButton24
            , ButtonExView keyButton25
            , ButtonExView keyButton26
            , ButtonExView keyButton27
            , ButtonExView keyButton28
            , ButtonExView keyButton29
            , ButtonExView keyButton2nd
            , ButtonExView keyButton3
            , ButtonExView keyButton30
            , ButtonExView keyButton31
            , ButtonExView keyButton32
            , ButtonExView keyButton33
            , ButtonExView keyButton34
            , ButtonExView keyButton35
            , ButtonExView keyButton36
            , ButtonExView keyButton37
            , ButtonExView keyButton38
            , ButtonExView keyButton39
            , ButtonExView keyButton4
            , ButtonExView keyButton40
            , ButtonExView keyButton41
            , ButtonExView keyButton42
            , ButtonExView keyButton43
            , ButtonExView keyButton44
            , ButtonExView keyButton45
            , ButtonExView keyButton46
            , ButtonExView keyButton5
            , ButtonExView keyButton7
            , ButtonExView keyButton8
            , ButtonExView keyButton9
            , ImageView leftIcon
            , ImageView rightIcon
            , ImageView upExtraIcon
            , ImageView upIcon) {
        // _localFieldCount is the number of observable fields the binding tracks;
        // KeypadBindingImpl2 passes 0 since it binds no variables.
        super(_bindingComponent, _root, _localFieldCount);
        // Assignments follow parameter order; parameters of one type are interchangeable to the
        // compiler, so two swapped arguments in a subclass call would still compile and give a key
        // another key's view.
        this.downExtraIcon = downExtraIcon;
        this.downIcon = downIcon;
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
        this.keyButton2nd = keyButton2nd;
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
        this.keyButton41 = keyButton41;
        this.keyButton42 = keyButton42;
        this.keyButton43 = keyButton43;
        this.keyButton44 = keyButton44;
        this.keyButton45 = keyButton45;
        this.keyButton46 = keyButton46;
        this.keyButton5 = keyButton5;
        this.keyButton7 = keyButton7;
        this.keyButton8 = keyButton8;
        this.keyButton9 = keyButton9;
        this.leftIcon = leftIcon;
        this.rightIcon = rightIcon;
        this.upExtraIcon = upExtraIcon;
        this.upIcon = upIcon;
    }
}
