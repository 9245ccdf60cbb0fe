/*
 * Builds the static black keyboard binding from an inflated view: mapBindings walks the view tree
 * and puts each view whose id is in sViewsWithIds into a 53-slot array at the mapped index, then
 * the private constructor casts those slots into KeypadBinding3's fields. With no variables,
 * dirtyFlags is the only state; executeBindings, hasPendingBindings and invalidateAll read or
 * write it under the binding's lock.
 */
package com.calbelix.binding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import com.calbelix.ViewIds;
import com.calbelix.view.ButtonExView;

/**
 * Concrete binding for the static black keyboard. It binds no variables and only resolves views
 * by id at inflation.
 */
public class KeypadBindingImpl2 extends KeypadBinding3 {

    /**
     * Null because the keyboard layout includes no other layouts, so mapBindings has no included
     * bindings to create.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Filled once in the static block and afterwards only read by mapBindings.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    // view id -> index in the bindings array
    static {
        // The root takes index 0 and has no id entry. Keys and arrows follow in layout order:
        // row 1 (key1..key5), then key2ND, key7..key11 and the six arrows, then key12..key46.
        sViewsWithIds.put(ViewIds.key1, 1);
        sViewsWithIds.put(ViewIds.key2, 2);
        sViewsWithIds.put(ViewIds.key3, 3);
        sViewsWithIds.put(ViewIds.key4, 4);
        sViewsWithIds.put(ViewIds.key5, 5);
        // key2ND takes slot 6, so keys 7 to 11 keep slots equal to their numbers.
        sViewsWithIds.put(ViewIds.key2ND, 6);
        sViewsWithIds.put(ViewIds.key7, 7);
        sViewsWithIds.put(ViewIds.key8, 8);
        sViewsWithIds.put(ViewIds.key9, 9);
        sViewsWithIds.put(ViewIds.key10, 10);
        sViewsWithIds.put(ViewIds.key11, 11);
        // Arrows take slots 12 to 17 in the order right, left, up extra, down extra, up, down; the
        // private constructor reads them back by these numbers, so reordering here needs the casts
        // there changed too.
        sViewsWithIds.put(ViewIds.btnRight, 12);
        sViewsWithIds.put(ViewIds.btnLeft, 13);
        sViewsWithIds.put(ViewIds.btnUp_Extra, 14);
        sViewsWithIds.put(ViewIds.btnDown_Extra, 15);
        sViewsWithIds.put(ViewIds.btnUp, 16);
        sViewsWithIds.put(ViewIds.btnDown, 17);
        // From key12 on, slot equals key number plus 6, e.g. key30 goes to 36.
        sViewsWithIds.put(ViewIds.key12, 18);
        sViewsWithIds.put(ViewIds.key13, 19);
        sViewsWithIds.put(ViewIds.key14, 20);
        sViewsWithIds.put(ViewIds.key15, 21);
        sViewsWithIds.put(ViewIds.key16, 22);
        sViewsWithIds.put(ViewIds.key17, 23);
        sViewsWithIds.put(ViewIds.key18, 24);
        sViewsWithIds.put(ViewIds.key19, 25);
        sViewsWithIds.put(ViewIds.key20, 26);
        sViewsWithIds.put(ViewIds.key21, 27);
        sViewsWithIds.put(ViewIds.key22, 28);
        sViewsWithIds.put(ViewIds.key23, 29);
        sViewsWithIds.put(ViewIds.key24, 30);
        sViewsWithIds.put(ViewIds.key25, 31);
        sViewsWithIds.put(ViewIds.key26, 32);
        sViewsWithIds.put(ViewIds.key27, 33);
        sViewsWithIds.put(ViewIds.key28, 34);
        sViewsWithIds.put(ViewIds.key29, 35);
        sViewsWithIds.put(ViewIds.key30, 36);
        sViewsWithIds.put(ViewIds.key31, 37);
        sViewsWithIds.put(ViewIds.key32, 38);
        sViewsWithIds.put(ViewIds.key33, 39);
        sViewsWithIds.put(ViewIds.key34, 40);
        sViewsWithIds.put(ViewIds.key35, 41);
        sViewsWithIds.put(ViewIds.key36, 42);
        sViewsWithIds.put(ViewIds.key37, 43);
        sViewsWithIds.put(ViewIds.key38, 44);
        sViewsWithIds.put(ViewIds.key39, 45);
        sViewsWithIds.put(ViewIds.key40, 46);
        sViewsWithIds.put(ViewIds.key41, 47);
        sViewsWithIds.put(ViewIds.key42, 48);
        sViewsWithIds.put(ViewIds.key43, 49);
        sViewsWithIds.put(ViewIds.key44, 50);
        sViewsWithIds.put(ViewIds.key45, 51);
        // Slot 52 is the highest used, so mapBindings is asked for 53 slots; an index of 53 or
        // more would not fit the array.
        sViewsWithIds.put(ViewIds.key46, 52);
    }

    /**
     * -1 sets every bit, so hasPendingBindings reports true until the first executeBindings clears
     * it.
     */
    private long dirtyFlags = -1;

    /**
     * Resolves all views first, then hands the filled array to the private constructor.
     */
    public KeypadBindingImpl2(android.databinding.DataBindingComponent bindingComponent, View view) {
        // 53 slots: the root, 45 keys, the 2ND key and 6 arrows.
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 53, sIncludes, sViewsWithIds));
    }

    @Override
    protected void executeBindings() {
        // The lock guards dirtyFlags, which invalidateAll and hasPendingBindings also use.
        synchronized (this) {
            // No variables are bound, so running the bindings only clears the dirty state.
            dirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any nonzero value, -1 from construction or 1 from invalidateAll, counts as pending.
            return dirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Sets only bit 1, the single flag needed since nothing else is tracked.
            dirtyFlags = 1;
        }
        // Asks the base class to schedule a rebind, which ends in executeBindings resetting
        // dirtyFlags to 0.
        requestRebind();
    }

    /**
     * Each cast assumes the view at that slot has the field's type; a different view class at a
     * mapped id throws ClassCastException here.
     */
    private KeypadBindingImpl2(android.databinding.DataBindingComponent bindingComponent, View view,
                               Object[] bindings) {
        // Arguments follow KeypadBinding3's order; an id missing from the layout leaves its field
        // null.
        super(bindingComponent, view, 0
                , (ImageView) bindings[15]
                , (ImageView) bindings[17]
                , (ButtonExView) bindings[1]
                , (ButtonExView) bindings[10]
                , (ButtonExView) bindings[11]
                , (ButtonExView) bindings[18]
                , (ButtonExView) bindings[19]
                , (ButtonExView) bindings[20]
                , (ButtonExView) bindings[21]
                , (ButtonExView) bindings[22]
                , (ButtonExView) bindings[23]
                , (ButtonExView) bindings[24]
                , (ButtonExView) bindings[25]
                , (ButtonExView) bindings[2]
                , (ButtonExView) bindings[26]
                , (ButtonExView) bindings[27]
                , (ButtonExView) bindings[28]
                , (ButtonExView) bindings[29]
                , (ButtonExView) bindings[30]
                , (ButtonExView) bindings[31]
                , (ButtonExView) bindings[32]
                , (ButtonExView) bindings[33]
                , (ButtonExView) bindings[34]
                , (ButtonExView) bindings[35]
                , (ButtonExView) bindings[6]
                , (ButtonExView) bindings[3]
                , (ButtonExView) bindings[36]
                , (ButtonExView) bindings[37]
                , (ButtonExView) bindings[38]
                , (ButtonExView) bindings[39]
                , (ButtonExView) bindings[40]
                , (ButtonExView) bindings[41]
                , (ButtonExView) bindings[42]
                , (ButtonExView) bindings[43]
                , (ButtonExView) bindings[44]
                , (ButtonExView) bindings[45]
                , (ButtonExView) bindings[4]
                , (ButtonExView) bindings[46]
                , (ButtonExView) bindings[47]
                , (ButtonExView) bindings[48]
                , (ButtonExView) bindings[49]
                , (ButtonExView) bindings[50]
                , (ButtonExView) bindings[51]
                , (ButtonExView) bindings[52]
                , (ButtonExView) bindings[5]
                , (ButtonExView) bindings[7]
                , (ButtonExView) bindings[8]
                , (ButtonExView) bindings[9]
                , (ImageView) bindings[13]
                , (ImageView) bindings[12]
                , (ImageView) bindings[14]
                , (ImageView) bindings[16]);
        // The root keeps no tag once bound; setRootTag attaches this binding to it.
        view.setTag(null);
        // Links the root view to this binding so the binding can be found from the view.
        setRootTag(view);
        // Marks the binding pending and schedules the first executeBindings.
        invalidateAll();
    }
}
