/*
 * Abstract data-binding base for a keypad grid: forty key frames, six row layouts, a root layout
 * and forty centre views, each held in a public final field. Because the class is abstract, a
 * subclass must call the protected constructor with all eighty-seven views in its fixed order.
 * That constructor hands the first three arguments to ViewDataBinding and then stores each view
 * once. The abstract ViewDataBinding methods, such as executeBindings and hasPendingBindings, are
 * left to that subclass.
 */
package com.calbelix.binding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Differs from KeypadBinding in two ways visible here: frame fields are named keyFrameN rather
 * than keyNFrame, and txtCenter39 and txtCenter40 are ImageView instead of TextView.
 */
public abstract class KeypadAltBinding extends ViewDataBinding {
    /**
     * Key frames are numbered 1 to 4 and 6 to 41, forty in all, with no keyFrame5; they are
     * declared in string order, so keyFrame10 to keyFrame19 sit between keyFrame1 and keyFrame2.
     */
    public final FrameLayout keyFrame1;
    public final FrameLayout keyFrame10;
    public final FrameLayout keyFrame11;
    public final FrameLayout keyFrame12;
    public final FrameLayout keyFrame13;
    public final FrameLayout keyFrame14;
    public final FrameLayout keyFrame15;
    public final FrameLayout keyFrame16;
    public final FrameLayout keyFrame17;
    public final FrameLayout keyFrame18;
    public final FrameLayout keyFrame19;
    public final FrameLayout keyFrame2;
    public final FrameLayout keyFrame20;
    public final FrameLayout keyFrame21;
    public final FrameLayout keyFrame22;
    public final FrameLayout keyFrame23;
    public final FrameLayout keyFrame24;
    public final FrameLayout keyFrame25;
    public final FrameLayout keyFrame26;
    public final FrameLayout keyFrame27;
    public final FrameLayout keyFrame28;
    public final FrameLayout keyFrame29;
    public final FrameLayout keyFrame3;
    public final FrameLayout keyFrame30;
    public final FrameLayout keyFrame31;
    public final FrameLayout keyFrame32;
    public final FrameLayout keyFrame33;
    public final FrameLayout keyFrame34;
    public final FrameLayout keyFrame35;
    public final FrameLayout keyFrame36;
    public final FrameLayout keyFrame37;
    public final FrameLayout keyFrame38;
    public final FrameLayout keyFrame39;
    public final FrameLayout keyFrame4;
    public final FrameLayout keyFrame40;
    public final FrameLayout keyFrame41;
    public final FrameLayout keyFrame6;
    public final FrameLayout keyFrame7;
    public final FrameLayout keyFrame8;
    public final FrameLayout keyFrame9;
    /**
     * Row layouts are kept apart from the key frames; nothing in this class records which frame
     * sits in which row.
     */
    public final LinearLayout layoutRow1;
    public final LinearLayout layoutRow2;
    public final LinearLayout layoutRow3;
    public final LinearLayout layoutRow4;
    public final LinearLayout layoutRow5;
    public final LinearLayout layoutRow6;
    /**
     * Centre views share the frame numbering, 1 to 4 and 6 to 41. Despite the prefix, txtCenter37
     * to txtCenter40 are ImageView and the other thirty-six are TextView, so callers must not
     * treat every centre view as text.
     */
    public final TextView txtCenter1;
    public final TextView txtCenter10;
    public final TextView txtCenter11;
    public final TextView txtCenter12;
    public final TextView txtCenter13;
    public final TextView txtCenter14;
    public final TextView txtCenter15;
    public final TextView txtCenter16;
    public final TextView txtCenter17;
    public final TextView txtCenter18;
    public final TextView txtCenter19;
    public final TextView txtCenter2;
    public final TextView txtCenter20;
    public final TextView txtCenter21;
    public final TextView txtCenter22;
    public final TextView txtCenter23;
    public final TextView txtCenter24;
    public final TextView txtCenter25;
    public final TextView txtCenter26;
    public final TextView txtCenter27;
    public final TextView txtCenter28;
    public final TextView txtCenter29;
    public final TextView txtCenter3;
    public final TextView txtCenter30;
    public final TextView txtCenter31;
    public final TextView txtCenter32;
    public final TextView txtCenter33;
    public final TextView txtCenter34;
    public final TextView txtCenter35;
    public final TextView txtCenter36;
    /**
     * Changing one of these four back to TextView, or another field to ImageView, needs the same
     * change in the constructor parameter list and in the subclass cast. Otherwise the assignment
     * will not compile or the cast will throw ClassCastException.
     */
    public final ImageView txtCenter37;
    public final ImageView txtCenter38;
    public final ImageView txtCenter39;
    public final TextView txtCenter4;
    public final ImageView txtCenter40;
    public final TextView txtCenter41;
    public final TextView txtCenter6;
    public final TextView txtCenter7;
    public final TextView txtCenter8;
    public final TextView txtCenter9;

	/**
	 * Declared apart from the other fields, but in the constructor it is the argument between
	 * keyFrame9 and layoutRow1, the forty-first view argument.
	 */
	public final LinearLayout rootLayout;

    /**
     * Takes the three ViewDataBinding arguments and then eighty-seven views in a fixed order:
     * forty frames, rootLayout, six rows and forty centre views. Many parameters share a type, so
     * swapping two frames or two TextViews still compiles but puts the wrong view in a field; the
     * caller's argument order must match this list exactly. No argument is checked, so a null view
     * is stored as null.
     */
    protected KeypadAltBinding(Object _bindingComponent, View _root, int _localFieldCount
		, FrameLayout keyFrame1
		, FrameLayout keyFrame10
		, FrameLayout keyFrame11
		, FrameLayout keyFrame12
		, FrameLayout keyFrame13
		, FrameLayout keyFrame14
		, FrameLayout keyFrame15
		, FrameLayout keyFrame16
		, FrameLayout keyFrame17
		, FrameLayout keyFrame18
		, FrameLayout keyFrame19
		, FrameLayout keyFrame2
		, FrameLayout keyFrame20
		, FrameLayout keyFrame21
		, FrameLayout keyFrame22
		, FrameLayout keyFrame23
		, FrameLayout keyFrame24
		, FrameLayout keyFrame25
		, FrameLayout keyFrame26
		, FrameLayout keyFrame27
		, FrameLayout keyFrame28
		, FrameLayout keyFrame29
		, FrameLayout keyFrame3
		, FrameLayout keyFrame30
		, FrameLayout keyFrame31
		, FrameLayout keyFrame32
		, FrameLayout keyFrame33
		, FrameLayout keyFrame34
		, FrameLayout keyFrame35
		, FrameLayout keyFrame36
		, FrameLayout keyFrame37
		, FrameLayout keyFrame38
		, FrameLayout keyFrame39
		, FrameLayout keyFrame4
		, FrameLayout keyFrame40
		, FrameLayout keyFrame41
		, FrameLayout keyFrame6
		, FrameLayout keyFrame7
		, FrameLayout keyFrame8
		, FrameLayout keyFrame9

		, LinearLayout rootLayout
		, LinearLayout layoutRow1
		, LinearLayout layoutRow2
		, LinearLayout layoutRow3
		, LinearLayout layoutRow4
		, LinearLayout layoutRow5
		, LinearLayout layoutRow6
		, TextView txtCenter1
		, TextView txtCenter10
		, TextView txtCenter11
		, TextView txtCenter12
		, TextView txtCenter13
		, TextView txtCenter14
		, TextView txtCenter15
		, TextView txtCenter16
		, TextView txtCenter17
		, TextView txtCenter18
		, TextView txtCenter19
		, TextView txtCenter2
		, TextView txtCenter20
		, TextView txtCenter21
		, TextView txtCenter22
		, TextView txtCenter23
		, TextView txtCenter24
		, TextView txtCenter25
		, TextView txtCenter26
		, TextView txtCenter27
		, TextView txtCenter28
		, TextView txtCenter29
		, TextView txtCenter3
		, TextView txtCenter30
		, TextView txtCenter31
		, TextView txtCenter32
		, TextView txtCenter33
		, TextView txtCenter34
		, TextView txtCenter35
		, TextView txtCenter36
		, ImageView txtCenter37
		, ImageView txtCenter38
		, ImageView txtCenter39
		, TextView txtCenter4
		, ImageView txtCenter40
		, TextView txtCenter41
		, TextView txtCenter6
		, TextView txtCenter7
		, TextView txtCenter8
		, TextView txtCenter9
	) {
        // Java requires the superclass call first, so the field assignments below run only after
        // ViewDataBinding has received the root and the local field count.
        super(_bindingComponent, _root, _localFieldCount);
        // Each final field gets its value exactly once here, in the same groups as the parameters:
        // frames first, then rootLayout, rows and centre views.
        this.keyFrame1 = keyFrame1;
        this.keyFrame10 = keyFrame10;
        this.keyFrame11 = keyFrame11;
        this.keyFrame12 = keyFrame12;
        this.keyFrame13 = keyFrame13;
        this.keyFrame14 = keyFrame14;
        this.keyFrame15 = keyFrame15;
        this.keyFrame16 = keyFrame16;
        this.keyFrame17 = keyFrame17;
        this.keyFrame18 = keyFrame18;
        this.keyFrame19 = keyFrame19;
        this.keyFrame2 = keyFrame2;
        this.keyFrame20 = keyFrame20;
        this.keyFrame21 = keyFrame21;
        this.keyFrame22 = keyFrame22;
        this.keyFrame23 = keyFrame23;
        this.keyFrame24 = keyFrame24;
        this.keyFrame25 = keyFrame25;
        this.keyFrame26 = keyFrame26;
        this.keyFrame27 = keyFrame27;
        this.keyFrame28 = keyFrame28;
        this.keyFrame29 = keyFrame29;
        this.keyFrame3 = keyFrame3;
        this.keyFrame30 = keyFrame30;
        this.keyFrame31 = keyFrame31;
        this.keyFrame32 = keyFrame32;
        this.keyFrame33 = keyFrame33;
        this.keyFrame34 = keyFrame34;
        this.keyFrame35 = keyFrame35;
        this.keyFrame36 = keyFrame36;
        this.keyFrame37 = keyFrame37;
        this.keyFrame38 = keyFrame38;
        this.keyFrame39 = keyFrame39;
        this.keyFrame4 = keyFrame4;
        this.keyFrame40 = keyFrame40;
        this.keyFrame41 = keyFrame41;
        this.keyFrame6 = keyFrame6;
        this.keyFrame7 = keyFrame7;
        this.keyFrame8 = keyFrame8;
        this.keyFrame9 = keyFrame9;

        // rootLayout is assigned alongside the rows even though its field is declared last.
        this.rootLayout = rootLayout;
        this.layoutRow1 = layoutRow1;
        this.layoutRow2 = layoutRow2;
        this.layoutRow3 = layoutRow3;
        this.layoutRow4 = layoutRow4;
        this.layoutRow5 = layoutRow5;
        this.layoutRow6 = layoutRow6;
        // Centre views, including the four ImageView ones, are stored as passed; their static
        // types come from the parameter list.
        this.txtCenter1 = txtCenter1;
        this.txtCenter10 = txtCenter10;
        this.txtCenter11 = txtCenter11;
        this.txtCenter12 = txtCenter12;
        this.txtCenter13 = txtCenter13;
        this.txtCenter14 = txtCenter14;
        this.txtCenter15 = txtCenter15;
        this.txtCenter16 = txtCenter16;
        this.txtCenter17 = txtCenter17;
        this.txtCenter18 = txtCenter18;
        this.txtCenter19 = txtCenter19;
        this.txtCenter2 = txtCenter2;
        this.txtCenter20 = txtCenter20;
        this.txtCenter21 = txtCenter21;
        this.txtCenter22 = txtCenter22;
        this.txtCenter23 = txtCenter23;
        this.txtCenter24 = txtCenter24;
        this.txtCenter25 = txtCenter25;
        this.txtCenter26 = txtCenter26;
        this.txtCenter27 = txtCenter27;
        this.txtCenter28 = txtCenter28;
        this.txtCenter29 = txtCenter29;
        this.txtCenter3 = txtCenter3;
        this.txtCenter30 = txtCenter30;
        this.txtCenter31 = txtCenter31;
        this.txtCenter32 = txtCenter32;
        this.txtCenter33 = txtCenter33;
        this.txtCenter34 = txtCenter34;
        this.txtCenter35 = txtCenter35;
        this.txtCenter36 = txtCenter36;
        this.txtCenter37 = txtCenter37;
        this.txtCenter38 = txtCenter38;
        this.txtCenter39 = txtCenter39;
        this.txtCenter4 = txtCenter4;
        this.txtCenter40 = txtCenter40;
        this.txtCenter41 = txtCenter41;
        this.txtCenter6 = txtCenter6;
        this.txtCenter7 = txtCenter7;
        this.txtCenter8 = txtCenter8;
        this.txtCenter9 = txtCenter9;
	}
}
