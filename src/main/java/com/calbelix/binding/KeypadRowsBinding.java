/*
 * Binds a keypad layout of nine LinearLayout rows that hold 39 ButtonSliderExView keys, passing
 * every view to KeypadBaseBinding. The static ID table assigns each view a slot in the array that
 * mapBindings fills. The private constructor casts those slots and forwards them in the
 * superclass's argument order. No data values are bound; the dirty flag only tracks whether a
 * requested rebind has run.
 */
package com.calbelix.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import com.calbelix.view.ButtonSliderExView;

public class KeypadRowsBinding extends KeypadBaseBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view ID to its array slot; slot 0 is left for the root.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Each row takes a slot and its keys take the slots after it: row 1 at 1 with key1 to key4
        // at 2 to 5, then row 2 at 6 with key5 to key8 at 7 to 10.
        sViewsWithIds.put(com.calbelix.R.id.layoutRow1, 1);
        sViewsWithIds.put(com.calbelix.R.id.key1, 2);
        sViewsWithIds.put(com.calbelix.R.id.key2, 3);
        sViewsWithIds.put(com.calbelix.R.id.key3, 4);
        sViewsWithIds.put(com.calbelix.R.id.key4, 5);
        sViewsWithIds.put(com.calbelix.R.id.layoutRow2, 6);
        sViewsWithIds.put(com.calbelix.R.id.key5, 7);
        sViewsWithIds.put(com.calbelix.R.id.key6, 8);
        sViewsWithIds.put(com.calbelix.R.id.key7, 9);
        sViewsWithIds.put(com.calbelix.R.id.key8, 10);
        // Rows 3 through 8 hold five keys each, so the row slots step by six: 11, 17, 23, 29, 35,
        // 41.
        sViewsWithIds.put(com.calbelix.R.id.layoutRow3, 11);
        sViewsWithIds.put(com.calbelix.R.id.key9, 12);
        sViewsWithIds.put(com.calbelix.R.id.key10, 13);
        sViewsWithIds.put(com.calbelix.R.id.key11, 14);
        sViewsWithIds.put(com.calbelix.R.id.key12, 15);
        sViewsWithIds.put(com.calbelix.R.id.key13, 16);
        sViewsWithIds.put(com.calbelix.R.id.layoutRow4, 17);
        sViewsWithIds.put(com.calbelix.R.id.key14, 18);
        sViewsWithIds.put(com.calbelix.R.id.key15, 19);
        sViewsWithIds.put(com.calbelix.R.id.key16, 20);
        sViewsWithIds.put(com.calbelix.R.id.key17, 21);
        sViewsWithIds.put(com.calbelix.R.id.key18, 22);
        sViewsWithIds.put(com.calbelix.R.id.layoutRow5, 23);
        sViewsWithIds.put(com.calbelix.R.id.key19, 24);
        sViewsWithIds.put(com.calbelix.R.id.key20, 25);
        sViewsWithIds.put(com.calbelix.R.id.key21, 26);
        sViewsWithIds.put(com.calbelix.R.id.key22, 27);
        sViewsWithIds.put(com.calbelix.R.id.key23, 28);
        sViewsWithIds.put(com.calbelix.R.id.layoutRow6, 29);
        sViewsWithIds.put(com.calbelix.R.id.key24, 30);
        sViewsWithIds.put(com.calbelix.R.id.key25, 31);
        sViewsWithIds.put(com.calbelix.R.id.key26, 32);
        sViewsWithIds.put(com.calbelix.R.id.key27, 33);
        sViewsWithIds.put(com.calbelix.R.id.key28, 34);
        sViewsWithIds.put(com.calbelix.R.id.layoutRow7, 35);
        sViewsWithIds.put(com.calbelix.R.id.key29, 36);
        sViewsWithIds.put(com.calbelix.R.id.key30, 37);
        sViewsWithIds.put(com.calbelix.R.id.key31, 38);
        sViewsWithIds.put(com.calbelix.R.id.key32, 39);
        sViewsWithIds.put(com.calbelix.R.id.key33, 40);
        sViewsWithIds.put(com.calbelix.R.id.layoutRow8, 41);
        sViewsWithIds.put(com.calbelix.R.id.key34, 42);
        sViewsWithIds.put(com.calbelix.R.id.key35, 43);
        sViewsWithIds.put(com.calbelix.R.id.key36, 44);
        sViewsWithIds.put(com.calbelix.R.id.key37, 45);
        sViewsWithIds.put(com.calbelix.R.id.key38, 46);
        // Row 9 holds only key39, at slot 48, the highest slot, which is why mapBindings is asked
        // for 49 entries.
        sViewsWithIds.put(com.calbelix.R.id.layoutRow9, 47);
        sViewsWithIds.put(com.calbelix.R.id.key39, 48);
    }

    /**
     * Starts at -1 so the binding reports pending bindings until the first executeBindings.
     */
    private long mDirtyFlags = -1L;

    public KeypadRowsBinding(DataBindingComponent bindingComponent, View root) {
        // Size 49 is slot 0 for the root plus slots 1 to 48; a smaller count would drop the last
        // mapped views.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 49, sIncludes, sViewsWithIds));
    }

    private KeypadRowsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Keys are forwarded in string order of their names, not numeric order: key1 (slot 2),
        // key10 to key19 (slots 13 to 24, skipping the row slots 17 and 23), then key2 (slot 3),
        // and so on up to key9 (slot 12). The root (slot 0) and the nine rows follow. Moving an
        // argument assigns a view to the wrong superclass field, and a slot holding another view
        // type fails the cast.
        super(bindingComponent, root, 0
                , (ButtonSliderExView) bindings[2]
                , (ButtonSliderExView) bindings[13]
                , (ButtonSliderExView) bindings[14]
                , (ButtonSliderExView) bindings[15]
                , (ButtonSliderExView) bindings[16]
                , (ButtonSliderExView) bindings[18]
                , (ButtonSliderExView) bindings[19]
                , (ButtonSliderExView) bindings[20]
                , (ButtonSliderExView) bindings[21]
                , (ButtonSliderExView) bindings[22]
                , (ButtonSliderExView) bindings[24]
                , (ButtonSliderExView) bindings[3]
                , (ButtonSliderExView) bindings[25]
                , (ButtonSliderExView) bindings[26]
                , (ButtonSliderExView) bindings[27]
                , (ButtonSliderExView) bindings[28]
                , (ButtonSliderExView) bindings[30]
                , (ButtonSliderExView) bindings[31]
                , (ButtonSliderExView) bindings[32]
                , (ButtonSliderExView) bindings[33]
                , (ButtonSliderExView) bindings[34]
                , (ButtonSliderExView) bindings[36]
                , (ButtonSliderExView) bindings[4]
                , (ButtonSliderExView) bindings[37]
                , (ButtonSliderExView) bindings[38]
                , (ButtonSliderExView) bindings[39]
                , (ButtonSliderExView) bindings[40]
                , (ButtonSliderExView) bindings[42]
                , (ButtonSliderExView) bindings[43]
                , (ButtonSliderExView) bindings[44]
                , (ButtonSliderExView) bindings[45]
                , (ButtonSliderExView) bindings[46]
                , (ButtonSliderExView) bindings[48]
                , (ButtonSliderExView) bindings[5]
                , (ButtonSliderExView) bindings[7]
                , (ButtonSliderExView) bindings[8]
                , (ButtonSliderExView) bindings[9]
                , (ButtonSliderExView) bindings[10]
                , (ButtonSliderExView) bindings[12]
                , (LinearLayout) bindings[0]
                , (LinearLayout) bindings[1]
                , (LinearLayout) bindings[6]
                , (LinearLayout) bindings[11]
                , (LinearLayout) bindings[17]
                , (LinearLayout) bindings[23]
                , (LinearLayout) bindings[29]
                , (LinearLayout) bindings[35]
                , (LinearLayout) bindings[41]
                , (LinearLayout) bindings[47]
        );
        // Uses rowLayout1 inherited from KeypadBaseBinding, so the super call must have assigned
        // it or this line throws NullPointerException. Its tag is cleared before setRootTag stores
        // this binding on the root.
        this.rowLayout1.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and requests a rebind, so an executeBindings pass follows
        // construction.
        markDirty();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Only resets the flag; no view properties change in a pass.
            mDirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void markDirty() {
        synchronized (this) {
            mDirtyFlags = 1L;
        }
        // Requested after the lock is released; until the scheduled pass runs, hasPendingBindings
        // returns true.
        requestRebind();
    }

}
