/*
 * Shows a forty-key keyboard page inflated through data binding and sends every key press through
 * one handler that keeps the static shift flag from BaseKeyboardFragment. newInstance stores a
 * style argument and the callback. onCreateView inflates the layout and wires the handler to all
 * forty keys. The handler toggles or clears shift and forwards each press to the callback.
 * updateShift later repaints selected keys from the flag, and because the flag is static, every
 * keyboard fragment reads and writes the same value.
 */
package com.calbelix.keyboard.fragment;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calbelix.LayoutIds;
import com.calbelix.binding.SliderKeypadBinding;
import com.calbelix.keyboard.listener.KeyClickListener;
import com.calbelix.keyboard.listener.KeyboardCallback;

public class SlideKeyboard1BlackFragment extends BaseKeyboardFragment {
    /**
     * Assigned in onCreateView and null before it, so bindClickListeners and updateShift work only
     * after the view has been created.
     */
    SliderKeypadBinding binding;
    /**
     * Only newInstance assigns this, and it is not stored in the arguments bundle, so a fragment
     * built any other way has no callback; every use is null-checked for that case.
     */
    KeyboardCallback listener;

    /**
     * Worked example: with shift off, a press whose content is "Shift" makes shift true and sends
     * onShiftChanged(true), then onKeyClick with the original kind; a following press of "a" makes
     * shift false, sends onShiftChanged(false), then onKeyClick(v, "a", "").
     */
    KeyClickListener keyListener = new KeyClickListener() {
        @Override
        public void onKeyClick(View v, String content, String kind) {

            // Case-sensitive substring test, so any content containing Shift counts as a shift
            // key; null or empty content goes to the else branch.
            if (!TextUtils.isEmpty(content) && content.contains("Shift")){
                shift = !shift;
                if(listener != null) {
                    listener.onShiftChanged(shift);
                    listener.onKeyClick(v, content, kind);
                }
            }else{
                // Any other key ends a pending shift
                if (shift) {
                    // Shift is cleared before the key is forwarded, so the callback receives
                    // onShiftChanged(false) ahead of the press it caused.
                    shift = false;
                    if (listener != null)
                        listener.onShiftChanged(shift);
                }
                // Non-shift keys are always forwarded with an empty kind, whatever kind the key
                // reported.
                if (listener != null)
                    listener.onKeyClick(v,content,"");
            }
        }
    };

    /**
     * The style goes into the arguments bundle, while the callback goes straight into the field.
     */
    public static SlideKeyboard1BlackFragment newInstance(int style, KeyboardCallback listener) {
        SlideKeyboard1BlackFragment frag = new SlideKeyboard1BlackFragment();
        Bundle args = new Bundle();
        args.putInt("style", style);
        frag.setArguments(args);
        frag.listener = listener;

        return frag;
    }

    private void bindClickListeners() {
        binding.keyButton1.setOnClickListenerEx(keyListener);
        binding.keyButton2.setOnClickListenerEx(keyListener);
        binding.keyButton3.setOnClickListenerEx(keyListener);
        binding.keyButton4.setOnClickListenerEx(keyListener);
        binding.keyButton5.setOnClickListenerEx(keyListener);
        binding.keyButton6.setOnClickListenerEx(keyListener);
        binding.keyButton7.setOnClickListenerEx(keyListener);
        binding.keyButton8.setOnClickListenerEx(keyListener);
        binding.keyButton9.setOnClickListenerEx(keyListener);
        binding.keyButton10.setOnClickListenerEx(keyListener);
        binding.keyButton11.setOnClickListenerEx(keyListener);
        binding.keyButton12.setOnClickListenerEx(keyListener);
        binding.keyButton13.setOnClickListenerEx(keyListener);
        binding.keyButton14.setOnClickListenerEx(keyListener);
        binding.keyButton15.setOnClickListenerEx(keyListener);
        binding.keyButton16.setOnClickListenerEx(keyListener);
        binding.keyButton17.setOnClickListenerEx(keyListener);
        binding.keyButton18.setOnClickListenerEx(keyListener);
        binding.keyButton19.setOnClickListenerEx(keyListener);
        binding.keyButton20.setOnClickListenerEx(keyListener);
        binding.keyButton21.setOnClickListenerEx(keyListener);
        binding.keyButton22.setOnClickListenerEx(keyListener);
        binding.keyButton23.setOnClickListenerEx(keyListener);
        binding.keyButton24.setOnClickListenerEx(keyListener);
        binding.keyButton25.setOnClickListenerEx(keyListener);
        binding.keyButton26.setOnClickListenerEx(keyListener);
        binding.keyButton27.setOnClickListenerEx(keyListener);
        binding.keyButton28.setOnClickListenerEx(keyListener);
        binding.keyButton29.setOnClickListenerEx(keyListener);
        binding.keyButton30.setOnClickListenerEx(keyListener);
        binding.keyButton31.setOnClickListenerEx(keyListener);
        binding.keyButton32.setOnClickListenerEx(keyListener);
        binding.keyButton33.setOnClickListenerEx(keyListener);
        binding.keyButton34.setOnClickListenerEx(keyListener);
        binding.keyButton35.setOnClickListenerEx(keyListener);
        binding.keyButton36.setOnClickListenerEx(keyListener);
        binding.keyButton37.setOnClickListenerEx(keyListener);
        binding.keyButton38.setOnClickListenerEx(keyListener);
        binding.keyButton39.setOnClickListenerEx(keyListener);
        binding.keyButton40.setOnClickListenerEx(keyListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        getArguments().getInt("style");
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        this.binding = DataBindingUtil.inflate(inflater, LayoutIds.view_slide_keyboard_1_black,parent,false);
        // Runs once the binding exists and before the view is returned, so no key appears without
        // the handler.
        bindClickListeners();
        return binding.getRoot();
    }

    /**
     * Copies the shared flag onto the keys' shift display. The handler here only notifies the
     * callback, so keys repaint only when this is called. Keys 3, 5 to 10, 19 and 20 are skipped.
     */
    public void updateShift() {

        binding.keyButton1.setShift(shift);
        binding.keyButton2.setShift(shift);
        binding.keyButton4.setShift(shift);
        binding.keyButton11.setShift(shift);
        binding.keyButton12.setShift(shift);
        binding.keyButton13.setShift(shift);
        binding.keyButton14.setShift(shift);
        binding.keyButton15.setShift(shift);
        binding.keyButton16.setShift(shift);
        binding.keyButton17.setShift(shift);
        binding.keyButton18.setShift(shift);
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
        binding.keyButton40.setShift(shift);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
    }
}
