/*
 * Builds the concrete binding for the forty-key slider layout. A static table maps each view id to
 * a slot in a 48-element array, and mapBindings fills that array by walking the inflated view
 * tree. The private constructor then casts each slot into the matching field of the abstract
 * parent. No variables are bound, so the lifecycle methods only track a dirty flag: invalidateAll
 * sets it and asks for a rebind, executeBindings clears it, and hasPendingBindings reports it.
 * Construction runs the public constructor, then mapBindings, then the private constructor, and
 * finally invalidateAll.
 */
package com.calbelix.binding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.calbelix.ViewIds;
import com.calbelix.view.ButtonSliderWhiteExView;

public class ViewSlideKeyboard1WhiteBinding extends SlideKeyboard1WhiteBinding {

    /**
     * Null because no included sub-layouts are declared, so mapBindings has none to resolve.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Shared by all instances and filled once in the static block, before any constructor can use
     * it.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    // view id -> index in the bindings array
    static {

        // Slot 0 is not in the table; the constructor reads the root FrameLayout from it. Rows and
        // keys are numbered in layout order: row 1 takes slot 1 and its keys take 2 to 6, then row
        // 2 takes 7.
        sViewsWithIds.put(ViewIds.layoutRow1, 1);

        sViewsWithIds.put(ViewIds.key1, 2);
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

        sViewsWithIds.put(ViewIds.layoutRow6, 31);

        sViewsWithIds.put(ViewIds.key26, 32);
        sViewsWithIds.put(ViewIds.key27, 33);
        sViewsWithIds.put(ViewIds.key28, 34);
        sViewsWithIds.put(ViewIds.key29, 35);
        sViewsWithIds.put(ViewIds.key30, 36);

        // Row 7 holds ten keys, key31 to key40, so its slots run from 38 to 47.
        sViewsWithIds.put(ViewIds.layoutRow7, 37);

        sViewsWithIds.put(ViewIds.key31, 38);
        sViewsWithIds.put(ViewIds.key32, 39);
        sViewsWithIds.put(ViewIds.key33, 40);
        sViewsWithIds.put(ViewIds.key34, 41);
        sViewsWithIds.put(ViewIds.key35, 42);
        sViewsWithIds.put(ViewIds.key36, 43);
        sViewsWithIds.put(ViewIds.key37, 44);
        sViewsWithIds.put(ViewIds.key38, 45);
        sViewsWithIds.put(ViewIds.key39, 46);
        sViewsWithIds.put(ViewIds.key40, 47);
    }

    /**
     * Starts at -1, with every bit set, so hasPendingBindings reports true before the first
     * executeBindings. Only zero versus nonzero matters.
     */
    private long dirtyFlags = -1;

    /**
     * The size 48 is the highest slot, 47, plus one for slot 0. mapBindings runs inside the
     * this(...) call because Java requires the delegating call first, and the private constructor
     * needs the filled array to build its parent's arguments.
     */
    public ViewSlideKeyboard1WhiteBinding(android.databinding.DataBindingComponent bindingComponent, View view) {
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 48, sIncludes, sViewsWithIds));
    }

    @Override
    protected void executeBindings() {
        // No variables exist to push into views, so a binding pass only marks the state clean.
        synchronized (this) {
            dirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        // Locked on this so a flag written by invalidateAll on one thread is seen by a reader on
        // another.
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        // The flag is set under the lock, but requestRebind runs after the lock is released. It
        // schedules a later executeBindings that resets the flag to 0.
        synchronized (this) {
            dirtyFlags = 1;
        }
        requestRebind();
    }

    /**
     * Arguments follow the parent's field order, not slot order. For example, key10 is the second
     * argument and comes from slot 12, the index its id got in the table. A cast throws
     * ClassCastException if a slot holds a view of another type, and an id absent from the
     * inflated tree leaves its slot and field null.
     */
    private ViewSlideKeyboard1WhiteBinding(android.databinding.DataBindingComponent bindingComponent, View view,
                                           Object[] bindings) {
        super(bindingComponent, view, 0, (ButtonSliderWhiteExView) bindings[2]
                , (ButtonSliderWhiteExView) bindings[12]
                , (ButtonSliderWhiteExView) bindings[14]
                , (ButtonSliderWhiteExView) bindings[15]
                , (ButtonSliderWhiteExView) bindings[16]
                , (ButtonSliderWhiteExView) bindings[17]
                , (ButtonSliderWhiteExView) bindings[18]
                , (ButtonSliderWhiteExView) bindings[20]
                , (ButtonSliderWhiteExView) bindings[21]
                , (ButtonSliderWhiteExView) bindings[22]
                , (ButtonSliderWhiteExView) bindings[23]
                , (ButtonSliderWhiteExView) bindings[3]
                , (ButtonSliderWhiteExView) bindings[24]
                , (ButtonSliderWhiteExView) bindings[26]
                , (ButtonSliderWhiteExView) bindings[27]
                , (ButtonSliderWhiteExView) bindings[28]
                , (ButtonSliderWhiteExView) bindings[29]
                , (ButtonSliderWhiteExView) bindings[30]
                , (ButtonSliderWhiteExView) bindings[32]
                , (ButtonSliderWhiteExView) bindings[33]
                , (ButtonSliderWhiteExView) bindings[34]
                , (ButtonSliderWhiteExView) bindings[35]
                , (ButtonSliderWhiteExView) bindings[4]
                , (ButtonSliderWhiteExView) bindings[36]
                , (ButtonSliderWhiteExView) bindings[38]
                , (ButtonSliderWhiteExView) bindings[39]
                , (ButtonSliderWhiteExView) bindings[40]
                , (ButtonSliderWhiteExView) bindings[41]
                , (ButtonSliderWhiteExView) bindings[42]
                , (ButtonSliderWhiteExView) bindings[43]
                , (ButtonSliderWhiteExView) bindings[44]
                , (ButtonSliderWhiteExView) bindings[45]
                , (ButtonSliderWhiteExView) bindings[46]
                , (ButtonSliderWhiteExView) bindings[5]
                , (ButtonSliderWhiteExView) bindings[47]
                , (ButtonSliderWhiteExView) bindings[6]
                , (ButtonSliderWhiteExView) bindings[8]
                , (ButtonSliderWhiteExView) bindings[9]
                , (ButtonSliderWhiteExView) bindings[10]
                , (ButtonSliderWhiteExView) bindings[11]
                , (FrameLayout) bindings[0]
                , (LinearLayout) bindings[1]
                , (LinearLayout) bindings[7]
                , (LinearLayout) bindings[13]
                , (LinearLayout) bindings[19]
                , (LinearLayout) bindings[25]
                , (LinearLayout) bindings[31]
                , (LinearLayout) bindings[37]);
        // Clears the plain tag on the root layout. setRootTag then attaches this binding to the
        // given root view so it can be retrieved from that view.
        this.rootLayout.setTag(null);
        setRootTag(view);
        // Runs last, after every field is assigned, so the scheduled pass sees a fully built
        // binding. It moves dirtyFlags from -1 to 1.
        invalidateAll();
    }
}
