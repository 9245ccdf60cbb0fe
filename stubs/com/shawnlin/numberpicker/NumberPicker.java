package com.shawnlin.numberpicker;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for com.shawnlin.numberpicker.NumberPicker: only the members this project calls. It is
 * the framework android.widget.NumberPicker (setMinValue, setMaxValue, setDisplayedValues,
 * setValue, setWrapSelectorWheel are the framework's); e is the obfuscated name of its
 * OnValueChangeListener, with a(picker, oldVal, newVal) = onValueChange.
 */
public class NumberPicker extends android.widget.NumberPicker {

    public interface e {
        void a(NumberPicker picker, int oldVal, int newVal);
    }

    public NumberPicker(Context context) {
        super(context);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnValueChangedListener(final e listener) {
        super.setOnValueChangedListener(listener == null ? null : new OnValueChangeListener() {
            @Override
            public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
                listener.a(NumberPicker.this, oldVal, newVal);
            }
        });
    }
}
