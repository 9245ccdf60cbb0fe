/*
 * Shows a 7 by 7 grid of keys for picking a matrix size by touch, plus new-key, resize and done
 * buttons, and reports choices through a MatrixPadListener. onCreateView inflates a dark or light
 * layout once, reads the matching colours and calls bindViews, which looks up every key, attaches
 * listeners, paints the grid and applies the stored enabled state. A touch on the key group is
 * mapped to a key, whose row and column become the selection before the grid is repainted.
 * selectedRow and selectedColumn form the selection that all handlers share. They start at 0, so
 * no key is highlighted and the buttons report 0, 0 until the first touch.
 */
package com.ralrotec.infinitymodule;

import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class MatrixPadFragment extends Fragment {
    /**
     * Creates a new matrix pad instance.
     *
     * @param is_dark_theme Specifies if dark or light theme should be applied.
     * @return A new MatrixPadFragment instance.
     */
    public static MatrixPadFragment newInstance(boolean is_dark_theme) {
        // The theme flag travels in the arguments bundle, so it survives the framework recreating
        // the fragment.
        MatrixPadFragment newInstance = new MatrixPadFragment();
        newInstance.initArguments(is_dark_theme);

        return newInstance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Because the cached view is returned on later calls, the colours and bindings are set up
        // only on the first call.
        if (rootView == null) // No instance is added, create new. Else use existing instance
        {
            // Create root view and bind all fields/methods
            Bundle bundle = getArguments();
            int layoutId = bundle.getBoolean("is_dark_theme") ? LayoutResources.matrix_pad_dark : LayoutResources.matrix_pad_light;
            // Each colour comes from the dark or light resource, chosen by the same flag as the
            // layout.
            maskColor = bundle.getBoolean("is_dark_theme") ? getResources().getColor(ColorResources.mpad_bg_mask_dark) : getResources().getColor(ColorResources.mpad_bg_mask_light);
            disabledTextColor = bundle.getBoolean("is_dark_theme") ? getResources().getColor(ColorResources.mpad_text_disable_dark) : getResources().getColor(ColorResources.mpad_text_disable_light);
            enabledTextColor = bundle.getBoolean("is_dark_theme") ? getResources().getColor(ColorResources.mpad_text_enable_dark) : getResources().getColor(ColorResources.mpad_text_enable_light);
            selectedTextColor = bundle.getBoolean("is_dark_theme") ? getResources().getColor(ColorResources.mpad_text_selected_dark) : getResources().getColor(ColorResources.mpad_text_selected_light);

            rootView = inflater.inflate(layoutId, container, false);
            bindViews();
        }

        return rootView;
    }

    protected void refreshKeys() {
        // Rows and columns run from 1 to 7; index 0 of keys is never used.
        for (int row = 1; row <= 7; row++) {
            for (int col = 1; col <= 7; col++) {
                // The highlighted keys form the top-left rectangle up to the selection. With row 2
                // and column 3 selected, keys 1,1 to 2,3 (six in all) use the selected colour and
                // the other 43 the disabled colour. With both at 0, no key is highlighted.
                boolean inRange = (row <= selectedRow && col <= selectedColumn);
                TextView key = (TextView) keys[row][col];
                key.setSelected(inRange);
                if (inRange) {
                    key.setTextColor(selectedTextColor);
                } else {
                    key.setTextColor(disabledTextColor);
                }
            }
        }

        // The listener is told after repainting, and bindViews also triggers this. A listener set
        // before the view exists therefore hears the initial 0, 0 selection.
        if (listener == null) {
            return;
        }

        listener.onKeySelected(selectedRow, selectedColumn);
    }

    /**
     * The flag is stored even before the views exist, so bindViews can apply it later. Until then
     * resizeButton is null and only the flag changes.
     */
    public void setDisabled() {
        enabled = false;
        if (resizeButton == null)
            return;
        resizeButton.setClickable(false);
        // SRC_ATOP tints the drawn pixels of the button and its image with maskColor while keeping
        // their transparency; clearColorFilter in setEnabled undoes it. Only the resize button is
        // dimmed.
        resizeButton.getBackground().setColorFilter(maskColor, PorterDuff.Mode.SRC_ATOP);
        resizeButton.findViewById(IdResources.MPadResizeKeyImg).getBackground().setColorFilter(maskColor, PorterDuff.Mode.SRC_ATOP);
        ((TextView) resizeButton.findViewById(IdResources.MPadResizeKeyText)).setTextColor(disabledTextColor);
        resizeButton.invalidate();
    }

    public void setEnabled() {
        enabled = true;
        if (resizeButton == null)
            return;
        resizeButton.setClickable(true);
        resizeButton.getBackground().clearColorFilter();
        resizeButton.findViewById(IdResources.MPadResizeKeyImg).getBackground().clearColorFilter();
        ((TextView) resizeButton.findViewById(IdResources.MPadResizeKeyText)).setTextColor(enabledTextColor);
        resizeButton.invalidate();
    }

    /**
     * Scans row by row and returns {row, col} for the first key whose hit rectangle holds the
     * point, or null when the point falls between or outside the keys. The point is in keyGroup
     * coordinates while hit rectangles are in each key's parent coordinates, so the two agree when
     * keyGroup is that parent.
     */
    protected int[] findKeyAt(int x, int y) {
        for (int row = 1; row <= 7; row++) {
            for (int col = 1; col <= 7; col++) {
                Rect bounds = new Rect();
                View key = keys[row][col];
                key.getHitRect(bounds);
                if (bounds.contains(x, y)) {
                    return new int[]{row, col};
                }
            }
        }

        return null;
    }

    // Keep reference to root view between state changes
    protected View rootView;
    protected int selectedRow;
    protected int selectedColumn;
    protected int maskColor;
    protected int enabledTextColor;
    protected int disabledTextColor;
    protected int selectedTextColor;
    /**
     * enabled starts false, so a new pad shows the resize button dimmed until setEnabled is
     * called.
     */
    protected boolean enabled = false;

    // Views
    protected View keys[][];
    protected View keyGroup;
    protected ViewGroup resizeButton;
    protected View newKeyButton;
    protected View doneButton;

    // SubFragment Lifecycle Callback
    public interface MatrixPadListener {
        void onNewKey(int row, int col);

        void onResize(int row, int col);

        void onDone();

        void onKeySelected(int row, int col);
    }

    /**
     * Null until setListener is called. Every callback checks it first, so events before then are
     * dropped.
     */
    protected MatrixPadListener listener;

    public void setListener(MatrixPadListener listener) {
        this.listener = listener;
    }

    /**
     * Stores the theme flag under the same key that onCreateView reads back.
     */
    protected void initArguments(boolean is_dark_theme) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_dark_theme", is_dark_theme);
        setArguments(bundle);
    }

    protected void bindViews() {
        //Service Menu Items
        keyGroup = rootView.findViewById(IdResources.MPadKeyGroup);
        newKeyButton = rootView.findViewById(IdResources.MPadNewKey);
        resizeButton = rootView.findViewById(IdResources.MPadResizeKey);
        doneButton = rootView.findViewById(IdResources.MPadKeyDone);

        //Keys
        keys = new View[8][8];
        keys[1][1] = rootView.findViewById(IdResources.MPadKey11);
        keys[1][2] = rootView.findViewById(IdResources.MPadKey12);
        keys[1][3] = rootView.findViewById(IdResources.MPadKey13);
        keys[1][4] = rootView.findViewById(IdResources.MPadKey14);
        keys[1][5] = rootView.findViewById(IdResources.MPadKey15);
        keys[1][6] = rootView.findViewById(IdResources.MPadKey16);
        keys[1][7] = rootView.findViewById(IdResources.MPadKey17);
        keys[2][1] = rootView.findViewById(IdResources.MPadKey21);
        keys[2][2] = rootView.findViewById(IdResources.MPadKey22);
        keys[2][3] = rootView.findViewById(IdResources.MPadKey23);
        keys[2][4] = rootView.findViewById(IdResources.MPadKey24);
        keys[2][5] = rootView.findViewById(IdResources.MPadKey25);
        keys[2][6] = rootView.findViewById(IdResources.MPadKey26);
        keys[2][7] = rootView.findViewById(IdResources.MPadKey27);
        keys[3][1] = rootView.findViewById(IdResources.MPadKey31);
        keys[3][2] = rootView.findViewById(IdResources.MPadKey32);
        keys[3][3] = rootView.findViewById(IdResources.MPadKey33);
        keys[3][4] = rootView.findViewById(IdResources.MPadKey34);
        keys[3][5] = rootView.findViewById(IdResources.MPadKey35);
        keys[3][6] = rootView.findViewById(IdResources.MPadKey36);
        keys[3][7] = rootView.findViewById(IdResources.MPadKey37);
        keys[4][1] = rootView.findViewById(IdResources.MPadKey41);
        keys[4][2] = rootView.findViewById(IdResources.MPadKey42);
        keys[4][3] = rootView.findViewById(IdResources.MPadKey43);
        keys[4][4] = rootView.findViewById(IdResources.MPadKey44);
        keys[4][5] = rootView.findViewById(IdResources.MPadKey45);
        keys[4][6] = rootView.findViewById(IdResources.MPadKey46);
        keys[4][7] = rootView.findViewById(IdResources.MPadKey47);
        keys[5][1] = rootView.findViewById(IdResources.MPadKey51);
        keys[5][2] = rootView.findViewById(IdResources.MPadKey52);
        keys[5][3] = rootView.findViewById(IdResources.MPadKey53);
        keys[5][4] = rootView.findViewById(IdResources.MPadKey54);
        keys[5][5] = rootView.findViewById(IdResources.MPadKey55);
        keys[5][6] = rootView.findViewById(IdResources.MPadKey56);
        keys[5][7] = rootView.findViewById(IdResources.MPadKey57);
        keys[6][1] = rootView.findViewById(IdResources.MPadKey61);
        keys[6][2] = rootView.findViewById(IdResources.MPadKey62);
        keys[6][3] = rootView.findViewById(IdResources.MPadKey63);
        keys[6][4] = rootView.findViewById(IdResources.MPadKey64);
        keys[6][5] = rootView.findViewById(IdResources.MPadKey65);
        keys[6][6] = rootView.findViewById(IdResources.MPadKey66);
        keys[6][7] = rootView.findViewById(IdResources.MPadKey67);
        keys[7][1] = rootView.findViewById(IdResources.MPadKey71);
        keys[7][2] = rootView.findViewById(IdResources.MPadKey72);
        keys[7][3] = rootView.findViewById(IdResources.MPadKey73);
        keys[7][4] = rootView.findViewById(IdResources.MPadKey74);
        keys[7][5] = rootView.findViewById(IdResources.MPadKey75);
        keys[7][6] = rootView.findViewById(IdResources.MPadKey76);
        keys[7][7] = rootView.findViewById(IdResources.MPadKey77);

        // Listeners are attached before the first refresh. The enabled state is applied last, so a
        // flag set before the view existed takes effect here.
        bindListeners();
        refreshKeys();

        if (enabled)
            setEnabled();
        else
            setDisabled();
    }

    protected void bindListeners() {
        keyGroup.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int xCoord = (int) event.getX();
                int yCoord = (int) event.getY();
                int[] key = findKeyAt(xCoord, yCoord);
                if (key != null) {
                    selectedRow = key[0];
                    selectedColumn = key[1];
                    refreshKeys();
                }

                // Returning true consumes the whole gesture, so move events keep updating the
                // selection as the finger drags across keys. Touches landing between keys keep the
                // previous selection.
                return true;
            }
        });

        newKeyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }

                // Each button reports the selection at the moment of the click, which is 0, 0 if
                // no key has been touched yet.
                listener.onNewKey(selectedRow, selectedColumn);
            }
        });

        resizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }

                listener.onResize(selectedRow, selectedColumn);
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }

                listener.onDone();
            }
        });
    }

}
