/*
 * Inflates a slider keyboard layout of 39 keys, gives every key one shared click listener, and
 * relays presses to a KeyboardCallback while tracking the inherited shift flag. A value containing
 * "Shift" toggles the flag and reports both the new state and the press with its type; any other
 * press clears an active shift first, then reports the key with an empty type. updateShift pushes
 * the flag onto all 39 keys, so it can only run after onCreateView has assigned binding. The
 * callback is set on the instance by newInstance, not stored in the arguments.
 */
package com.calbelix.keyboard.fragment;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calbelix.binding.KeyboardSlidersBaseBinding;
import com.calbelix.LayoutIds;
import com.calbelix.keyboard.listener.KeyClickListener;
import com.calbelix.keyboard.listener.KeyboardCallback;

public class SlideKeyboard4Fragment extends BaseKeyboardFragment {
    /**
     * Receiver of presses and shift changes; assigned only by newInstance, and each use is
     * null-checked, so without one presses still update shift but reach nobody.
     */
    KeyboardCallback callback;

    KeyboardSlidersBaseBinding binding;

    /**
     * Shared by every key. Trace: with shift on, pressing "Shift" again turns it off and sends
     * onShiftChanged(false) then onKeyClick(view, "Shift", type); pressing "b" while shift is off
     * sends no shift event, only onKeyClick(view, "b", "").
     */
    KeyClickListener clickListener = new KeyClickListener() {
        @Override
        public void onKeyClick(View view, String value, String type) {
            // contains is case-sensitive and matches anywhere in the value; a null or empty value
            // takes the ordinary-key branch.
            if (TextUtils.isEmpty(value) || !value.contains("Shift")) {
                if (shift) {
                    // Shift acts as one-shot: any ordinary key ends it, and the callback hears of
                    // the change before the key itself.
                    shift = false;
                    if (callback != null) {
                        callback.onShiftChanged(false);
                    }
                }
                if (callback != null) {
                    // Ordinary keys are always reported with an empty type, whatever the key view
                    // supplied.
                    callback.onKeyClick(view, value, "");
                }
            } else {
                //shift
                shift = !shift;

                if (callback != null) {
                    // Reporting the new state first lets the receiver handle the shift press with
                    // the updated state already known.
                    callback.onShiftChanged(shift);
                    callback.onKeyClick(view, value, type);
                }
            }
        }
    };

    /**
     * Stores style in the arguments bundle and the callback directly on the instance.
     */
    public static SlideKeyboard4Fragment newInstance(int style, KeyboardCallback callback) {
        SlideKeyboard4Fragment fragment = new SlideKeyboard4Fragment();
        Bundle bundle = new Bundle();
        bundle.putInt("style", style);
        fragment.setArguments(bundle);
        fragment.callback = callback;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getArguments().getInt("style");
        // binding must be set before bindClickListeners and any updateShift call, since both
        // dereference it.
        binding = DataBindingUtil.inflate(inflater, LayoutIds.view_slide_keyboard_4_white, container, false);
        bindClickListeners();

        return binding.getRoot();
    }

    /**
     * Keys 1 through 39 all get the same listener; a key added to the layout also needs a line
     * here to reach the callback.
     */
    private void bindClickListeners() {
        binding.keyButton1.setOnClickListenerEx(clickListener);
        binding.keyButton2.setOnClickListenerEx(clickListener);
        binding.keyButton3.setOnClickListenerEx(clickListener);
        binding.keyButton4.setOnClickListenerEx(clickListener);
        binding.keyButton5.setOnClickListenerEx(clickListener);
        binding.keyButton6.setOnClickListenerEx(clickListener);
        binding.keyButton7.setOnClickListenerEx(clickListener);
        binding.keyButton8.setOnClickListenerEx(clickListener);
        binding.keyButton9.setOnClickListenerEx(clickListener);
        binding.keyButton10.setOnClickListenerEx(clickListener);
        binding.keyButton11.setOnClickListenerEx(clickListener);
        binding.keyButton12.setOnClickListenerEx(clickListener);
        binding.keyButton13.setOnClickListenerEx(clickListener);
        binding.keyButton14.setOnClickListenerEx(clickListener);
        binding.keyButton15.setOnClickListenerEx(clickListener);
        binding.keyButton16.setOnClickListenerEx(clickListener);
        binding.keyButton17.setOnClickListenerEx(clickListener);
        binding.keyButton18.setOnClickListenerEx(clickListener);
        binding.keyButton19.setOnClickListenerEx(clickListener);
        binding.keyButton20.setOnClickListenerEx(clickListener);
        binding.keyButton21.setOnClickListenerEx(clickListener);
        binding.keyButton22.setOnClickListenerEx(clickListener);
        binding.keyButton23.setOnClickListenerEx(clickListener);
        binding.keyButton24.setOnClickListenerEx(clickListener);
        binding.keyButton25.setOnClickListenerEx(clickListener);
        binding.keyButton26.setOnClickListenerEx(clickListener);
        binding.keyButton27.setOnClickListenerEx(clickListener);
        binding.keyButton28.setOnClickListenerEx(clickListener);
        binding.keyButton29.setOnClickListenerEx(clickListener);
        binding.keyButton30.setOnClickListenerEx(clickListener);
        binding.keyButton31.setOnClickListenerEx(clickListener);
        binding.keyButton32.setOnClickListenerEx(clickListener);
        binding.keyButton33.setOnClickListenerEx(clickListener);
        binding.keyButton34.setOnClickListenerEx(clickListener);
        binding.keyButton35.setOnClickListenerEx(clickListener);
        binding.keyButton36.setOnClickListenerEx(clickListener);
        binding.keyButton37.setOnClickListenerEx(clickListener);
        binding.keyButton38.setOnClickListenerEx(clickListener);
        binding.keyButton39.setOnClickListenerEx(clickListener);
    }


    /**
     * Covers the same 39 keys as bindClickListeners, so every key reflects the shift state; the
     * caller has to invoke it after a shift change, because the listener only updates the flag.
     */
    public void updateShift() {
        binding.keyButton1.setShift(shift);
        binding.keyButton2.setShift(shift);
        binding.keyButton3.setShift(shift);
        binding.keyButton4.setShift(shift);
        binding.keyButton5.setShift(shift);
        binding.keyButton6.setShift(shift);
        binding.keyButton7.setShift(shift);
        binding.keyButton8.setShift(shift);
        binding.keyButton9.setShift(shift);
        binding.keyButton10.setShift(shift);
        binding.keyButton11.setShift(shift);
        binding.keyButton12.setShift(shift);
        binding.keyButton13.setShift(shift);
        binding.keyButton14.setShift(shift);
        binding.keyButton15.setShift(shift);
        binding.keyButton16.setShift(shift);
        binding.keyButton17.setShift(shift);
        binding.keyButton18.setShift(shift);
        binding.keyButton19.setShift(shift);
        binding.keyButton20.setShift(shift);
        binding.keyButton21.setShift(shift);
        binding.keyButton22.setShift(shift);
        binding.keyButton23.setShift(shift);
        binding.keyButton24.setShift(shift);
        binding.keyButton25.setShift(shift);
        binding.keyButton26.setShift(shift);
        binding.keyButton27.setShift(shift);
        binding.keyButton28.setShift(shift);
        binding.keyButton29.setShift(shift);
        binding.keyButton30.setShift(shift);
        binding.keyButton31.setShift(shift);
        binding.keyButton32.setShift(shift);
        binding.keyButton33.setShift(shift);
        binding.keyButton34.setShift(shift);
        binding.keyButton35.setShift(shift);
        binding.keyButton36.setShift(shift);
        binding.keyButton37.setShift(shift);
        binding.keyButton38.setShift(shift);
        binding.keyButton39.setShift(shift);
    }
}
