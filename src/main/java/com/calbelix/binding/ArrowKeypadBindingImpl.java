/*
 * Builds the concrete arrow keypad binding from an already inflated view tree. A static table maps
 * each layout view id to a slot index. The public constructor passes that table to
 * ViewDataBinding.mapBindings, which returns a 62-slot array, and the private constructor casts
 * chosen slots into the parent's typed fields. The binding has no variables, so its dirty flag
 * only records whether a rebind is pending: invalidateAll sets it and requests a rebind,
 * executeBindings clears it, and hasPendingBindings reports it.
 */
package com.calbelix.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calbelix.R;
import com.calbelix.view.ButtonExView;

public class ArrowKeypadBindingImpl extends ArrowKeypadBinding {

    /**
     * Null tells mapBindings there are no included layouts to resolve.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps a view id to its slot in the bindings array. Slot 0 is kept for the root view, which
     * has no entry here.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Slots run from 1 to 61 with no gaps or repeats, so the array size of 62 passed below
        // covers them all. Adding a view means giving it the next free slot and raising that size
        // to match.
        sViewsWithIds.put(R.id.layoutRow1, 1);
        sViewsWithIds.put(R.id.key1, 2);
        sViewsWithIds.put(R.id.key2, 3);
        sViewsWithIds.put(R.id.key3, 4);
        sViewsWithIds.put(R.id.key4, 5);
        sViewsWithIds.put(R.id.key5, 6);
        sViewsWithIds.put(R.id.layoutRow2, 7);
        sViewsWithIds.put(R.id.key2ND, 8);
        sViewsWithIds.put(R.id.key7, 9);
        sViewsWithIds.put(R.id.key8, 10);
        sViewsWithIds.put(R.id.key9, 11);
        sViewsWithIds.put(R.id.key10, 12);
        sViewsWithIds.put(R.id.key11, 13);
        sViewsWithIds.put(R.id.btnRight, 14);
        sViewsWithIds.put(R.id.btnLeft, 15);
        sViewsWithIds.put(R.id.btnUp_Extra, 16);
        sViewsWithIds.put(R.id.btnDown_Extra, 17);
        sViewsWithIds.put(R.id.btnUp, 18);
        sViewsWithIds.put(R.id.btnDown, 19);
        sViewsWithIds.put(R.id.layoutRow3, 20);
        sViewsWithIds.put(R.id.key12, 21);
        sViewsWithIds.put(R.id.key13, 22);
        sViewsWithIds.put(R.id.key14, 23);
        sViewsWithIds.put(R.id.key15, 24);
        sViewsWithIds.put(R.id.key16, 25);
        sViewsWithIds.put(R.id.layoutRow4, 26);
        sViewsWithIds.put(R.id.key17, 27);
        sViewsWithIds.put(R.id.key18, 28);
        sViewsWithIds.put(R.id.key19, 29);
        sViewsWithIds.put(R.id.key20, 30);
        sViewsWithIds.put(R.id.key21, 31);
        sViewsWithIds.put(R.id.layoutRow5, 32);
        sViewsWithIds.put(R.id.key22, 33);
        sViewsWithIds.put(R.id.key23, 34);
        sViewsWithIds.put(R.id.key24, 35);
        sViewsWithIds.put(R.id.key25, 36);
        sViewsWithIds.put(R.id.key26, 37);
        sViewsWithIds.put(R.id.layoutRow6, 38);
        sViewsWithIds.put(R.id.key27, 39);
        sViewsWithIds.put(R.id.key28, 40);
        sViewsWithIds.put(R.id.key29, 41);
        sViewsWithIds.put(R.id.key30, 42);
        sViewsWithIds.put(R.id.key31, 43);
        sViewsWithIds.put(R.id.layoutRow7, 44);
        sViewsWithIds.put(R.id.key32, 45);
        sViewsWithIds.put(R.id.key33, 46);
        sViewsWithIds.put(R.id.key34, 47);
        sViewsWithIds.put(R.id.key35, 48);
        sViewsWithIds.put(R.id.key36, 49);
        sViewsWithIds.put(R.id.layoutRow8, 50);
        sViewsWithIds.put(R.id.key37, 51);
        sViewsWithIds.put(R.id.key38, 52);
        sViewsWithIds.put(R.id.key39, 53);
        sViewsWithIds.put(R.id.key40, 54);
        sViewsWithIds.put(R.id.key41, 55);
        sViewsWithIds.put(R.id.layoutRow9, 56);
        sViewsWithIds.put(R.id.key42, 57);
        sViewsWithIds.put(R.id.key43, 58);
        sViewsWithIds.put(R.id.key44, 59);
        sViewsWithIds.put(R.id.key45, 60);
        sViewsWithIds.put(R.id.key46, 61);
    }

    // State tracker
    private long mDirtyFlags = -1L;
    /**
     * Delegates to the private constructor with the array from mapBindings. The size 62 is the
     * highest slot, 61, plus one.
     */
    public ArrowKeypadBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 62, sIncludes, sViewsWithIds));
    }

    /**
     * The slot, not the field name, decides which view each field gets. For example, bindings[19]
     * is R.id.btnDown and becomes downIcon, and bindings[8] is R.id.key2ND and becomes
     * keyButton2nd. Passing 0 as the local field count means no observable fields are tracked.
     */
    private ArrowKeypadBindingImpl(DataBindingComponent bindingComponent, View root
            , Object[] bindings) {
        super(bindingComponent, root, 0
            , (ImageView) bindings[19]
            , (ImageView) bindings[17]
            , (ImageView) bindings[15]
            , (ImageView) bindings[14]
            , (ImageView) bindings[18]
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
            , (LinearLayout) bindings[56]
            );
        // Resets the root layout's view tag to null before setRootTag records this binding on the
        // root view.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // mDirtyFlags starts at -1, so a binding is already pending. invalidateAll still sets it
        // to 1 and calls requestRebind, so executeBindings gets scheduled.
        invalidateAll();
    }

    /**
     * Any nonzero flag counts as pending, including the initial -1. The read uses the same lock as
     * the writes in invalidateAll and executeBindings.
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
     * The flag is written under the lock, but requestRebind is called only after the lock is
     * released, so the lock is never held while the rebind is requested.
     */
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

    /**
     * There are no variables or expressions to apply, so executing the bindings only resets the
     * flag to 0. After that, hasPendingBindings returns false until the next invalidateAll.
     */
    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
