/*
 * Builds the concrete binding for the fixed white keyboard. A static table gives each view id a
 * slot in a 62-element array, mapBindings fills the array from the inflated tree, and the private
 * constructor casts the slots into the fields of WhiteKeyboardBinding. Unlike the slider layout,
 * row 2 carries twelve views: a key2ND key and five plain keys, plus six btn controls typed as
 * TextView or ImageView. All containers, including the root, are LinearLayouts. No variables are
 * bound, so the lifecycle methods only raise and clear a dirty flag.
 */
package com.calbelix.binding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbelix.ViewIds;
import com.calbelix.view.ButtonExView;

public class ViewStaticKeyboardWhiteBinding extends WhiteKeyboardBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Filled once by the static block and shared by every instance.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    // view id -> index in the bindings array
    static {

        // Slot 0 is absent from the table; the constructor takes the root LinearLayout from it.
        sViewsWithIds.put(ViewIds.layoutRow1, 1);

        sViewsWithIds.put(ViewIds.key1, 2);
        sViewsWithIds.put(ViewIds.key2, 3);
        sViewsWithIds.put(ViewIds.key3, 4);
        sViewsWithIds.put(ViewIds.key4, 5);
        sViewsWithIds.put(ViewIds.key5, 6);

        sViewsWithIds.put(ViewIds.layoutRow2, 7);

        // The id key2ND fills slot 8 and the field key2nd. There is no key6 entry, so key
        // numbering jumps from key5 to key7.
        sViewsWithIds.put(ViewIds.key2ND, 8);
        sViewsWithIds.put(ViewIds.key7, 9);
        sViewsWithIds.put(ViewIds.key8, 10);
        sViewsWithIds.put(ViewIds.key9, 11);
        sViewsWithIds.put(ViewIds.key10, 12);
        sViewsWithIds.put(ViewIds.key11, 13);
        // These six ids share row 2 with the keys. The constructor casts their slots to TextView
        // (14, 15, 18, 19) and ImageView (16, 17).
        sViewsWithIds.put(ViewIds.btnRight, 14);
        sViewsWithIds.put(ViewIds.btnLeft, 15);
        // Ids with an underscore, such as btnUp_Extra, feed fields without one, such as
        // btnUpExtra.
        sViewsWithIds.put(ViewIds.btnUp_Extra, 16);
        sViewsWithIds.put(ViewIds.btnDown_Extra, 17);
        sViewsWithIds.put(ViewIds.btnUp, 18);
        sViewsWithIds.put(ViewIds.btnDown, 19);

        // From row 3 on, each row takes one slot for its container and five for its keys. Row n's
        // container is at 20 + 6·(n − 3), so row 9 lands at 56 and its keys at 57 to 61.
        sViewsWithIds.put(ViewIds.layoutRow3, 20);

        sViewsWithIds.put(ViewIds.key12, 21);
        sViewsWithIds.put(ViewIds.key13, 22);
        sViewsWithIds.put(ViewIds.key14, 23);
        sViewsWithIds.put(ViewIds.key15, 24);
        sViewsWithIds.put(ViewIds.key16, 25);

        sViewsWithIds.put(ViewIds.layoutRow4, 26);

        sViewsWithIds.put(ViewIds.key17, 27);
        sViewsWithIds.put(ViewIds.key18, 28);
        sViewsWithIds.put(ViewIds.key19, 29);
        sViewsWithIds.put(ViewIds.key20, 30);
        sViewsWithIds.put(ViewIds.key21, 31);

        sViewsWithIds.put(ViewIds.layoutRow5, 32);

        sViewsWithIds.put(ViewIds.key22, 33);
        sViewsWithIds.put(ViewIds.key23, 34);
        sViewsWithIds.put(ViewIds.key24, 35);
        sViewsWithIds.put(ViewIds.key25, 36);
        sViewsWithIds.put(ViewIds.key26, 37);

        sViewsWithIds.put(ViewIds.layoutRow6, 38);

        sViewsWithIds.put(ViewIds.key27, 39);
        sViewsWithIds.put(ViewIds.key28, 40);
        sViewsWithIds.put(ViewIds.key29, 41);
        sViewsWithIds.put(ViewIds.key30, 42);
        sViewsWithIds.put(ViewIds.key31, 43);

        sViewsWithIds.put(ViewIds.layoutRow7, 44);

        sViewsWithIds.put(ViewIds.key32, 45);
        sViewsWithIds.put(ViewIds.key33, 46);
        sViewsWithIds.put(ViewIds.key34, 47);
        sViewsWithIds.put(ViewIds.key35, 48);
        sViewsWithIds.put(ViewIds.key36, 49);

        sViewsWithIds.put(ViewIds.layoutRow8, 50);

        sViewsWithIds.put(ViewIds.key37, 51);
        sViewsWithIds.put(ViewIds.key38, 52);
        sViewsWithIds.put(ViewIds.key39, 53);
        sViewsWithIds.put(ViewIds.key40, 54);
        sViewsWithIds.put(ViewIds.key41, 55);

        sViewsWithIds.put(ViewIds.layoutRow9, 56);

        sViewsWithIds.put(ViewIds.key42, 57);
        sViewsWithIds.put(ViewIds.key43, 58);
        sViewsWithIds.put(ViewIds.key44, 59);
        sViewsWithIds.put(ViewIds.key45, 60);
        sViewsWithIds.put(ViewIds.key46, 61);
    }

    /**
     * Starts at -1 so a pending pass is reported before the first executeBindings. Only zero
     * versus nonzero is tested.
     */
    private long dirtyFlags = -1;

    public ViewStaticKeyboardWhiteBinding(android.databinding.DataBindingComponent bindingComponent, View view) {
        // 62 is the highest slot, 61, plus slot 0. The array is built inside this(...) because the
        // private constructor must cast its slots before the super call can proceed.
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 62, sIncludes, sViewsWithIds));
    }

    @Override
    protected void executeBindings() {
        // No variables exist, so a binding pass only marks the state clean.
        synchronized (this) {
            dirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        // Read under the same lock that guards the writes in executeBindings and invalidateAll.
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        // The flag is raised under the lock; requestRebind then schedules the pass that clears it,
        // outside the lock.
        synchronized (this) {
            dirtyFlags = 1;
        }
        requestRebind();
    }

    /**
     * The first six arguments are the btn controls in the parent's alphabetical field order:
     * btnDown comes first from slot 19, and btnUpExtra is sixth from slot 16. The keys follow in
     * string order, so key2nd, from slot 8, sits between key29 (slot 41) and key3 (slot 4). A
     * mismatched view type at any slot throws ClassCastException here.
     */
    private ViewStaticKeyboardWhiteBinding(android.databinding.DataBindingComponent bindingComponent, View view,
                                           Object[] bindings) {
        super(bindingComponent, view, 0, (TextView) bindings[19]
                , (ImageView) bindings[17]
                , (TextView) bindings[15]
                , (TextView) bindings[14]
                , (TextView) bindings[18]
                , (ImageView) bindings[16]
                , (ButtonExView) bindings[2]
                , (ButtonExView) bindings[12]
                , (ButtonExView) bindings[13]
                , (ButtonExView) bindings[21]
                , (ButtonExView) bindings[22]
                , (ButtonExView) bindings[23]
                , (ButtonExView) bindings[24]
                , (ButtonExView) bindings[25]
                , (ButtonExView) bindings[27]
                , (ButtonExView) bindings[28]
                , (ButtonExView) bindings[29]
                , (ButtonExView) bindings[3]
                , (ButtonExView) bindings[30]
                , (ButtonExView) bindings[31]
                , (ButtonExView) bindings[33]
                , (ButtonExView) bindings[34]
                , (ButtonExView) bindings[35]
                , (ButtonExView) bindings[36]
                , (ButtonExView) bindings[37]
                , (ButtonExView) bindings[39]
                , (ButtonExView) bindings[40]
                , (ButtonExView) bindings[41]
                , (ButtonExView) bindings[8]
                , (ButtonExView) bindings[4]
                , (ButtonExView) bindings[42]
                , (ButtonExView) bindings[43]
                , (ButtonExView) bindings[45]
                , (ButtonExView) bindings[46]
                , (ButtonExView) bindings[47]
                , (ButtonExView) bindings[48]
                , (ButtonExView) bindings[49]
                , (ButtonExView) bindings[51]
                , (ButtonExView) bindings[52]
                , (ButtonExView) bindings[53]
                , (ButtonExView) bindings[5]
                , (ButtonExView) bindings[54]
                , (ButtonExView) bindings[55]
                , (ButtonExView) bindings[57]
                , (ButtonExView) bindings[58]
                , (ButtonExView) bindings[59]
                , (ButtonExView) bindings[60]
                , (ButtonExView) bindings[61]
                , (ButtonExView) bindings[6]
                , (ButtonExView) bindings[9]
                , (ButtonExView) bindings[10]
                , (ButtonExView) bindings[11]
                , (LinearLayout) bindings[0]
                , (LinearLayout) bindings[1]
                , (LinearLayout) bindings[7]
                , (LinearLayout) bindings[20]
                , (LinearLayout) bindings[26]
                , (LinearLayout) bindings[32]
                , (LinearLayout) bindings[38]
                , (LinearLayout) bindings[44]
                , (LinearLayout) bindings[50]
                , (LinearLayout) bindings[56]);
        // Clears the plain tag on the root layout before setRootTag attaches this binding to the
        // root view for later lookup.
        this.rootLayout.setTag(null);
        setRootTag(view);
        // Called after all fields exist. It moves dirtyFlags from -1 to 1 and requests the first
        // binding pass.
        invalidateAll();
    }
}
