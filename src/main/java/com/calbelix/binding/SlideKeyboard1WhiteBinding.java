/*
 * Declares the abstract holder for a keyboard layout of forty slider keys, seven row containers
 * and a frame root, built on the data-binding ViewDataBinding type. Each view is a public final
 * field that is set once in the protected constructor. A concrete subclass finds the views in an
 * inflated tree, casts them and passes them in. Callers then reach any key through its field
 * instead of searching by id. Nothing here binds data or reacts to changes.
 */
package com.calbelix.binding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.calbelix.view.ButtonSliderWhiteExView;

/**
 * Kept abstract: the subclass in this package supplies the binding lifecycle methods
 * (executeBindings, hasPendingBindings, invalidateAll).
 */
public abstract class SlideKeyboard1WhiteBinding extends ViewDataBinding {

    /**
     * Fields are declared in string-sorted name order (key1, key10 … key19, key2, key20 …), not
     * keyboard order. The constructor parameters follow the same sequence, so a subclass must pass
     * views in this order.
     */
    public final ButtonSliderWhiteExView key1;

    public final ButtonSliderWhiteExView key10;

    public final ButtonSliderWhiteExView key11;

    public final ButtonSliderWhiteExView key12;

    public final ButtonSliderWhiteExView key13;

    public final ButtonSliderWhiteExView key14;

    public final ButtonSliderWhiteExView key15;

    public final ButtonSliderWhiteExView key16;

    public final ButtonSliderWhiteExView key17;

    public final ButtonSliderWhiteExView key18;

    public final ButtonSliderWhiteExView key19;

    public final ButtonSliderWhiteExView key2;

    public final ButtonSliderWhiteExView key20;

    public final ButtonSliderWhiteExView key21;

    public final ButtonSliderWhiteExView key22;

    public final ButtonSliderWhiteExView key23;

    public final ButtonSliderWhiteExView key24;

    public final ButtonSliderWhiteExView key25;

    public final ButtonSliderWhiteExView key26;

    public final ButtonSliderWhiteExView key27;

    public final ButtonSliderWhiteExView key28;

    public final ButtonSliderWhiteExView key29;

    public final ButtonSliderWhiteExView key3;

    public final ButtonSliderWhiteExView key30;

    public final ButtonSliderWhiteExView key31;

    public final ButtonSliderWhiteExView key32;

    public final ButtonSliderWhiteExView key33;

    public final ButtonSliderWhiteExView key34;

    public final ButtonSliderWhiteExView key35;

    public final ButtonSliderWhiteExView key36;

    public final ButtonSliderWhiteExView key37;

    public final ButtonSliderWhiteExView key38;

    public final ButtonSliderWhiteExView key39;

    public final ButtonSliderWhiteExView key4;

    public final ButtonSliderWhiteExView key40;

    public final ButtonSliderWhiteExView key5;

    public final ButtonSliderWhiteExView key6;

    public final ButtonSliderWhiteExView key7;

    public final ButtonSliderWhiteExView key8;

    public final ButtonSliderWhiteExView key9;

    /**
     * Top-level FrameLayout of the keyboard. The subclass takes it from slot 0 of its mapped
     * array.
     */
    public final FrameLayout rootLayout;

    /**
     * One container per row of keys. They are held so callers can reach a whole row, but this
     * class does nothing with them itself.
     */
    public final LinearLayout layoutRow1;

    public final LinearLayout layoutRow2;

    public final LinearLayout layoutRow3;

    public final LinearLayout layoutRow4;

    public final LinearLayout layoutRow5;

    public final LinearLayout layoutRow6;

    public final LinearLayout layoutRow7;

    /**
     * Stores each view exactly as passed, without null checks. Every key parameter has the same
     * type, so a call that swaps two of them still compiles and wires a key to the wrong field.
     * _localFieldCount is handed to the base class, which uses it to track observable fields; the
     * subclass passes 0.
     */
    protected SlideKeyboard1WhiteBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                         ButtonSliderWhiteExView key1, ButtonSliderWhiteExView key10, ButtonSliderWhiteExView key11, ButtonSliderWhiteExView key12, ButtonSliderWhiteExView key13, ButtonSliderWhiteExView key14, ButtonSliderWhiteExView key15, ButtonSliderWhiteExView key16, ButtonSliderWhiteExView key17, ButtonSliderWhiteExView key18, ButtonSliderWhiteExView key19, ButtonSliderWhiteExView key2, ButtonSliderWhiteExView key20, ButtonSliderWhiteExView key21, ButtonSliderWhiteExView key22, ButtonSliderWhiteExView key23, ButtonSliderWhiteExView key24, ButtonSliderWhiteExView key25, ButtonSliderWhiteExView key26, ButtonSliderWhiteExView key27, ButtonSliderWhiteExView key28, ButtonSliderWhiteExView key29, ButtonSliderWhiteExView key3, ButtonSliderWhiteExView key30, ButtonSliderWhiteExView key31, ButtonSliderWhiteExView key32, ButtonSliderWhiteExView key33, ButtonSliderWhiteExView key34, ButtonSliderWhiteExView key35, ButtonSliderWhiteExView key36, ButtonSliderWhiteExView key37, ButtonSliderWhiteExView key38, ButtonSliderWhiteExView key39, ButtonSliderWhiteExView key4, ButtonSliderWhiteExView key40, ButtonSliderWhiteExView key5, ButtonSliderWhiteExView key6, ButtonSliderWhiteExView key7, ButtonSliderWhiteExView key8, ButtonSliderWhiteExView key9, FrameLayout rootLayout, LinearLayout layoutRow1, LinearLayout layoutRow2, LinearLayout layoutRow3, LinearLayout layoutRow4, LinearLayout layoutRow5, LinearLayout layoutRow6, LinearLayout layoutRow7) {
        // Java requires the base constructor first. It records the binding component and root view
        // before any field is assigned.
        super(_bindingComponent, _root, _localFieldCount);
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
        this.key5 = key5;
        this.key6 = key6;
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
    }
}
