/*
 * Abstract data-binding base for the main keypad grid, holding forty key frames, six row layouts,
 * a root layout and forty centre views as public final fields. KeypadBindingImpl maps eighty-seven
 * views by slot and passes them in the constructor's parameter order. The constructor forwards the
 * first three arguments to ViewDataBinding and assigns every field once. No binding logic lives
 * here; executeBindings, hasPendingBindings and the dirty flag belong to KeypadBindingImpl.
 */
package com.calbelix.binding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Compared with KeypadAltBinding, frames use the keyNFrame naming, and only txtCenter37 and
 * txtCenter38 are ImageView; txtCenter39 and txtCenter40 are TextView here.
 */
public abstract class KeypadBinding extends ViewDataBinding {
    /**
     * Forty frames numbered 1 to 4 and 6 to 41, with no key5Frame; KeypadBindingImpl fills
     * key1Frame from slot 2 and key41Frame from slot 85.
     */
    public final FrameLayout key1Frame;
    public final FrameLayout key10Frame;
    public final FrameLayout key11Frame;
    public final FrameLayout key12Frame;
    public final FrameLayout key13Frame;
    public final FrameLayout key14Frame;
    public final FrameLayout key15Frame;
    public final FrameLayout key16Frame;
    public final FrameLayout key17Frame;
    public final FrameLayout key18Frame;
    public final FrameLayout key19Frame;
    public final FrameLayout key2Frame;
    public final FrameLayout key20Frame;
    public final FrameLayout key21Frame;
    public final FrameLayout key22Frame;
    public final FrameLayout key23Frame;
    public final FrameLayout key24Frame;
    public final FrameLayout key25Frame;
    public final FrameLayout key26Frame;
    public final FrameLayout key27Frame;
    public final FrameLayout key28Frame;
    public final FrameLayout key29Frame;
    public final FrameLayout key3Frame;
    public final FrameLayout key30Frame;
    public final FrameLayout key31Frame;
    public final FrameLayout key32Frame;
    public final FrameLayout key33Frame;
    public final FrameLayout key34Frame;
    public final FrameLayout key35Frame;
    public final FrameLayout key36Frame;
    public final FrameLayout key37Frame;
    public final FrameLayout key38Frame;
    public final FrameLayout key39Frame;
    public final FrameLayout key4Frame;
    public final FrameLayout key40Frame;
    public final FrameLayout key41Frame;
    public final FrameLayout key6Frame;
    public final FrameLayout key7Frame;
    public final FrameLayout key8Frame;
    public final FrameLayout key9Frame;
    /**
     * Row layouts fill slots 1, 10, 21, 32, 43 and 54 in KeypadBindingImpl, and each row's slot
     * directly precedes the frame and centre slots numbered after it; for example, layoutRow2 is
     * slot 10 and key6Frame is slot 11.
     */
    public final LinearLayout layoutRow1;
    public final LinearLayout layoutRow2;
    public final LinearLayout layoutRow3;
    public final LinearLayout layoutRow4;
    public final LinearLayout layoutRow5;
    public final LinearLayout layoutRow6;
    /**
     * Centre views use the same numbers as the frames. For each number, KeypadBindingImpl takes
     * the centre view from the slot right after its frame: for example, key12Frame comes from slot
     * 24 and txtCenter12 from slot 25.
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
     * Only these two centre views are ImageView; the casts in KeypadBindingImpl for slots 78 and
     * 80 must match, or construction throws ClassCastException.
     */
    public final ImageView txtCenter37;
    public final ImageView txtCenter38;
    /**
     * txtCenter39 is a TextView in this class but an ImageView in KeypadAltBinding, so code shared
     * between the two layouts cannot rely on one type for it.
     */
    public final TextView txtCenter39;
    public final TextView txtCenter4;
    public final TextView txtCenter40;
    public final TextView txtCenter41;
    public final TextView txtCenter6;
    public final TextView txtCenter7;
    public final TextView txtCenter8;
    public final TextView txtCenter9;

	/**
	 * Declared last, yet KeypadBindingImpl fills it from slot 0, the one slot with no id entry,
	 * and the constructor receives it right after key9Frame.
	 */
	public final LinearLayout rootLayout;

    /**
     * Parameters follow the string order of the names, not the slot order, so the second frame
     * argument is key10Frame, which KeypadBindingImpl takes from slot 19. With eighty-seven view
     * arguments, many of one type, a misplaced argument compiles and quietly binds the wrong view.
     * Adding or removing a view therefore means changing the field, this list, the assignments and
     * the subclass call together.
     */
    protected KeypadBinding(Object _bindingComponent, View _root, int _localFieldCount
		, FrameLayout key1Frame
		, FrameLayout key10Frame
		, FrameLayout key11Frame
		, FrameLayout key12Frame
		, FrameLayout key13Frame
		, FrameLayout key14Frame
		, FrameLayout key15Frame
		, FrameLayout key16Frame
		, FrameLayout key17Frame
		, FrameLayout key18Frame
		, FrameLayout key19Frame
		, FrameLayout key2Frame
		, FrameLayout key20Frame
		, FrameLayout key21Frame
		, FrameLayout key22Frame
		, FrameLayout key23Frame
		, FrameLayout key24Frame
		, FrameLayout key25Frame
		, FrameLayout key26Frame
		, FrameLayout key27Frame
		, FrameLayout key28Frame
		, FrameLayout key29Frame
		, FrameLayout key3Frame
		, FrameLayout key30Frame
		, FrameLayout key31Frame
		, FrameLayout key32Frame
		, FrameLayout key33Frame
		, FrameLayout key34Frame
		, FrameLayout key35Frame
		, FrameLayout key36Frame
		, FrameLayout key37Frame
		, FrameLayout key38Frame
		, FrameLayout key39Frame
		, FrameLayout key4Frame
		, FrameLayout key40Frame
		, FrameLayout key41Frame
		, FrameLayout key6Frame
		, FrameLayout key7Frame
		, FrameLayout key8Frame
		, FrameLayout key9Frame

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
		, TextView txtCenter39
		, TextView txtCenter4
		, TextView txtCenter40
		, TextView txtCenter41
		, TextView txtCenter6
		, TextView txtCenter7
		, TextView txtCenter8
		, TextView txtCenter9
	) {
        // Must precede the assignments; ViewDataBinding receives the component, root and local
        // field count, which KeypadBindingImpl passes as 0.
        super(_bindingComponent, _root, _localFieldCount);
        // Plain stores with no null or type checks, so a null argument stays null in its field.
        this.key1Frame = key1Frame;
        this.key10Frame = key10Frame;
        this.key11Frame = key11Frame;
        this.key12Frame = key12Frame;
        this.key13Frame = key13Frame;
        this.key14Frame = key14Frame;
        this.key15Frame = key15Frame;
        this.key16Frame = key16Frame;
        this.key17Frame = key17Frame;
        this.key18Frame = key18Frame;
        this.key19Frame = key19Frame;
        this.key2Frame = key2Frame;
        this.key20Frame = key20Frame;
        this.key21Frame = key21Frame;
        this.key22Frame = key22Frame;
        this.key23Frame = key23Frame;
        this.key24Frame = key24Frame;
        this.key25Frame = key25Frame;
        this.key26Frame = key26Frame;
        this.key27Frame = key27Frame;
        this.key28Frame = key28Frame;
        this.key29Frame = key29Frame;
        this.key3Frame = key3Frame;
        this.key30Frame = key30Frame;
        this.key31Frame = key31Frame;
        this.key32Frame = key32Frame;
        this.key33Frame = key33Frame;
        this.key34Frame = key34Frame;
        this.key35Frame = key35Frame;
        this.key36Frame = key36Frame;
        this.key37Frame = key37Frame;
        this.key38Frame = key38Frame;
        this.key39Frame = key39Frame;
        this.key4Frame = key4Frame;
        this.key40Frame = key40Frame;
        this.key41Frame = key41Frame;
        this.key6Frame = key6Frame;
        this.key7Frame = key7Frame;
        this.key8Frame = key8Frame;
        this.key9Frame = key9Frame;
        // rootLayout is assigned between the frames and the rows, matching its place in the
        // parameter list.
        this.rootLayout = rootLayout;
        this.layoutRow1 = layoutRow1;
        this.layoutRow2 = layoutRow2;
        this.layoutRow3 = layoutRow3;
        this.layoutRow4 = layoutRow4;
        this.layoutRow5 = layoutRow5;
        this.layoutRow6 = layoutRow6;
        // Each centre view is stored under its own number, so together with the frames there are
        // two fields per key number.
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
