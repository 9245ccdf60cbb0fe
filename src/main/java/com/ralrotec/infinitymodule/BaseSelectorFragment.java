/*
 * A keyboard fragment for a number-base mode. It inflates a layout chosen by argument, reports key
 * presses by string name, and lets the user pick a base from 2 to 16 either with a wheel picker or
 * with a panel of base buttons. The factory methods store the layout id in the arguments.
 * onCreateView inflates once and calls initViews, which gathers the key views into two maps and
 * then calls setupListeners. setListener has to be called before the view is created:
 * setupListeners wires the picker and key callbacks only if a listener is already set at that
 * moment.
 */
package com.ralrotec.infinitymodule;

import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.shawnlin.numberpicker.NumberPicker;

import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.Map;

public class BaseSelectorFragment extends Fragment{

    /**
     * Interface to deliver call-backs
     */
    public interface BaseSelectorListener {
        /**
         * Receives a "BASEnn" string such as "BASE16". It comes both from the panel buttons and
         * from the BIN/OCT/DEC/HEX shortcut keys, which are translated to that form first.
         */
        void onBaseSelected(String baseNameString);
        /**
         * Receives the mainKeys map key of the clicked view, for example "7", "AC" or "MainMenu".
         */
        void onKeyPressed(String keyName);
        /**
         * Fired while the picker wheel changes, with the name built by baseKeyName; it is separate
         * from onBaseSelected.
         */
        void onBaseNameChanged(String baseNameString);
    }

    /**
     * Base's names for String format
     */
    protected static final String[] BASE_NAMES = {
            "02 Binary",
            "03 Ternary",
            "04 Quaternary",
            "05 Quinary",
            "06 Senary",
            "07 Septenary",
            "08 Octal",
            "09 Nonary",
            "10 Decimal",
            "11 Undecimal",
            "12 Doudecimal",
            "13 Tridecimal",
            "14 Quattuordecimal",
            "15 Pentadecimal",
            "16 Hexadecimal"
    };

    /**
     * Read only inside setupListeners and its click handlers; assigning it after the view exists
     * does not add the missing callbacks.
     */
    protected BaseSelectorListener listener;  // listener object
    /**
     * Cached so that later onCreateView calls reuse the same view tree and skip inflating and
     * wiring listeners again.
     */
    protected View rootView;

    // Widgets
    protected HashMap<String, View> mainKeys;
    /**
     * mainKeys and baseKeys map callback names to views. baseKeys holds the four shortcut keys
     * plus the fifteen BASE02 to BASE16 panel keys.
     */
    protected HashMap<String, View> baseKeys;
    /**
     * Picker positions 0 to 14 line up with BASE_NAMES, so base = position + 2.
     */
    protected NumberPicker picker;

    // Views to be hidden or shown
    protected TextView normalBaseKey;
    /**
     * Panel of base buttons, shown by normalBaseKey and hidden by the back key, by a click on the
     * panel itself, or after a base is chosen.
     */
    protected ConstraintLayout secondBaseView;
    protected TextView secondKeyBack;

    /**
     * Holds a selection made before the picker exists; initViews copies it into the picker. Index
     * 0 is base 2.
     */
    protected int selectedIndex = 0;


    /**
     * The framework recreates fragments through this no-argument constructor, which is why the
     * layout id travels in the arguments bundle.
     */
    public BaseSelectorFragment() {
        // Required empty public constructor
    }

    /**
     * Picks one of two keyboard layouts by theme and otherwise behaves like newInstanceWithLayout.
     */
    public static BaseSelectorFragment newInstanceForTheme(boolean darkTheme) {
        BaseSelectorFragment fragment = new BaseSelectorFragment();
        fragment.setupArguments(
                darkTheme ? R.layout.base_keyboard_portrait_dark : R.layout.base_keyboard_portrait_light
        );
        return fragment;
    }

    /**
     * The given layout needs to contain every view id that initViews looks up, because
     * setupListeners calls methods on those views.
     */
    public static BaseSelectorFragment newInstanceWithLayout(int layout_id) {
        BaseSelectorFragment fragment = new BaseSelectorFragment();
        fragment.setupArguments(layout_id);
        return fragment;
    }

    /**
     * Stored as fragment arguments so the id is still available when onCreateView runs after the
     * framework recreates the fragment.
     */
    protected void setupArguments(int layout_id) {
        Bundle args = new Bundle();
        args.putInt("layout_id", layout_id);
        setArguments(args);
    }

    /**
     * Sets listener object to deliver call-backs
     */
    public void setListener(BaseSelectorListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates and wires the views only on the first call; later calls return the cached
        // rootView as it is.
        if (rootView == null) {
            rootView = inflater.inflate(getArguments().getInt("layout_id"),
                        container,
                        false);
            initViews();
        }
        return rootView;
    }

    protected String baseKeyName(int selectedBase) {
        // Turns a picker index into a base key by adding 2 and zero-padding. For example, 0 gives
        // "BASE02" and 14 gives "BASE16", the same names used as keys in baseKeys.
        return String.format("BASE%02d", selectedBase + 2);
    }

    protected void initViews() {
        // Picker for set base mode
        picker = rootView.findViewById(R.id.basePickerMain);
        // Range 0 to BASE_NAMES.length - 1 (0 to 14), shown with the BASE_NAMES labels. With
        // wrapping off, scrolling stops at Binary and at Hexadecimal.
        picker.setMinValue(0);
        picker.setMaxValue(BASE_NAMES.length - 1);
        picker.setDisplayedValues(BASE_NAMES);
        picker.setWrapSelectorWheel(false);
        picker.setValue(selectedIndex);
        // Keys access
        normalBaseKey = rootView.findViewById(R.id.normalKeyBase);
        secondBaseView = rootView.findViewById(R.id.secondBaseView);
        secondKeyBack = rootView.findViewById(R.id.secondKeyBack);
        mainKeys = new HashMap<>();
        baseKeys = new HashMap<>();
        // Each map key here is exactly the string that will be passed to onKeyPressed, including
        // the escaped operator characters below.
        mainKeys.put("Redo", rootView.findViewById(R.id.normalKeyRedo));
        mainKeys.put("Up", rootView.findViewById(R.id.normalKeyUp));
        mainKeys.put("Undo", rootView.findViewById(R.id.normalKeyUndo));
        mainKeys.put("AC", rootView.findViewById(R.id.normalKeyAC));
        mainKeys.put("2s", rootView.findViewById(R.id.normalKey2s));
        mainKeys.put("Left", rootView.findViewById(R.id.normalKeyLeft));
        mainKeys.put("Down", rootView.findViewById(R.id.normalKeyDown));
        mainKeys.put("Right", rootView.findViewById(R.id.normalKeyRight));
        mainKeys.put("Del", rootView.findViewById(R.id.normalKeyDel));
        // Shortcut base keys go into baseKeys, so clicking them calls onBaseSelected, not
        // onKeyPressed.
        baseKeys.put("BIN", rootView.findViewById(R.id.normalKeyBIN));
        baseKeys.put("OCT", rootView.findViewById(R.id.normalKeyOCT));
        baseKeys.put("DEC", rootView.findViewById(R.id.normalKeyDEC));
        baseKeys.put("HEX", rootView.findViewById(R.id.normalKeyHEX));
        mainKeys.put("NOT", rootView.findViewById(R.id.normalKeyNOT));
        mainKeys.put("D", rootView.findViewById(R.id.normalKeyD));
        mainKeys.put("E", rootView.findViewById(R.id.normalKeyE));
        mainKeys.put("F", rootView.findViewById(R.id.normalKeyF));
        mainKeys.put("(", rootView.findViewById(R.id.normalKeyLeftPar));
        mainKeys.put(")", rootView.findViewById(R.id.normalKeyRightPar));
        mainKeys.put("A", rootView.findViewById(R.id.normalKeyA));
        mainKeys.put("B", rootView.findViewById(R.id.normalKeyB));
        mainKeys.put("C", rootView.findViewById(R.id.normalKeyC));
        mainKeys.put("<<", rootView.findViewById(R.id.normalKeyLeftShift));
        mainKeys.put(">>", rootView.findViewById(R.id.normalKeyRightShift));
        mainKeys.put("7", rootView.findViewById(R.id.normalKey7));
        mainKeys.put("8", rootView.findViewById(R.id.normalKey8));
        mainKeys.put("9", rootView.findViewById(R.id.normalKey9));
        mainKeys.put("\u00D7", rootView.findViewById(R.id.normalKeyMulOp));
        mainKeys.put("\u00F7", rootView.findViewById(R.id.normalKeyDivOp));
        mainKeys.put("4", rootView.findViewById(R.id.normalKey4));
        mainKeys.put("5", rootView.findViewById(R.id.normalKey5));
        mainKeys.put("6", rootView.findViewById(R.id.normalKey6));
        mainKeys.put("+", rootView.findViewById(R.id.normalKeyPlusOp));
        mainKeys.put("\u2212", rootView.findViewById(R.id.normalKeyMinusOp));
        mainKeys.put("1", rootView.findViewById(R.id.normalKey1));
        mainKeys.put("2", rootView.findViewById(R.id.normalKey2));
        mainKeys.put("3", rootView.findViewById(R.id.normalKey3));
        mainKeys.put("MOD", rootView.findViewById(R.id.normalKeyMOD));
        mainKeys.put("Equal", rootView.findViewById(R.id.EqualKey));
        mainKeys.put("Res", rootView.findViewById(R.id.ResKey));
        mainKeys.put("0", rootView.findViewById(R.id.normalKey0));
        mainKeys.put("OR", rootView.findViewById(R.id.normalKeyOR));
        mainKeys.put("AND", rootView.findViewById(R.id.normalKeyAND));
        mainKeys.put("XOR", rootView.findViewById(R.id.normalKeyXOR));
        mainKeys.put("MainMenu", rootView.findViewById(R.id.menuKeyMain));
        mainKeys.put("ConverterMenu", rootView.findViewById(R.id.menuKeyConverter));
        mainKeys.put("ConstantMenu", rootView.findViewById(R.id.menuKeyConstant));
        // Panel keys in base order; the key strings match the format from baseKeyName, so picker
        // names and panel selections compare equal.
        baseKeys.put("BASE02", rootView.findViewById(R.id.secondKey11));
        baseKeys.put("BASE03", rootView.findViewById(R.id.secondKey12));
        baseKeys.put("BASE04", rootView.findViewById(R.id.secondKey13));
        baseKeys.put("BASE05", rootView.findViewById(R.id.secondKey14));
        baseKeys.put("BASE06", rootView.findViewById(R.id.secondKey15));
        baseKeys.put("BASE07", rootView.findViewById(R.id.secondKey21));
        baseKeys.put("BASE08", rootView.findViewById(R.id.secondKey22));
        baseKeys.put("BASE09", rootView.findViewById(R.id.secondKey23));
        baseKeys.put("BASE10", rootView.findViewById(R.id.secondKey24));
        baseKeys.put("BASE11", rootView.findViewById(R.id.secondKey25));
        baseKeys.put("BASE12", rootView.findViewById(R.id.secondKey31));
        baseKeys.put("BASE13", rootView.findViewById(R.id.secondKey32));
        baseKeys.put("BASE14", rootView.findViewById(R.id.secondKey33));
        baseKeys.put("BASE15", rootView.findViewById(R.id.secondKey34));
        baseKeys.put("BASE16", rootView.findViewById(R.id.secondKey35));
        // After init views, setup listeners
        setupListeners();
    }

    protected void setupListeners() {
        // Click to open second base option view
        normalBaseKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSecondBase();
            }
        });
        // One shared listener, so both the back key and a click on the panel's own area close the
        // panel.
        View.OnClickListener hideSecond = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSecondBase();
            }
        };
        secondKeyBack.setOnClickListener(hideSecond);
        secondBaseView.setOnClickListener(hideSecond);
        // Opening and closing the panel works without a listener. The picker, main keys and base
        // keys get no handlers if this returns early.
        if (listener == null)
            return;
        // Picker for selecting base
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Only reports the new name; it neither changes selectedIndex nor calls
                // onBaseSelected.
                String baseName = baseKeyName(newVal);
                listener.onBaseNameChanged(baseName);
            }
        });
        // Callback for all main keys
        for (final Map.Entry<String, View> entry : mainKeys.entrySet()) {
            // Copied into a final local so the anonymous listener captures this entry's key rather
            // than the loop variable.
            final String key = entry.getKey();
            entry.getValue().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onKeyPressed(key);
                }
            });
        }
        // Callback for all base keys
        for (final Map.Entry<String, View> entry : baseKeys.entrySet()) {
            final String key = entry.getKey();
            final View keyView = entry.getValue();
            final String baseKey;
            // Translates a shortcut key to its base, for example "HEX" becomes "BASE16". Panel
            // keys such as "BASE07" pass through unchanged.
            switch (key) {
                case "BIN":
                    baseKey = "BASE02";
                    break;
                case "OCT":
                    baseKey = "BASE08";
                    break;
                case "DEC":
                    baseKey = "BASE10";
                    break;
                case "HEX":
                    baseKey = "BASE16";
                    break;
                default:
                    baseKey = key;
                    break;
            }
            keyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The panel is hidden after every base click; for a shortcut key pressed while
                    // the panel is already hidden, this leaves it hidden.
                    listener.onBaseSelected(baseKey);
                    hideSecondBase();
                }
            });
        }
    }

    protected void showSecondBase() {
        secondBaseView.setVisibility(View.VISIBLE);
    }

    protected void hideSecondBase() {
        secondBaseView.setVisibility(View.GONE);
    }

    /**
     * Sets base that has been selected
     * @param newBase : index of the selected base
     */
    public void setSelectedBase(int newBase) {
        // Valid indexes are 0 to 14. For example, 8 selects "10 Decimal", while -1 or 15 throw
        // InvalidParameterException without changing any state.
        int lowerBound = 0;
        int upperBound = BASE_NAMES.length - 1;
        if (newBase < lowerBound || newBase > upperBound)
            throw new InvalidParameterException(
                    String.format("Index out of range [%d, %d]", lowerBound, upperBound));
        // Stored even when the views do not exist yet, so initViews can apply it later. No
        // listener callback is made from here.
        selectedIndex = newBase;
        if (picker != null)
            picker.setValue(newBase);
    }

}
