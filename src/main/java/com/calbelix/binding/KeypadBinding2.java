/*
 * Binds a keypad layout of six LinearLayout rows holding 40 FrameLayout keys, each paired with a
 * center view, and hands every view to KeypadAltBinding. The static sViewsWithIds table fixes
 * which slot of the array filled by mapBindings each ID lands in. The private constructor then
 * casts those slots and passes them to the superclass in a fixed argument order. No data values
 * are bound: mDirtyFlags only records whether a rebind is pending, markDirty raises it and
 * requests a rebind, and executeBindings clears it.
 */
package com.calbelix.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class KeypadBinding2 extends KeypadAltBinding {

    /**
     * No include layouts are nested, so mapBindings gets a null include table.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view ID to its slot in the bindings array; slot 0 is never listed because
     * mapBindings puts the root there.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Rows sit at slots 1, 10, 21, 32, 43 and 54, each followed by its keys. Within a row each
        // key takes a slot and its txtCenter view takes the next one, e.g. key1 at 2 and
        // txtCenter1 at 3.
        sViewsWithIds.put(com.calbelix.R.id.layoutRow1, 1);
        sViewsWithIds.put(com.calbelix.R.id.key1, 2);
        sViewsWithIds.put(com.calbelix.R.id.txtCenter1, 3);
        sViewsWithIds.put(com.calbelix.R.id.key2, 4);
        sViewsWithIds.put(com.calbelix.R.id.txtCenter2, 5);
        sViewsWithIds.put(com.calbelix.R.id.key3, 6);
        sViewsWithIds.put(com.calbelix.R.id.txtCenter3, 7);
        sViewsWithIds.put(com.calbelix.R.id.key4, 8);
        sViewsWithIds.put(com.calbelix.R.id.txtCenter4, 9);
        // Row 2 starts at key6, so key6 takes slot 11 right after the row at 10, and its pairs run
        // up to txtCenter10 at 20.
        sViewsWithIds.put(com.calbelix.R.id.layoutRow2, 10);
        sViewsWithIds.put(com.calbelix.R.id.key6, 11);
        sViewsWithIds.put(com.calbelix.R.id.txtCenter6, 12);
        sViewsWithIds.put(com.calbelix.R.id.key7, 13);
        sViewsWithIds.put(com.calbelix.R.id.txtCenter7, 14);
        sViewsWithIds.put(com.calbelix.R.id.key8, 15);
        sViewsWithIds.put(com.calbelix.R.id.txtCenter8, 16);
        sViewsWithIds.put(com.calbelix.R.id.key9, 17);
        sViewsWithIds.put(com.calbelix.R.id.txtCenter9, 18);
        sViewsWithIds.put(com.calbelix.R.id.key10, 19);
        sViewsWithIds.put(com.calbelix.R.id.txtCenter10, 20);
        sViewsWithIds.put(com.calbelix.R.id.layoutRow3, 21);
        sViewsWithIds.put(com.calbelix.R.id.key11, 22);
        sViewsWithIds.put(com.calbelix.R.id.txtCenter11, 23);
        sViewsWithIds.put(com.calbelix.R.id.key12, 24);
        sViewsWithIds.put(com.calbelix.R.id.txtCenter12, 25);
        sViewsWithIds.put(com.calbelix.R.id.key13, 26);
        sViewsWithIds.put(com.calbelix.R.id.txtCenter13, 27);
        sViewsWithIds.put(com.calbelix.R.id.key14, 28);
        sViewsWithIds.put(com.calbelix.R.id.txtCenter14, 29);
        sViewsWithIds.put(com.calbelix.R.id.key15, 30);
        sViewsWithIds.put(com.calbelix.R.id.txtCenter15, 31);
        sViewsWithIds.put(com.calbelix.R.id.layoutRow4, 32);
        sViewsWithIds.put(com.calbelix.R.id.key16, 33);
        sViewsWithIds.put(com.calbelix.R.id.txtCenter16, 34);
        sViewsWithIds.put(com.calbelix.R.id.key17, 35);
        sViewsWithIds.put(com.calbelix.R.id.txtCenter17, 36);
        sViewsWithIds.put(com.calbelix.R.id.key18, 37);
        sViewsWithIds.put(com.calbelix.R.id.txtCenter18, 38);
        sViewsWithIds.put(com.calbelix.R.id.key19, 39);
        sViewsWithIds.put(com.calbelix.R.id.txtCenter19, 40);
        sViewsWithIds.put(com.calbelix.R.id.key20, 41);
        sViewsWithIds.put(com.calbelix.R.id.txtCenter20, 42);
        sViewsWithIds.put(com.calbelix.R.id.layoutRow5, 43);
        sViewsWithIds.put(com.calbelix.R.id.key21, 44);
        sViewsWithIds.put(com.calbelix.R.id.txtCenter21, 45);
        sViewsWithIds.put(com.calbelix.R.id.key22, 46);
        sViewsWithIds.put(com.calbelix.R.id.txtCenter22, 47);
        sViewsWithIds.put(com.calbelix.R.id.key23, 48);
        sViewsWithIds.put(com.calbelix.R.id.txtCenter23, 49);
        sViewsWithIds.put(com.calbelix.R.id.key24, 50);
        sViewsWithIds.put(com.calbelix.R.id.txtCenter24, 51);
        sViewsWithIds.put(com.calbelix.R.id.key25, 52);
        sViewsWithIds.put(com.calbelix.R.id.txtCenter25, 53);
        // Row 6 is the longest, holding 16 key pairs from key26 at slot 55 to txtCenter41 at 86.
        sViewsWithIds.put(com.calbelix.R.id.layoutRow6, 54);
        sViewsWithIds.put(com.calbelix.R.id.key26, 55);
        sViewsWithIds.put(com.calbelix.R.id.txtCenter26, 56);
        sViewsWithIds.put(com.calbelix.R.id.key27, 57);
        sViewsWithIds.put(com.calbelix.R.id.txtCenter27, 58);
        sViewsWithIds.put(com.calbelix.R.id.key28, 59);
        sViewsWithIds.put(com.calbelix.R.id.txtCenter28, 60);
        sViewsWithIds.put(com.calbelix.R.id.key29, 61);
        sViewsWithIds.put(com.calbelix.R.id.txtCenter29, 62);
        sViewsWithIds.put(com.calbelix.R.id.key30, 63);
        sViewsWithIds.put(com.calbelix.R.id.txtCenter30, 64);
        sViewsWithIds.put(com.calbelix.R.id.key31, 65);
        sViewsWithIds.put(com.calbelix.R.id.txtCenter31, 66);
        sViewsWithIds.put(com.calbelix.R.id.key32, 67);
        sViewsWithIds.put(com.calbelix.R.id.txtCenter32, 68);
        sViewsWithIds.put(com.calbelix.R.id.key33, 69);
        sViewsWithIds.put(com.calbelix.R.id.txtCenter33, 70);
        sViewsWithIds.put(com.calbelix.R.id.key34, 71);
        sViewsWithIds.put(com.calbelix.R.id.txtCenter34, 72);
        sViewsWithIds.put(com.calbelix.R.id.key35, 73);
        sViewsWithIds.put(com.calbelix.R.id.txtCenter35, 74);
        sViewsWithIds.put(com.calbelix.R.id.key36, 75);
        sViewsWithIds.put(com.calbelix.R.id.txtCenter36, 76);
        // The constructor casts slots 78, 80, 82 and 84 (txtCenter37 to txtCenter40) to ImageView
        // rather than TextView, so these IDs must refer to image views in the layout or the cast
        // throws ClassCastException.
        sViewsWithIds.put(com.calbelix.R.id.key37, 77);
        sViewsWithIds.put(com.calbelix.R.id.txtCenter37, 78);
        sViewsWithIds.put(com.calbelix.R.id.key38, 79);
        sViewsWithIds.put(com.calbelix.R.id.txtCenter38, 80);
        sViewsWithIds.put(com.calbelix.R.id.key39, 81);
        sViewsWithIds.put(com.calbelix.R.id.txtCenter39, 82);
        sViewsWithIds.put(com.calbelix.R.id.key40, 83);
        sViewsWithIds.put(com.calbelix.R.id.txtCenter40, 84);
        sViewsWithIds.put(com.calbelix.R.id.key41, 85);
        sViewsWithIds.put(com.calbelix.R.id.txtCenter41, 86);
    }

    /**
     * Starts at -1 so the binding counts as pending from construction until the first
     * executeBindings; any nonzero value means pending.
     */
    private long mDirtyFlags = -1L;

    /**
     * Public entry point: builds the slot array from the inflated root, then delegates to the
     * private constructor that casts it.
     */
    public KeypadBinding2(DataBindingComponent bindingComponent, View root) {
        // Size 87 covers slot 0 for the root plus the highest mapped slot, 86; a smaller count
        // would leave the later IDs without a slot.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 87, sIncludes, sViewsWithIds));
    }

    private KeypadBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the superclass's parameter order, which sorts keys by name as strings,
        // not by number: key1 (slot 2), then key10 to key19 (slots 19 to 39), and only then key2
        // (slot 4). The txtCenter views follow the same pattern after the seven LinearLayouts,
        // with the root (slot 0) first. Moving an argument hands a view to the wrong superclass
        // field.
        super(bindingComponent, root, 0
                , (FrameLayout) bindings[2]
                , (FrameLayout) bindings[19]
                , (FrameLayout) bindings[22]
                , (FrameLayout) bindings[24]
                , (FrameLayout) bindings[26]
                , (FrameLayout) bindings[28]
                , (FrameLayout) bindings[30]
                , (FrameLayout) bindings[33]
                , (FrameLayout) bindings[35]
                , (FrameLayout) bindings[37]
                , (FrameLayout) bindings[39]
                , (FrameLayout) bindings[4]
                , (FrameLayout) bindings[41]
                , (FrameLayout) bindings[44]
                , (FrameLayout) bindings[46]
                , (FrameLayout) bindings[48]
                , (FrameLayout) bindings[50]
                , (FrameLayout) bindings[52]
                , (FrameLayout) bindings[55]
                , (FrameLayout) bindings[57]
                , (FrameLayout) bindings[59]
                , (FrameLayout) bindings[61]
                , (FrameLayout) bindings[6]
                , (FrameLayout) bindings[63]
                , (FrameLayout) bindings[65]
                , (FrameLayout) bindings[67]
                , (FrameLayout) bindings[69]
                , (FrameLayout) bindings[71]
                , (FrameLayout) bindings[73]
                , (FrameLayout) bindings[75]
                , (FrameLayout) bindings[77]
                , (FrameLayout) bindings[79]
                , (FrameLayout) bindings[81]
                , (FrameLayout) bindings[8]
                , (FrameLayout) bindings[83]
                , (FrameLayout) bindings[85]
                , (FrameLayout) bindings[11]
                , (FrameLayout) bindings[13]
                , (FrameLayout) bindings[15]
                , (FrameLayout) bindings[17]
                , (LinearLayout) bindings[0]
                , (LinearLayout) bindings[1]
                , (LinearLayout) bindings[10]
                , (LinearLayout) bindings[21]
                , (LinearLayout) bindings[32]
                , (LinearLayout) bindings[43]
                , (LinearLayout) bindings[54]
                , (TextView) bindings[3]
                , (TextView) bindings[20]
                , (TextView) bindings[23]
                , (TextView) bindings[25]
                , (TextView) bindings[27]
                , (TextView) bindings[29]
                , (TextView) bindings[31]
                , (TextView) bindings[34]
                , (TextView) bindings[36]
                , (TextView) bindings[38]
                , (TextView) bindings[40]
                , (TextView) bindings[5]
                , (TextView) bindings[42]
                , (TextView) bindings[45]
                , (TextView) bindings[47]
                , (TextView) bindings[49]
                , (TextView) bindings[51]
                , (TextView) bindings[53]
                , (TextView) bindings[56]
                , (TextView) bindings[58]
                , (TextView) bindings[60]
                , (TextView) bindings[62]
                , (TextView) bindings[7]
                , (TextView) bindings[64]
                , (TextView) bindings[66]
                , (TextView) bindings[68]
                , (TextView) bindings[70]
                , (TextView) bindings[72]
                , (TextView) bindings[74]
                , (TextView) bindings[76]
                , (ImageView) bindings[78]
                , (ImageView) bindings[80]
                , (ImageView) bindings[82]
                , (TextView) bindings[9]
                , (ImageView) bindings[84]
                , (TextView) bindings[86]
                , (TextView) bindings[12]
                , (TextView) bindings[14]
                , (TextView) bindings[16]
                , (TextView) bindings[18]
        );
        // Reads the rootLayout field inherited from KeypadAltBinding, which the super call must
        // already have set or this throws NullPointerException. Its tag is cleared before
        // setRootTag stores this binding on the root.
        this.rootLayout.setTag(null);
        // Attaches this binding to the root view so it can later be looked up from that view.
        setRootTag(root);
        // Raises the flag and requests a rebind, so the first executeBindings pass is scheduled
        // right after construction.
        markDirty();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // No view values are set here; the pass only clears the flag under the same lock that
            // markDirty and hasPendingBindings use.
            mDirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Reads the flag under the lock, so a concurrent markDirty or executeBindings is seen
            // consistently.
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
        // Called outside the synchronized block; the flag is already 1, so any check from here on
        // reports pending until the scheduled pass clears it.
        requestRebind();
    }

}
