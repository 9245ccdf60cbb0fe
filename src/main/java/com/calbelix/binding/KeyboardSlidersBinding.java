/*
 * Builds the keyboard binding from an inflated view tree and tracks one dirty flag. The public
 * constructor calls ViewDataBinding.mapBindings with the id-to-slot table to fill a 49-entry
 * array. The private constructor casts each slot and passes it to KeyboardSlidersBaseBinding, then
 * clears the root's tag, sets the root tag and calls invalidateAll(). invalidateAll(),
 * executeBindings() and hasPendingBindings() share mDirtyFlags under the instance lock, and
 * executeBindings() only clears it, writing nothing to the views.
 */
package com.calbelix.binding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import com.calbelix.ViewIds;
import com.calbelix.view.ButtonSliderWhiteExView;

/**
 * Maps 48 ids to slots 1 to 48 of bindings. Slot 0 is the root layout, hence the 49 given to
 * mapBindings.
 */
public class KeyboardSlidersBinding extends KeyboardSlidersBaseBinding  {

    /**
     * No included layouts, so mapBindings receives null here.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its bindings slot; filled once, when the class loads.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Each row's slot comes just before the slots of the keys listed after it: layoutRow1 at 1
        // and key1 to key4 at 2 to 5, then layoutRow2 at 6, and so on up to layoutRow9 at 47 and
        // key39 at 48. Rows 3 to 8 take five keys each, rows 1 and 2 take four, and row 9 takes
        // one.
        sViewsWithIds.put(ViewIds.layoutRow1, 1);
        sViewsWithIds.put(ViewIds.key1, 2);
        sViewsWithIds.put(ViewIds.key2, 3);
        sViewsWithIds.put(ViewIds.key3, 4);
        sViewsWithIds.put(ViewIds.key4, 5);
        sViewsWithIds.put(ViewIds.layoutRow2, 6);
        sViewsWithIds.put(ViewIds.key5, 7);
        sViewsWithIds.put(ViewIds.key6, 8);
        sViewsWithIds.put(ViewIds.key7, 9);
        sViewsWithIds.put(ViewIds.key8, 10);
        sViewsWithIds.put(ViewIds.layoutRow3, 11);
        sViewsWithIds.put(ViewIds.key9, 12);
        sViewsWithIds.put(ViewIds.key10, 13);
        sViewsWithIds.put(ViewIds.key11, 14);
        sViewsWithIds.put(ViewIds.key12, 15);
        sViewsWithIds.put(ViewIds.key13, 16);
        sViewsWithIds.put(ViewIds.layoutRow4, 17);
        sViewsWithIds.put(ViewIds.key14, 18);
        sViewsWithIds.put(ViewIds.key15, 19);
        sViewsWithIds.put(ViewIds.key16, 20);
        sViewsWithIds.put(ViewIds.key17, 21);
        sViewsWithIds.put(ViewIds.key18, 22);
        sViewsWithIds.put(ViewIds.layoutRow5, 23);
        sViewsWithIds.put(ViewIds.key19, 24);
        sViewsWithIds.put(ViewIds.key20, 25);
        sViewsWithIds.put(ViewIds.key21, 26);
        sViewsWithIds.put(ViewIds.key22, 27);
        sViewsWithIds.put(ViewIds.key23, 28);
        sViewsWithIds.put(ViewIds.layoutRow6, 29);
        sViewsWithIds.put(ViewIds.key24, 30);
        sViewsWithIds.put(ViewIds.key25, 31);
        sViewsWithIds.put(ViewIds.key26, 32);
        sViewsWithIds.put(ViewIds.key27, 33);
        sViewsWithIds.put(ViewIds.key28, 34);
        sViewsWithIds.put(ViewIds.layoutRow7, 35);
        sViewsWithIds.put(ViewIds.key29, 36);
        sViewsWithIds.put(ViewIds.key30, 37);
        sViewsWithIds.put(ViewIds.key31, 38);
        sViewsWithIds.put(ViewIds.key32, 39);
        sViewsWithIds.put(ViewIds.key33, 40);
        sViewsWithIds.put(ViewIds.layoutRow8, 41);
        sViewsWithIds.put(ViewIds.key34, 42);
        sViewsWithIds.put(ViewIds.key35, 43);
        sViewsWithIds.put(ViewIds.key36, 44);
        sViewsWithIds.put(ViewIds.key37, 45);
        sViewsWithIds.put(ViewIds.key38, 46);
        sViewsWithIds.put(ViewIds.layoutRow9, 47);
        // 48 is the highest slot, which is why the array has 49 entries.
        sViewsWithIds.put(ViewIds.key39, 48);
    }

    /**
     * -1 sets every bit, so the binding is dirty from construction. invalidateAll() then sets it to
     * 1.
     */
    private long mDirtyFlags = -1L;

    /**
     * The only public constructor; it needs the root of a layout that has already been inflated.
     */
    public KeyboardSlidersBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // The size 49 covers slot 0 for the root plus the 48 slots in sViewsWithIds; the resulting
        // array goes straight to the private constructor.
        this(bindingComponent, root, android.databinding.ViewDataBinding.mapBindings(bindingComponent, root, 49, sIncludes, sViewsWithIds));
    }
    /**
     * Bindings arrive in slot order, and each cast below must match the view type at that slot or
     * a ClassCastException is thrown.
     */
    private KeyboardSlidersBinding(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The arguments follow the base constructor's string order, so the slot numbers jump.
        // keyButton1 gets slot 2 (key1), keyButton10 gets slot 13 (key10), keyButton19 gets slot
        // 24 (key19), and only then does keyButton2 get slot 3 (key2). Row slots 1, 6, 11, 17, 23,
        // 29, 35, 41 and 47 are never passed as keys, and the local field count is 0.
        super(bindingComponent, root, 0
                , (ButtonSliderWhiteExView) bindings[2]
                , (ButtonSliderWhiteExView) bindings[13]
                , (ButtonSliderWhiteExView) bindings[14]
                , (ButtonSliderWhiteExView) bindings[15]
                , (ButtonSliderWhiteExView) bindings[16]
                , (ButtonSliderWhiteExView) bindings[18]
                , (ButtonSliderWhiteExView) bindings[19]
                , (ButtonSliderWhiteExView) bindings[20]
                , (ButtonSliderWhiteExView) bindings[21]
                , (ButtonSliderWhiteExView) bindings[22]
                , (ButtonSliderWhiteExView) bindings[24]
                , (ButtonSliderWhiteExView) bindings[3]
                , (ButtonSliderWhiteExView) bindings[25]
                , (ButtonSliderWhiteExView) bindings[26]
                , (ButtonSliderWhiteExView) bindings[27]
                , (ButtonSliderWhiteExView) bindings[28]
                , (ButtonSliderWhiteExView) bindings[30]
                , (ButtonSliderWhiteExView) bindings[31]
                , (ButtonSliderWhiteExView) bindings[32]
                , (ButtonSliderWhiteExView) bindings[33]
                , (ButtonSliderWhiteExView) bindings[34]
                , (ButtonSliderWhiteExView) bindings[36]
                , (ButtonSliderWhiteExView) bindings[4]
                , (ButtonSliderWhiteExView) bindings[37]
                , (ButtonSliderWhiteExView) bindings[38]
                , (ButtonSliderWhiteExView) bindings[39]
                , (ButtonSliderWhiteExView) bindings[40]
                , (ButtonSliderWhiteExView) bindings[42]
                , (ButtonSliderWhiteExView) bindings[43]
                , (ButtonSliderWhiteExView) bindings[44]
                , (ButtonSliderWhiteExView) bindings[45]
                , (ButtonSliderWhiteExView) bindings[46]
                , (ButtonSliderWhiteExView) bindings[48]
                , (ButtonSliderWhiteExView) bindings[5]
                , (ButtonSliderWhiteExView) bindings[7]
                , (ButtonSliderWhiteExView) bindings[8]
                , (ButtonSliderWhiteExView) bindings[9]
                , (ButtonSliderWhiteExView) bindings[10]
                , (ButtonSliderWhiteExView) bindings[12]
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
        // rootLayout is the slot 0 view; its tag is cleared before setRootTag registers this
        // binding on root.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // invalidateAll() comes last, so the dirty flag is set only after all 49 views are stored.
        invalidateAll();
    }

    /**
     * Clears the dirty bits under the lock invalidateAll() uses.
     */
    @Override
    protected void executeBindings() {
        // Uses the same monitor as hasPendingBindings() and invalidateAll(), so those methods
        // never see the 64-bit write half done.
        synchronized(this) {
            // Sets every bit to 0; no view is touched.
            mDirtyFlags = 0;
        }
    }

    /**
     * No child bindings are included, so only this binding's own flag is consulted.
     */
    @Override
    public boolean hasPendingBindings() {
        // Reads the flag under the same lock and returns true for any nonzero value, such as the
        // starting -1 or the 1 left by invalidateAll().
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Reached only when the flag is 0, that is after executeBindings() with no invalidateAll()
        // since.
        return false;
    }

    /**
     * Sets the flag to 1 under the lock, then calls requestRebind() outside it.
     */
    public void invalidateAll() {
        // Sets the flag to 1 rather than -1; either value makes hasPendingBindings() report true.
        synchronized(this) {
            mDirtyFlags = 1;
        }
        requestRebind();
    }
}
