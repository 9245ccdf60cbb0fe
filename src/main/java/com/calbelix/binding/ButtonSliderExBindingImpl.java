/*
 * Builds the binding for one layout. The public constructor asks ViewDataBinding.mapBindings to
 * gather 48 views from the inflated tree into a slot array, guided by a static map from view id to
 * slot. The private constructor then casts each slot to its type and hands it to
 * ButtonSliderExBinding. No variables or expressions are bound, so the only state is a single
 * dirty bit guarded by the object's monitor: markAllDirty sets it and requests a rebind,
 * executeBindings clears it, and hasPendingBindings reports it.
 */
package com.calbelix.binding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

public class ButtonSliderExBindingImpl extends ButtonSliderExBinding {

    /**
     * Null because this layout pulls in no included layouts that would need bindings of their own.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id from com.calbelix.ViewIds to its slot in the array that mapBindings fills.
     * The values run from 1 to 47, and slot 0 is left for the root.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Slots run row by row: each row takes one slot and its keys take the next ones. Rows 1 to
        // 5 hold five keys each, so row 2 is slot 7 and key6 to key10 are slots 8 to 12. Row 6
        // sits at slot 31 and holds key26 to key41 in slots 32 to 47. A new view needs an entry
        // here, a cast in the private constructor and a larger slot count for mapBindings.
        sViewsWithIds.put(com.calbelix.ViewIds.layoutRow1, 1);
        sViewsWithIds.put(com.calbelix.ViewIds.key1, 2);
        sViewsWithIds.put(com.calbelix.ViewIds.key2, 3);
        sViewsWithIds.put(com.calbelix.ViewIds.key3, 4);
        sViewsWithIds.put(com.calbelix.ViewIds.key4, 5);
        sViewsWithIds.put(com.calbelix.ViewIds.key5, 6);
        sViewsWithIds.put(com.calbelix.ViewIds.layoutRow2, 7);
        sViewsWithIds.put(com.calbelix.ViewIds.key6, 8);
        sViewsWithIds.put(com.calbelix.ViewIds.key7, 9);
        sViewsWithIds.put(com.calbelix.ViewIds.key8, 10);
        sViewsWithIds.put(com.calbelix.ViewIds.key9, 11);
        sViewsWithIds.put(com.calbelix.ViewIds.key10, 12);
        sViewsWithIds.put(com.calbelix.ViewIds.layoutRow3, 13);
        sViewsWithIds.put(com.calbelix.ViewIds.key11, 14);
        sViewsWithIds.put(com.calbelix.ViewIds.key12, 15);
        sViewsWithIds.put(com.calbelix.ViewIds.key13, 16);
        sViewsWithIds.put(com.calbelix.ViewIds.key14, 17);
        sViewsWithIds.put(com.calbelix.ViewIds.key15, 18);
        sViewsWithIds.put(com.calbelix.ViewIds.layoutRow4, 19);
        sViewsWithIds.put(com.calbelix.ViewIds.key16, 20);
        sViewsWithIds.put(com.calbelix.ViewIds.key17, 21);
        sViewsWithIds.put(com.calbelix.ViewIds.key18, 22);
        sViewsWithIds.put(com.calbelix.ViewIds.key19, 23);
        sViewsWithIds.put(com.calbelix.ViewIds.key20, 24);
        sViewsWithIds.put(com.calbelix.ViewIds.layoutRow5, 25);
        sViewsWithIds.put(com.calbelix.ViewIds.key21, 26);
        sViewsWithIds.put(com.calbelix.ViewIds.key22, 27);
        sViewsWithIds.put(com.calbelix.ViewIds.key23, 28);
        sViewsWithIds.put(com.calbelix.ViewIds.key24, 29);
        sViewsWithIds.put(com.calbelix.ViewIds.key25, 30);
        sViewsWithIds.put(com.calbelix.ViewIds.layoutRow6, 31);
        sViewsWithIds.put(com.calbelix.ViewIds.key26, 32);
        sViewsWithIds.put(com.calbelix.ViewIds.key27, 33);
        sViewsWithIds.put(com.calbelix.ViewIds.key28, 34);
        sViewsWithIds.put(com.calbelix.ViewIds.key29, 35);
        sViewsWithIds.put(com.calbelix.ViewIds.key30, 36);
        sViewsWithIds.put(com.calbelix.ViewIds.key31, 37);
        sViewsWithIds.put(com.calbelix.ViewIds.key32, 38);
        sViewsWithIds.put(com.calbelix.ViewIds.key33, 39);
        sViewsWithIds.put(com.calbelix.ViewIds.key34, 40);
        sViewsWithIds.put(com.calbelix.ViewIds.key35, 41);
        sViewsWithIds.put(com.calbelix.ViewIds.key36, 42);
        sViewsWithIds.put(com.calbelix.ViewIds.key37, 43);
        sViewsWithIds.put(com.calbelix.ViewIds.key38, 44);
        sViewsWithIds.put(com.calbelix.ViewIds.key39, 45);
        sViewsWithIds.put(com.calbelix.ViewIds.key40, 46);
        // key41 takes slot 47, the highest one used, which is why 48 slots (0 to 47) are requested
        // below.
        sViewsWithIds.put(com.calbelix.ViewIds.key41, 47);
    }
    /**
     * Starts at -1 so that all bits are set and hasPendingBindings() reports pending work from the
     * moment the object exists. The constructor's markAllDirty then narrows this to bit 0.
     */
    private long mDirtyFlags = -1L;

    /**
     * Public entry point. It takes the component and the already inflated root view, maps the
     * views once, and delegates to the private constructor.
     */
    public ButtonSliderExBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root) {
        // The count 48 must cover slot 0 plus every slot number used in sViewsWithIds.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 48, sIncludes, sViewsWithIds));
    }
    private ButtonSliderExBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Casts follow the parent's parameter order, which sorts keys by name: key1 is slot 2,
        // key10 is slot 12, key11 is slot 14 and key2 is slot 3. Pointing a cast at a row slot
        // throws ClassCastException, while pointing it at another key's slot silently swaps two
        // keys. The last seven arguments are the root at slot 0 and the rows at 1, 7, 13, 19, 25
        // and 31. The 0 passed first means no fields are observed for changes.
        super(bindingComponent, root, 0
            , (com.calbelix.view.ButtonSliderExView) bindings[2]
            , (com.calbelix.view.ButtonSliderExView) bindings[12]
            , (com.calbelix.view.ButtonSliderExView) bindings[14]
            , (com.calbelix.view.ButtonSliderExView) bindings[15]
            , (com.calbelix.view.ButtonSliderExView) bindings[16]
            , (com.calbelix.view.ButtonSliderExView) bindings[17]
            , (com.calbelix.view.ButtonSliderExView) bindings[18]
            , (com.calbelix.view.ButtonSliderExView) bindings[20]
            , (com.calbelix.view.ButtonSliderExView) bindings[21]
            , (com.calbelix.view.ButtonSliderExView) bindings[22]
            , (com.calbelix.view.ButtonSliderExView) bindings[23]
            , (com.calbelix.view.ButtonSliderExView) bindings[3]
            , (com.calbelix.view.ButtonSliderExView) bindings[24]
            , (com.calbelix.view.ButtonSliderExView) bindings[26]
            , (com.calbelix.view.ButtonSliderExView) bindings[27]
            , (com.calbelix.view.ButtonSliderExView) bindings[28]
            , (com.calbelix.view.ButtonSliderExView) bindings[29]
            , (com.calbelix.view.ButtonSliderExView) bindings[30]
            , (com.calbelix.view.ButtonSliderExView) bindings[32]
            , (com.calbelix.view.ButtonSliderExView) bindings[33]
            , (com.calbelix.view.ButtonSliderExView) bindings[34]
            , (com.calbelix.view.ButtonSliderExView) bindings[35]
            , (com.calbelix.view.ButtonSliderExView) bindings[4]
            , (com.calbelix.view.ButtonSliderExView) bindings[36]
            , (com.calbelix.view.ButtonSliderExView) bindings[37]
            , (com.calbelix.view.ButtonSliderExView) bindings[38]
            , (com.calbelix.view.ButtonSliderExView) bindings[39]
            , (com.calbelix.view.ButtonSliderExView) bindings[40]
            , (com.calbelix.view.ButtonSliderExView) bindings[41]
            , (com.calbelix.view.ButtonSliderExView) bindings[42]
            , (com.calbelix.view.ButtonSliderExView) bindings[43]
            , (com.calbelix.view.ButtonSliderExView) bindings[44]
            , (com.calbelix.view.ButtonSliderExView) bindings[45]
            , (com.calbelix.view.ButtonSliderExView) bindings[5]
            , (com.calbelix.view.ButtonSliderExView) bindings[46]
            , (com.calbelix.view.ButtonSliderExView) bindings[47]
            , (com.calbelix.view.ButtonSliderExView) bindings[6]
            , (com.calbelix.view.ButtonSliderExView) bindings[8]
            , (com.calbelix.view.ButtonSliderExView) bindings[9]
            , (com.calbelix.view.ButtonSliderExView) bindings[10]
            , (com.calbelix.view.ButtonSliderExView) bindings[11]
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.LinearLayout) bindings[13]
            , (android.widget.LinearLayout) bindings[19]
            , (android.widget.LinearLayout) bindings[25]
            , (android.widget.LinearLayout) bindings[31]
            );
        // Clears the root view's own tag once mapping is done. It runs before setRootTag, so the
        // binding's link to the root is set last.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Runs only after every field is assigned, so the rebind it requests finds a fully built
        // binding.
        markAllDirty();
    }

    // Nothing to bind; only clears the dirty flags.
    @Override
    protected void executeBindings() {
        // Shares the monitor with hasPendingBindings and markAllDirty, so a reset here cannot
        // interleave with a read or a re-mark of the flag.
        synchronized(this) {
                // No views are touched, so calling this any number of times leaves the same state:
                // flags at 0.
                mDirtyFlags = 0L;
        }
    }

    /**
     * Returns true while any dirty bit is set. That holds from construction and after
     * markAllDirty, until executeBindings() resets the flags to 0.
     */
    @Override
    public boolean hasPendingBindings() {
        // The flag is read under the lock, and the answer is false only when every bit is clear.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Used both by the constructor and by outside callers who want the next pass to run.
     */
    public void markAllDirty() {
        synchronized(this) {
            // One bit is enough because there is nothing finer to track. Any nonzero value makes
            // hasPendingBindings return true.
            mDirtyFlags = 0x1L;
        }
        // Called after the lock is released, so requestRebind() does not run while this method
        // holds the object's monitor.
        requestRebind();
    }

}
