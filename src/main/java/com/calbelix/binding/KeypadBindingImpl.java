/*
 * Concrete keypad binding that turns an inflated view tree into the fields of KeypadBinding. A
 * static id table gives each view id a slot, and mapBindings fills an eighty-seven-slot array from
 * root. The private constructor casts each slot, passes it to KeypadBinding, then tags the root
 * and marks the binding dirty. Afterwards a single long flag, guarded by the object's lock,
 * records whether a binding pass is pending; markDirty sets it and executeBindings clears it
 * without touching any view.
 */
package com.calbelix.binding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbelix.ViewIds;

public class KeypadBindingImpl extends KeypadBinding  {

    /**
     * Passed to mapBindings as null, so no included-layout slots are reserved.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes =null;
    /**
     * Maps a view id to its slot index in the bindings array; it is built once in the static block
     * and only read afterwards.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        // Slots follow a fixed walk: each row layout takes one slot, then the keys listed after it
        // take two slots each, frame then centre view. Row 1 uses slots 1 to 9 for keys 1 to 4,
        // row 2 starts at 10, and the last row starts at 54 and runs keys 26 to 41 up to slot 86.
        // Slot 0 gets no id entry.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(ViewIds.layoutRow1, 1);
        sViewsWithIds.put(ViewIds.key1, 2);
        sViewsWithIds.put(ViewIds.txtCenter1, 3);
        sViewsWithIds.put(ViewIds.key2, 4);
        sViewsWithIds.put(ViewIds.txtCenter2, 5);
        sViewsWithIds.put(ViewIds.key3, 6);
        sViewsWithIds.put(ViewIds.txtCenter3, 7);
        sViewsWithIds.put(ViewIds.key4, 8);
        sViewsWithIds.put(ViewIds.txtCenter4, 9);
        sViewsWithIds.put(ViewIds.layoutRow2, 10);
        // key5 has no entry, so numbering resumes at key6 in slot 11, right after layoutRow2 in
        // slot 10.
        sViewsWithIds.put(ViewIds.key6, 11);
        sViewsWithIds.put(ViewIds.txtCenter6, 12);
        sViewsWithIds.put(ViewIds.key7, 13);
        sViewsWithIds.put(ViewIds.txtCenter7, 14);
        sViewsWithIds.put(ViewIds.key8, 15);
        sViewsWithIds.put(ViewIds.txtCenter8, 16);
        sViewsWithIds.put(ViewIds.key9, 17);
        sViewsWithIds.put(ViewIds.txtCenter9, 18);
        sViewsWithIds.put(ViewIds.key10, 19);
        sViewsWithIds.put(ViewIds.txtCenter10, 20);
        sViewsWithIds.put(ViewIds.layoutRow3, 21);
        sViewsWithIds.put(ViewIds.key11, 22);
        sViewsWithIds.put(ViewIds.txtCenter11, 23);
        sViewsWithIds.put(ViewIds.key12, 24);
        sViewsWithIds.put(ViewIds.txtCenter12, 25);
        sViewsWithIds.put(ViewIds.key13, 26);
        sViewsWithIds.put(ViewIds.txtCenter13, 27);
        sViewsWithIds.put(ViewIds.key14, 28);
        sViewsWithIds.put(ViewIds.txtCenter14, 29);
        sViewsWithIds.put(ViewIds.key15, 30);
        sViewsWithIds.put(ViewIds.txtCenter15, 31);
        sViewsWithIds.put(ViewIds.layoutRow4, 32);
        sViewsWithIds.put(ViewIds.key16, 33);
        sViewsWithIds.put(ViewIds.txtCenter16, 34);
        sViewsWithIds.put(ViewIds.key17, 35);
        sViewsWithIds.put(ViewIds.txtCenter17, 36);
        sViewsWithIds.put(ViewIds.key18, 37);
        sViewsWithIds.put(ViewIds.txtCenter18, 38);
        sViewsWithIds.put(ViewIds.key19, 39);
        sViewsWithIds.put(ViewIds.txtCenter19, 40);
        sViewsWithIds.put(ViewIds.key20, 41);
        sViewsWithIds.put(ViewIds.txtCenter20, 42);
        sViewsWithIds.put(ViewIds.layoutRow5, 43);
        sViewsWithIds.put(ViewIds.key21, 44);
        sViewsWithIds.put(ViewIds.txtCenter21, 45);
        sViewsWithIds.put(ViewIds.key22, 46);
        sViewsWithIds.put(ViewIds.txtCenter22, 47);
        sViewsWithIds.put(ViewIds.key23, 48);
        sViewsWithIds.put(ViewIds.txtCenter23, 49);
        sViewsWithIds.put(ViewIds.key24, 50);
        sViewsWithIds.put(ViewIds.txtCenter24, 51);
        sViewsWithIds.put(ViewIds.key25, 52);
        sViewsWithIds.put(ViewIds.txtCenter25, 53);
        // Row 6 is the longest run: sixteen keys, 26 to 41, in slots 55 to 86.
        sViewsWithIds.put(ViewIds.layoutRow6, 54);
        sViewsWithIds.put(ViewIds.key26, 55);
        sViewsWithIds.put(ViewIds.txtCenter26, 56);
        sViewsWithIds.put(ViewIds.key27, 57);
        sViewsWithIds.put(ViewIds.txtCenter27, 58);
        sViewsWithIds.put(ViewIds.key28, 59);
        sViewsWithIds.put(ViewIds.txtCenter28, 60);
        sViewsWithIds.put(ViewIds.key29, 61);
        sViewsWithIds.put(ViewIds.txtCenter29, 62);
        sViewsWithIds.put(ViewIds.key30, 63);
        sViewsWithIds.put(ViewIds.txtCenter30, 64);
        sViewsWithIds.put(ViewIds.key31, 65);
        sViewsWithIds.put(ViewIds.txtCenter31, 66);
        sViewsWithIds.put(ViewIds.key32, 67);
        sViewsWithIds.put(ViewIds.txtCenter32, 68);
        sViewsWithIds.put(ViewIds.key33, 69);
        sViewsWithIds.put(ViewIds.txtCenter33, 70);
        sViewsWithIds.put(ViewIds.key34, 71);
        sViewsWithIds.put(ViewIds.txtCenter34, 72);
        sViewsWithIds.put(ViewIds.key35, 73);
        sViewsWithIds.put(ViewIds.txtCenter35, 74);
        sViewsWithIds.put(ViewIds.key36, 75);
        sViewsWithIds.put(ViewIds.txtCenter36, 76);
        sViewsWithIds.put(ViewIds.key37, 77);
        // txtCenter37 and txtCenter38 take slots 78 and 80 and are cast to ImageView, while
        // txtCenter39 and txtCenter40 at slots 82 and 84 are cast to TextView, matching
        // KeypadBinding's field types.
        sViewsWithIds.put(ViewIds.txtCenter37, 78);
        sViewsWithIds.put(ViewIds.key38, 79);
        sViewsWithIds.put(ViewIds.txtCenter38, 80);
        sViewsWithIds.put(ViewIds.key39, 81);
        sViewsWithIds.put(ViewIds.txtCenter39, 82);
        sViewsWithIds.put(ViewIds.key40, 83);
        sViewsWithIds.put(ViewIds.txtCenter40, 84);
        sViewsWithIds.put(ViewIds.key41, 85);
        sViewsWithIds.put(ViewIds.txtCenter41, 86);
    }

    /**
     * Entry point for callers holding an already inflated root. The two-step constructor lets the
     * mapped array exist before the super call, because Java allows no statements before super.
     */
    public KeypadBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root) {
        // Requests 87 slots, one above the highest slot in sViewsWithIds, and forwards the filled
        // array to the private constructor; adding a view means adding an id entry and raising
        // this count.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 87, sIncludes, sViewsWithIds));
    }
    /**
     * Each argument is the array slot for that field, cast to its declared type, in
     * KeypadBinding's parameter order rather than slot order: key1Frame comes from slot 2 and
     * key10Frame from slot 19. A wrong index compiles whenever the types agree, and a type
     * mismatch throws ClassCastException here.
     */
    private KeypadBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 0 means no observable field slots are allocated for this binding.
        super(bindingComponent, root, 0
            , (FrameLayout) bindings[2] //key1Frame
            , (FrameLayout) bindings[19] //key10Frame
            , (FrameLayout) bindings[22] //key11Frame
            , (FrameLayout) bindings[24] //key12Frame
            , (FrameLayout) bindings[26] //key13Frame
            , (FrameLayout) bindings[28] //key14Frame
            , (FrameLayout) bindings[30] //key15Frame
            , (FrameLayout) bindings[33] //key16Frame
            , (FrameLayout) bindings[35] //key17Frame
            , (FrameLayout) bindings[37] //key18Frame
            , (FrameLayout) bindings[39] //key19Frame
            , (FrameLayout) bindings[4] //key2Frame
            , (FrameLayout) bindings[41] //key20Frame
            , (FrameLayout) bindings[44] //key21Frame
            , (FrameLayout) bindings[46] //key22Frame
            , (FrameLayout) bindings[48] //key23Frame
            , (FrameLayout) bindings[50] //key24Frame
            , (FrameLayout) bindings[52] //key25Frame
            , (FrameLayout) bindings[55] //key26Frame
            , (FrameLayout) bindings[57] //key27Frame
            , (FrameLayout) bindings[59] //key28Frame
            , (FrameLayout) bindings[61] //key29Frame
            , (FrameLayout) bindings[6] //key3Frame
            , (FrameLayout) bindings[63] //key30Frame
            , (FrameLayout) bindings[65] //key31Frame
            , (FrameLayout) bindings[67] //key32Frame
            , (FrameLayout) bindings[69] //key33Frame
            , (FrameLayout) bindings[71] //key34Frame
            , (FrameLayout) bindings[73] //key35Frame
            , (FrameLayout) bindings[75] //key36Frame
            , (FrameLayout) bindings[77] //key37Frame
            , (FrameLayout) bindings[79] //key38Frame
            , (FrameLayout) bindings[81] //key39Frame
            , (FrameLayout) bindings[8] //key4Frame
            , (FrameLayout) bindings[83] //key40Frame
            , (FrameLayout) bindings[85] //key41Frame
            , (FrameLayout) bindings[11] //key6Frame
            , (FrameLayout) bindings[13] //key7Frame
            , (FrameLayout) bindings[15] //key8Frame
            , (FrameLayout) bindings[17] //key9Frame

            , (LinearLayout) bindings[0] //rootLayout
            , (LinearLayout) bindings[1] //layoutRow1
            , (LinearLayout) bindings[10] //layoutRow2
            , (LinearLayout) bindings[21] //layoutRow3
            , (LinearLayout) bindings[32] //layoutRow4
            , (LinearLayout) bindings[43] //layoutRow5
            , (LinearLayout) bindings[54] //layoutRow6
            , (TextView) bindings[3] //txtCenter1
            , (TextView) bindings[20] //txtCenter10
            , (TextView) bindings[23] //txtCenter11
            , (TextView) bindings[25] //txtCenter12
            , (TextView) bindings[27] //txtCenter13
            , (TextView) bindings[29] //txtCenter14
            , (TextView) bindings[31] //txtCenter15
            , (TextView) bindings[34] //txtCenter16
            , (TextView) bindings[36] //txtCenter17
            , (TextView) bindings[38] //txtCenter18
            , (TextView) bindings[40] //txtCenter19
            , (TextView) bindings[5] //txtCenter2
            , (TextView) bindings[42] //txtCenter20
            , (TextView) bindings[45] //txtCenter21
            , (TextView) bindings[47] //txtCenter22
            , (TextView) bindings[49] //txtCenter23
            , (TextView) bindings[51] //txtCenter24
            , (TextView) bindings[53] //txtCenter25
            , (TextView) bindings[56] //txtCenter26
            , (TextView) bindings[58] //txtCenter27
            , (TextView) bindings[60] //txtCenter28
            , (TextView) bindings[62] //txtCenter29
            , (TextView) bindings[7] //txtCenter3
            , (TextView) bindings[64] //txtCenter30
            , (TextView) bindings[66] //txtCenter31
            , (TextView) bindings[68] //txtCenter32
            , (TextView) bindings[70] //txtCenter33
            , (TextView) bindings[72] //txtCenter34
            , (TextView) bindings[74] //txtCenter35
            , (TextView) bindings[76] //txtCenter36
            , (ImageView) bindings[78] //txtCenter37
            , (ImageView) bindings[80] //txtCenter38
            , (TextView) bindings[82] //txtCenter39
            , (TextView) bindings[9] //txtCenter4
            , (TextView) bindings[84] //txtCenter40
            , (TextView) bindings[86] //txtCenter41
            , (TextView) bindings[12] //txtCenter6
            , (TextView) bindings[14] //txtCenter7
            , (TextView) bindings[16] //txtCenter8
            , (TextView) bindings[18] //txtCenter9


        );
        // Clears the plain tag of the slot 0 view after mapBindings has run, and setRootTag then
        // records this binding on root.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // The mDirtyFlags initializer runs after the super call but before this body, so the field
        // holds -1 until this line sets it to 1. After that, hasPendingBindings() reports true
        // until executeBindings() runs.
        markDirty();
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
	/**
	 * Clears every bit under the same lock that markDirty and hasPendingBindings() use.
	 * hasPendingBindings() then returns false until markDirty is called again.
	 */
	@Override
    protected void executeBindings() {
        // Writing 0 under the lock means a concurrent markDirty either lands before and is
        // cleared, or lands after and leaves the flag set for the next pass.
        synchronized(this) {
            mDirtyFlags = 0x0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        // Any nonzero value counts as pending, so the initial all-ones value, the value 1 from
        // markDirty and any other bit pattern all report true.
        synchronized(this) {
            return !(mDirtyFlags == 0);
        }
    }

    /**
     * Replaces the whole flag with bit 0 rather than OR-ing it in, so earlier bits are dropped;
     * because executeBindings clears everything anyway, hasPendingBindings gives the same result.
     */
    public void markDirty() {
        synchronized (this) {
            mDirtyFlags = 1L << 0;
        }
        // Called after the synchronized block ends, so requestRebind() runs without holding this
        // object's lock.
        requestRebind();
    }
}
