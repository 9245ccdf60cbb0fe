/*
 * Declares the abstract base for the fixed white keyboard binding, extending ViewDataBinding. It
 * holds 46 ButtonExView keys, six btn controls, a root LinearLayout and nine row LinearLayouts,
 * each as a public final field set once by the protected constructor. A concrete subclass locates
 * the views, casts them and passes them in this class's field order; callers then use the fields
 * directly. No data is bound here.
 */
package com.calbelix.binding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbelix.view.ButtonExView;

public abstract class WhiteKeyboardBinding extends ViewDataBinding {

    /**
     * Four of the six btn controls are TextViews, and two (btnDownExtra, btnUpExtra) are
     * ImageViews. Code that treats all six alike can rely only on View methods.
     */
    public final TextView btnDown;

    public final ImageView btnDownExtra;

    public final TextView btnLeft;

    public final TextView btnRight;

    public final TextView btnUp;

    public final ImageView btnUpExtra;

    /**
     * Keys are ButtonExView, not the slider view of the other keyboard binding. They are declared
     * in string-sorted name order, with key2nd between key29 and key3 and no key6 field.
     */
    public final ButtonExView key1;

    public final ButtonExView key10;

    public final ButtonExView key11;

    public final ButtonExView key12;

    public final ButtonExView key13;

    public final ButtonExView key14;

    public final ButtonExView key15;

    public final ButtonExView key16;

    public final ButtonExView key17;

    public final ButtonExView key18;

    public final ButtonExView key19;

    public final ButtonExView key2;

    public final ButtonExView key20;

    public final ButtonExView key21;

    public final ButtonExView key22;

    public final ButtonExView key23;

    public final ButtonExView key24;

    public final ButtonExView key25;

    public final ButtonExView key26;

    public final ButtonExView key27;

    public final ButtonExView key28;

    public final ButtonExView key29;

    public final ButtonExView key2nd;

    public final ButtonExView key3;

    public final ButtonExView key30;

    public final ButtonExView key31;

    public final ButtonExView key32;

    public final ButtonExView key33;

    public final ButtonExView key34;

    public final ButtonExView key35;

    public final ButtonExView key36;

    public final ButtonExView key37;

    public final ButtonExView key38;

    public final ButtonExView key39;

    public final ButtonExView key4;

    public final ButtonExView key40;

    public final ButtonExView key41;

    public final ButtonExView key42;

    public final ButtonExView key43;

    public final ButtonExView key44;

    public final ButtonExView key45;

    public final ButtonExView key46;

    public final ButtonExView key5;

    public final ButtonExView key7;

    public final ButtonExView key8;

    public final ButtonExView key9;

    /**
     * A LinearLayout here, whereas the slider binding's root is a FrameLayout, so code written
     * against one root type does not carry over to the other.
     */
    public final LinearLayout rootLayout;

    /**
     * Nine row containers; the subclass takes them from slots 1, 7, 20, 26, 32, 38, 44, 50 and 56.
     */
    public final LinearLayout layoutRow1;

    public final LinearLayout layoutRow2;

    public final LinearLayout layoutRow3;

    public final LinearLayout layoutRow4;

    public final LinearLayout layoutRow5;

    public final LinearLayout layoutRow6;

    public final LinearLayout layoutRow7;

    public final LinearLayout layoutRow8;

    public final LinearLayout layoutRow9;

    /**
     * All 46 key parameters share one type, so a call that swaps two of them compiles but wires
     * the wrong view to a field. No argument is checked for null. _localFieldCount goes to the
     * base class, and the subclass passes 0.
     */
    protected WhiteKeyboardBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                   TextView btnDown, ImageView btnDownExtra, TextView btnLeft, TextView btnRight, TextView btnUp, ImageView btnUpExtra, ButtonExView key1, ButtonExView key10, ButtonExView key11, ButtonExView key12, ButtonExView key13, ButtonExView key14, ButtonExView key15, ButtonExView key16, ButtonExView key17, ButtonExView key18, ButtonExView key19, ButtonExView key2, ButtonExView key20, ButtonExView key21, ButtonExView key22, ButtonExView key23, ButtonExView key24, ButtonExView key25, ButtonExView key26, ButtonExView key27, ButtonExView key28, ButtonExView key29, ButtonExView key2nd, ButtonExView key3, ButtonExView key30, ButtonExView key31, ButtonExView key32, ButtonExView key33, ButtonExView key34, ButtonExView key35, ButtonExView key36, ButtonExView key37, ButtonExView key38, ButtonExView key39, ButtonExView key4, ButtonExView key40, ButtonExView key41, ButtonExView key42, ButtonExView key43, ButtonExView key44, ButtonExView key45, ButtonExView key46, ButtonExView key5, ButtonExView key7, ButtonExView key8, ButtonExView key9, LinearLayout rootLayout, LinearLayout layoutRow1, LinearLayout layoutRow2, LinearLayout layoutRow3, LinearLayout layoutRow4, LinearLayout layoutRow5, LinearLayout layoutRow6, LinearLayout layoutRow7, LinearLayout layoutRow8, LinearLayout layoutRow9) {
        // The base constructor must run first; it records the binding component and root view
        // before the fields are assigned.
        super(_bindingComponent, _root, _localFieldCount);
        this.btnDown = btnDown;
        this.btnDownExtra = btnDownExtra;
        this.btnLeft = btnLeft;
        this.btnRight = btnRight;
        this.btnUp = btnUp;
        this.btnUpExtra = btnUpExtra;
        this.key1 = key1;
        this.key10 = key10;
        this.key11 = key11;
        this.key12 = key12;
        this.key13 = key13;
        this.key14 = key14;
        this.key15 = key15;
        this.key16 = key16;
        this.key17 = key17;
        this.key18 = key18;
        this.key19 = key19;
        this.key2 = key2;
        this.key20 = key20;
        this.key21 = key21;
        this.key22 = key22;
        this.key23 = key23;
        this.key24 = key24;
        this.key25 = key25;
        this.key26 = key26;
        this.key27 = key27;
        this.key28 = key28;
        this.key29 = key29;
        this.key2nd = key2nd;
        this.key3 = key3;
        this.key30 = key30;
        this.key31 = key31;
        this.key32 = key32;
        this.key33 = key33;
        this.key34 = key34;
        this.key35 = key35;
        this.key36 = key36;
        this.key37 = key37;
        this.key38 = key38;
        this.key39 = key39;
        this.key4 = key4;
        this.key40 = key40;
        this.key41 = key41;
        this.key42 = key42;
        this.key43 = key43;
        this.key44 = key44;
        this.key45 = key45;
        this.key46 = key46;
        this.key5 = key5;
        this.key7 = key7;
        this.key8 = key8;
        this.key9 = key9;
        this.rootLayout = rootLayout;
        this.layoutRow1 = layoutRow1;
        this.layoutRow2 = layoutRow2;
        this.layoutRow3 = layoutRow3;
        this.layoutRow4 = layoutRow4;
        this.layoutRow5 = layoutRow5;
        this.layoutRow6 = layoutRow6;
        this.layoutRow7 = layoutRow7;
        this.layoutRow8 = layoutRow8;
        this.layoutRow9 = layoutRow9;
    }
}
