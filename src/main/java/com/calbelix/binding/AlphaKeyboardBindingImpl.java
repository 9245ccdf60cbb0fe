/*
 * Builds an AlphaKeyboardBinding from a view tree that already exists. The public constructor has
 * mapBindings collect thirty-one views into an array using the id table sViewsWithIds, and the
 * private constructor casts array slots into the parent's fields. It then clears the root's tag,
 * records the binding on the root and marks everything dirty. The flag methods share mDirtyFlags
 * under this object's lock; executeBindings only resets the flag, because no view values are set
 * here.
 */
package com.calbelix.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import com.calbelix.ViewIds;

public class AlphaKeyboardBindingImpl extends AlphaKeyboardBinding {

    /**
     * Null because no nested binding layouts are included.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    // view id -> index in the bindings array
    private static final SparseIntArray sViewsWithIds;
    static {
        // Index 0 never appears in this table; that slot holds the root view, which is set later
        // as rowLayout1. The highest index, 30, fixes the array size of 31 used below.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(ViewIds.layoutRow1, 1);
        sViewsWithIds.put(ViewIds.key2ND, 2);
        sViewsWithIds.put(ViewIds.key2, 3);
        sViewsWithIds.put(ViewIds.key3, 4);
        sViewsWithIds.put(ViewIds.key4, 5);
        sViewsWithIds.put(ViewIds.key5, 6);
        sViewsWithIds.put(ViewIds.layoutRow2, 7);
        sViewsWithIds.put(ViewIds.key6, 8);
        sViewsWithIds.put(ViewIds.key7, 9);
        sViewsWithIds.put(ViewIds.key8, 10);
        sViewsWithIds.put(ViewIds.key9, 11);
        sViewsWithIds.put(ViewIds.key10, 12);
        sViewsWithIds.put(ViewIds.layoutRow3, 13);
        sViewsWithIds.put(ViewIds.key11, 14);
        sViewsWithIds.put(ViewIds.key12, 15);
        sViewsWithIds.put(ViewIds.key13, 16);
        sViewsWithIds.put(ViewIds.key14, 17);
        sViewsWithIds.put(ViewIds.key15, 18);
        sViewsWithIds.put(ViewIds.layoutRow4, 19);
        sViewsWithIds.put(ViewIds.key16, 20);
        sViewsWithIds.put(ViewIds.key17, 21);
        sViewsWithIds.put(ViewIds.key18, 22);
        sViewsWithIds.put(ViewIds.key19, 23);
        sViewsWithIds.put(ViewIds.key20, 24);
        sViewsWithIds.put(ViewIds.layoutRow5, 25);
        sViewsWithIds.put(ViewIds.key21, 26);
        sViewsWithIds.put(ViewIds.key22, 27);
        sViewsWithIds.put(ViewIds.key23, 28);
        sViewsWithIds.put(ViewIds.key24, 29);
        sViewsWithIds.put(ViewIds.key25, 30);
    }
    // nonzero while a rebind is pending
    private long mDirtyFlags = -1L;

    public AlphaKeyboardBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 31 slots cover indices 0 to 30: the root at 0 plus the thirty entries of sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 31, sIncludes, sViewsWithIds));
    }
    private AlphaKeyboardBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the parent's parameter order, which takes the keys in the text order of
        // their id names. So bindings[12] (key10) becomes buttonEx1, bindings[3] (key2) becomes
        // buttonEx11 and bindings[2] (key2ND) becomes buttonEx18. A view of another type would
        // make its cast throw ClassCastException.
        super(bindingComponent, root, 0
            , (com.calbelix.view.ButtonExView) bindings[12]
            , (com.calbelix.view.ButtonExView) bindings[14]
            , (com.calbelix.view.ButtonExView) bindings[15]
            , (com.calbelix.view.ButtonExView) bindings[16]
            , (com.calbelix.view.ButtonExView) bindings[17]
            , (com.calbelix.view.ButtonExView) bindings[18]
            , (com.calbelix.view.ButtonExView) bindings[20]
            , (com.calbelix.view.ButtonExView) bindings[21]
            , (com.calbelix.view.ButtonExView) bindings[22]
            , (com.calbelix.view.ButtonExView) bindings[23]
            , (com.calbelix.view.ButtonExView) bindings[3]
            , (com.calbelix.view.ButtonExView) bindings[24]
            , (com.calbelix.view.ButtonExView) bindings[26]
            , (com.calbelix.view.ButtonExView) bindings[27]
            , (com.calbelix.view.ButtonExView) bindings[28]
            , (com.calbelix.view.ButtonExView) bindings[29]
            , (com.calbelix.view.ButtonExView) bindings[30]
            , (com.calbelix.view.ButtonExView) bindings[2]
            , (com.calbelix.view.ButtonExView) bindings[4]
            , (com.calbelix.view.ButtonExView) bindings[5]
            , (com.calbelix.view.ButtonExView) bindings[6]
            , (com.calbelix.view.ButtonExView) bindings[8]
            , (com.calbelix.view.ButtonExView) bindings[9]
            , (com.calbelix.view.ButtonExView) bindings[10]
            , (com.calbelix.view.ButtonExView) bindings[11]
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.LinearLayout) bindings[13]
            , (android.widget.LinearLayout) bindings[19]
            , (android.widget.LinearLayout) bindings[25]
            );
        // rowLayout1 is bindings[0], the root. Its tag is cleared once mapBindings has finished,
        // and setRootTag then records this binding on the root so it can later be found from that
        // view.
        this.rowLayout1.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and requests a rebind, so a first pass is scheduled even though
        // no data is ever set.
        invalidateAll();
    }

    /**
     * The lock covers only the flag write; requestRebind is called after the monitor is released.
     */
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Reads the flag under the same lock as the writers. Any nonzero value, including the
        // starting -1L, counts as pending.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Nothing is bound, so a pass only sets the flag to 0. hasPendingBindings then returns
        // false until the next invalidateAll.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
