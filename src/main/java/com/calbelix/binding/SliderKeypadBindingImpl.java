/*
 * Builds the concrete slider keypad binding from an inflated view tree. A static table gives each
 * layout view id a slot. The public constructor passes that table to ViewDataBinding.mapBindings
 * for a 48-slot array, and the private constructor casts the needed slots into the parent's typed
 * fields. The binding declares no variables, so its only state is a dirty flag: invalidateAll sets
 * it and requests a rebind, executeBindings clears it, and hasPendingBindings reads it.
 */
package com.calbelix.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.calbelix.R;
import com.calbelix.view.ButtonSliderExView;

public class SliderKeypadBindingImpl extends SliderKeypadBinding {

    /**
     * Null tells mapBindings there are no included layouts to resolve.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps a view id to its slot in the bindings array. Slot 0 belongs to the root view and has no
     * entry.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Slots 1 to 47 are each used once, with the row layouts at 1, 7, 13, 19, 25, 31 and 37,
        // so 48 slots cover every entry.
        sViewsWithIds.put(R.id.layoutRow1, 1);
        sViewsWithIds.put(R.id.key1, 2);
        sViewsWithIds.put(R.id.key2, 3);
        sViewsWithIds.put(R.id.key3, 4);
        sViewsWithIds.put(R.id.key4, 5);
        sViewsWithIds.put(R.id.key5, 6);
        sViewsWithIds.put(R.id.layoutRow2, 7);
        sViewsWithIds.put(R.id.key6, 8);
        sViewsWithIds.put(R.id.key7, 9);
        sViewsWithIds.put(R.id.key8, 10);
        sViewsWithIds.put(R.id.key9, 11);
        sViewsWithIds.put(R.id.key10, 12);
        sViewsWithIds.put(R.id.layoutRow3, 13);
        sViewsWithIds.put(R.id.key11, 14);
        sViewsWithIds.put(R.id.key12, 15);
        sViewsWithIds.put(R.id.key13, 16);
        sViewsWithIds.put(R.id.key14, 17);
        sViewsWithIds.put(R.id.key15, 18);
        sViewsWithIds.put(R.id.layoutRow4, 19);
        sViewsWithIds.put(R.id.key16, 20);
        sViewsWithIds.put(R.id.key17, 21);
        sViewsWithIds.put(R.id.key18, 22);
        sViewsWithIds.put(R.id.key19, 23);
        sViewsWithIds.put(R.id.key20, 24);
        sViewsWithIds.put(R.id.layoutRow5, 25);
        sViewsWithIds.put(R.id.key21, 26);
        sViewsWithIds.put(R.id.key22, 27);
        sViewsWithIds.put(R.id.key23, 28);
        sViewsWithIds.put(R.id.key24, 29);
        sViewsWithIds.put(R.id.key25, 30);
        sViewsWithIds.put(R.id.layoutRow6, 31);
        sViewsWithIds.put(R.id.key26, 32);
        sViewsWithIds.put(R.id.key27, 33);
        sViewsWithIds.put(R.id.key28, 34);
        sViewsWithIds.put(R.id.key29, 35);
        sViewsWithIds.put(R.id.key30, 36);
        sViewsWithIds.put(R.id.layoutRow7, 37);
        sViewsWithIds.put(R.id.key31, 38);
        sViewsWithIds.put(R.id.key32, 39);
        sViewsWithIds.put(R.id.key33, 40);
        sViewsWithIds.put(R.id.key34, 41);
        sViewsWithIds.put(R.id.key35, 42);
        sViewsWithIds.put(R.id.key36, 43);
        sViewsWithIds.put(R.id.key37, 44);
        sViewsWithIds.put(R.id.key38, 45);
        sViewsWithIds.put(R.id.key39, 46);
        sViewsWithIds.put(R.id.key40, 47);
    }

    // State tracker
    private long mDirtyFlags = -1L;
    /**
     * The size 48 is the highest slot, 47, plus one. The array size must stay above every slot in
     * the table.
     */
    public SliderKeypadBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 48, sIncludes, sViewsWithIds));
    }

    /**
     * The slot decides which view each field gets. keyButton10 takes bindings[12], the R.id.key10
     * slot. keyButton11 takes bindings[14], the key11 slot, because slot 13 is R.id.layoutRow3 and
     * goes to row3Layout. Passing 0 as the local field count means no observable fields are
     * tracked.
     */
    private SliderKeypadBindingImpl(DataBindingComponent bindingComponent, View root
            , Object[] bindings) {
        super(bindingComponent, root, 0
            , (ButtonSliderExView) bindings[2]
            , (ButtonSliderExView) bindings[12]
            , (ButtonSliderExView) bindings[14]
            , (ButtonSliderExView) bindings[15]
            , (ButtonSliderExView) bindings[16]
            , (ButtonSliderExView) bindings[17]
            , (ButtonSliderExView) bindings[18]
            , (ButtonSliderExView) bindings[20]
            , (ButtonSliderExView) bindings[21]
            , (ButtonSliderExView) bindings[22]
            , (ButtonSliderExView) bindings[23]
            , (ButtonSliderExView) bindings[3]
            , (ButtonSliderExView) bindings[24]
            , (ButtonSliderExView) bindings[26]
            , (ButtonSliderExView) bindings[27]
            , (ButtonSliderExView) bindings[28]
            , (ButtonSliderExView) bindings[29]
            , (ButtonSliderExView) bindings[30]
            , (ButtonSliderExView) bindings[32]
            , (ButtonSliderExView) bindings[33]
            , (ButtonSliderExView) bindings[34]
            , (ButtonSliderExView) bindings[35]
            , (ButtonSliderExView) bindings[4]
            , (ButtonSliderExView) bindings[36]
            , (ButtonSliderExView) bindings[38]
            , (ButtonSliderExView) bindings[39]
            , (ButtonSliderExView) bindings[40]
            , (ButtonSliderExView) bindings[41]
            , (ButtonSliderExView) bindings[42]
            , (ButtonSliderExView) bindings[43]
            , (ButtonSliderExView) bindings[44]
            , (ButtonSliderExView) bindings[45]
            , (ButtonSliderExView) bindings[46]
            , (ButtonSliderExView) bindings[5]
            , (ButtonSliderExView) bindings[47]
            , (ButtonSliderExView) bindings[6]
            , (ButtonSliderExView) bindings[8]
            , (ButtonSliderExView) bindings[9]
            , (ButtonSliderExView) bindings[10]
            , (ButtonSliderExView) bindings[11]
            , (FrameLayout) bindings[0]
            , (LinearLayout) bindings[1]
            , (LinearLayout) bindings[7]
            , (LinearLayout) bindings[13]
            , (LinearLayout) bindings[19]
            , (LinearLayout) bindings[25]
            , (LinearLayout) bindings[31]
            , (LinearLayout) bindings[37]
            );
        // Resets the root frame's view tag to null before setRootTag records this binding on the
        // root view.
        this.rootFrame.setTag(null);
        setRootTag(root);
        // mDirtyFlags already starts at -1, but this still sets it to 1 and requests the first
        // rebind.
        invalidateAll();
    }

    /**
     * Reports pending work for any nonzero flag, including the initial -1, and reads it under the
     * same lock the writers use.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The flag is set under the lock, and requestRebind runs after the lock is released.
     */
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

    /**
     * There is nothing to apply, so executing only resets the flag to 0. hasPendingBindings then
     * returns false until invalidateAll runs again.
     */
    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
