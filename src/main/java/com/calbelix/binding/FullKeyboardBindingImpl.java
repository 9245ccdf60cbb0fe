/*
 * Builds a ButtonGridBaseBinding for a keyboard of nine LinearLayout rows, four ImageView buttons
 * and forty-six Button1View keys. The public constructor has mapBindings fill a sixty-slot array
 * using sViewsWithIds. The private constructor passes fifty-nine of those views to the parent in
 * its parameter order and keeps the root LinearLayout, slot 0, as rootLayout. It then clears the
 * root's tag, records the binding on the root and marks it dirty. The flag methods only track
 * whether a rebind is pending, since executeBindings sets no view values.
 */
package com.calbelix.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import com.calbelix.ViewIds;

public class FullKeyboardBindingImpl extends ButtonGridBaseBinding {

    /**
     * Null because no nested binding layouts are included.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    // view id -> index in the bindings array
    private static final SparseIntArray sViewsWithIds;
    static {
        // Entries run in blocks, each a layoutRowN id followed by the key ids listed after it. The
        // second block also carries btnRight, btnLeft, btnUp and btnDown at 14 to 17. Index 0 is
        // left for the root, and 59 is the highest index.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(ViewIds.layoutRow1, 1);
        sViewsWithIds.put(ViewIds.key1, 2);
        sViewsWithIds.put(ViewIds.key2, 3);
        sViewsWithIds.put(ViewIds.key3, 4);
        sViewsWithIds.put(ViewIds.key4, 5);
        sViewsWithIds.put(ViewIds.key5, 6);
        sViewsWithIds.put(ViewIds.layoutRow2, 7);
        // key2ND sits at index 8 within the second block, between layoutRow2 and key7.
        sViewsWithIds.put(ViewIds.key2ND, 8);
        sViewsWithIds.put(ViewIds.key7, 9);
        sViewsWithIds.put(ViewIds.key8, 10);
        sViewsWithIds.put(ViewIds.key9, 11);
        sViewsWithIds.put(ViewIds.key10, 12);
        sViewsWithIds.put(ViewIds.key11, 13);
        sViewsWithIds.put(ViewIds.btnRight, 14);
        sViewsWithIds.put(ViewIds.btnLeft, 15);
        sViewsWithIds.put(ViewIds.btnUp, 16);
        sViewsWithIds.put(ViewIds.btnDown, 17);
        sViewsWithIds.put(ViewIds.layoutRow3, 18);
        sViewsWithIds.put(ViewIds.key12, 19);
        sViewsWithIds.put(ViewIds.key13, 20);
        sViewsWithIds.put(ViewIds.key14, 21);
        sViewsWithIds.put(ViewIds.key15, 22);
        sViewsWithIds.put(ViewIds.key16, 23);
        sViewsWithIds.put(ViewIds.layoutRow4, 24);
        sViewsWithIds.put(ViewIds.key17, 25);
        sViewsWithIds.put(ViewIds.key18, 26);
        sViewsWithIds.put(ViewIds.key19, 27);
        sViewsWithIds.put(ViewIds.key20, 28);
        sViewsWithIds.put(ViewIds.key21, 29);
        sViewsWithIds.put(ViewIds.layoutRow5, 30);
        sViewsWithIds.put(ViewIds.key22, 31);
        sViewsWithIds.put(ViewIds.key23, 32);
        sViewsWithIds.put(ViewIds.key24, 33);
        sViewsWithIds.put(ViewIds.key25, 34);
        sViewsWithIds.put(ViewIds.key26, 35);
        sViewsWithIds.put(ViewIds.layoutRow6, 36);
        sViewsWithIds.put(ViewIds.key27, 37);
        sViewsWithIds.put(ViewIds.key28, 38);
        sViewsWithIds.put(ViewIds.key29, 39);
        sViewsWithIds.put(ViewIds.key30, 40);
        sViewsWithIds.put(ViewIds.key31, 41);
        sViewsWithIds.put(ViewIds.layoutRow7, 42);
        sViewsWithIds.put(ViewIds.key32, 43);
        sViewsWithIds.put(ViewIds.key33, 44);
        sViewsWithIds.put(ViewIds.key34, 45);
        sViewsWithIds.put(ViewIds.key35, 46);
        sViewsWithIds.put(ViewIds.key36, 47);
        sViewsWithIds.put(ViewIds.layoutRow8, 48);
        sViewsWithIds.put(ViewIds.key37, 49);
        sViewsWithIds.put(ViewIds.key38, 50);
        sViewsWithIds.put(ViewIds.key39, 51);
        sViewsWithIds.put(ViewIds.key40, 52);
        sViewsWithIds.put(ViewIds.key41, 53);
        sViewsWithIds.put(ViewIds.layoutRow9, 54);
        sViewsWithIds.put(ViewIds.key42, 55);
        sViewsWithIds.put(ViewIds.key43, 56);
        sViewsWithIds.put(ViewIds.key44, 57);
        sViewsWithIds.put(ViewIds.key45, 58);
        sViewsWithIds.put(ViewIds.key46, 59);
    }
    // nonzero while a rebind is pending
    private long mDirtyFlags = -1L;
    private final android.widget.LinearLayout rootLayout;

    public FullKeyboardBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 60 is one more than the highest index, 59, so indices 0 to 59 all fit.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 60, sIncludes, sViewsWithIds));
    }
    private FullKeyboardBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Both the ImageView and Button1View arguments come in the text order of their id names.
        // For the ImageViews: btnDown (17), btnLeft (15), btnRight (14), btnUp (16). For the keys:
        // key1 (2), key10 (12), key11 (13), through key19 (27), then key2 (3), key20 (28), through
        // key29 (39), then key2ND (8) and key3 (4). So a key's argument position is not its
        // number. The nine LinearLayout arguments are layoutRow1 to layoutRow9 in order; the root
        // in slot 0 is not passed.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[17]
            , (android.widget.ImageView) bindings[15]
            , (android.widget.ImageView) bindings[14]
            , (android.widget.ImageView) bindings[16]
            , (com.calbelix.view.Button1View) bindings[2]
            , (com.calbelix.view.Button1View) bindings[12]
            , (com.calbelix.view.Button1View) bindings[13]
            , (com.calbelix.view.Button1View) bindings[19]
            , (com.calbelix.view.Button1View) bindings[20]
            , (com.calbelix.view.Button1View) bindings[21]
            , (com.calbelix.view.Button1View) bindings[22]
            , (com.calbelix.view.Button1View) bindings[23]
            , (com.calbelix.view.Button1View) bindings[25]
            , (com.calbelix.view.Button1View) bindings[26]
            , (com.calbelix.view.Button1View) bindings[27]
            , (com.calbelix.view.Button1View) bindings[3]
            , (com.calbelix.view.Button1View) bindings[28]
            , (com.calbelix.view.Button1View) bindings[29]
            , (com.calbelix.view.Button1View) bindings[31]
            , (com.calbelix.view.Button1View) bindings[32]
            , (com.calbelix.view.Button1View) bindings[33]
            , (com.calbelix.view.Button1View) bindings[34]
            , (com.calbelix.view.Button1View) bindings[35]
            , (com.calbelix.view.Button1View) bindings[37]
            , (com.calbelix.view.Button1View) bindings[38]
            , (com.calbelix.view.Button1View) bindings[39]
            , (com.calbelix.view.Button1View) bindings[8]
            , (com.calbelix.view.Button1View) bindings[4]
            , (com.calbelix.view.Button1View) bindings[40]
            , (com.calbelix.view.Button1View) bindings[41]
            , (com.calbelix.view.Button1View) bindings[43]
            , (com.calbelix.view.Button1View) bindings[44]
            , (com.calbelix.view.Button1View) bindings[45]
            , (com.calbelix.view.Button1View) bindings[46]
            , (com.calbelix.view.Button1View) bindings[47]
            , (com.calbelix.view.Button1View) bindings[49]
            , (com.calbelix.view.Button1View) bindings[50]
            , (com.calbelix.view.Button1View) bindings[51]
            , (com.calbelix.view.Button1View) bindings[5]
            , (com.calbelix.view.Button1View) bindings[52]
            , (com.calbelix.view.Button1View) bindings[53]
            , (com.calbelix.view.Button1View) bindings[55]
            , (com.calbelix.view.Button1View) bindings[56]
            , (com.calbelix.view.Button1View) bindings[57]
            , (com.calbelix.view.Button1View) bindings[58]
            , (com.calbelix.view.Button1View) bindings[59]
            , (com.calbelix.view.Button1View) bindings[6]
            , (com.calbelix.view.Button1View) bindings[9]
            , (com.calbelix.view.Button1View) bindings[10]
            , (com.calbelix.view.Button1View) bindings[11]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.LinearLayout) bindings[18]
            , (android.widget.LinearLayout) bindings[24]
            , (android.widget.LinearLayout) bindings[30]
            , (android.widget.LinearLayout) bindings[36]
            , (android.widget.LinearLayout) bindings[42]
            , (android.widget.LinearLayout) bindings[48]
            , (android.widget.LinearLayout) bindings[54]
            );
        // Slot 0 is the only view kept outside the parent's fields. It is filled from the root
        // rather than from sViewsWithIds, and its tag is cleared once mapBindings has finished
        // with it.
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        // setRootTag records this binding on the root so it can later be found from that view;
        // invalidateAll then schedules the first pass.
        setRootTag(root);
        invalidateAll();
    }

    /**
     * The flag is written under the lock, and requestRebind is called after the lock is released.
     */
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Any nonzero flag, including the starting -1L, counts as pending.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // No view values are set, so a pass only zeroes the flag; hasPendingBindings then returns
        // false until invalidateAll runs again.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
