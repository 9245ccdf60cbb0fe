/*
 * Drives a thirty-nine-key black keyboard page through data binding. newInstance passes in a style
 * argument and the callback. onCreateView inflates the layout and attaches one shared handler to
 * every key. The handler flips or clears the static shift flag from BaseKeyboardFragment and
 * forwards the press. updateShift reflects that flag, shared with all other keyboard fragments, on
 * a subset of keys.
 */
package com.calbelix.keyboard.fragment;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calbelix.LayoutIds;
import com.calbelix.binding.KeypadBaseBinding;
import com.calbelix.keyboard.listener.KeyClickListener;
import com.calbelix.keyboard.listener.KeyboardCallback;

public class SlideKeyboard4BlackFragment extends BaseKeyboardFragment {
    /**
     * Null until onCreateView assigns it, so bindClickListeners and updateShift depend on the view
     * existing.
     */
    KeypadBaseBinding binding;
    /**
     * Assigned only in newInstance and not kept in the arguments bundle, so it can be null; each
     * use checks first.
     */
    KeyboardCallback listener;

    /**
     * One handler for all thirty-nine keys. Example: shift off, press "Shift": shift becomes true,
     * then onShiftChanged(true) and onKeyClick with the original kind; press "z": shift becomes
     * false, then onShiftChanged(false) and onKeyClick(v, "z", "").
     */
    KeyClickListener keyListener = new KeyClickListener() {
        @Override
        public void onKeyClick(View v, String content, String kind) {

            // Content counts as shift when it is non-empty and contains Shift anywhere,
            // case-sensitively; null content is handled as a plain key.
            if (!TextUtils.isEmpty(content) && content.contains("Shift")){
                shift = !shift;
                if(listener != null) {
                    listener.onShiftChanged(shift);
                    // Only shift presses keep their kind when forwarded.
                    listener.onKeyClick(v, content, kind);
                }
            }else{
                // Any other key ends a pending shift
                if (shift) {
                    // The reset is reported before the key itself, so the callback handles the
                    // shift change first.
                    shift = false;
                    if (listener != null)
                        listener.onShiftChanged(shift);
                }
                if (listener != null)
                    listener.onKeyClick(v,content,"");
            }
        }
    };

    /**
     * Callers should use this rather than the constructor, since it is the only place the callback
     * is assigned; the style goes into the arguments.
     */
    public static SlideKeyboard4BlackFragment newInstance(int style, KeyboardCallback listener) {
        SlideKeyboard4BlackFragment frag = new SlideKeyboard4BlackFragment();
        Bundle args = new Bundle();
        args.putInt("style", style);
        frag.setArguments(args);
        frag.listener = listener;

        return frag;
    }

    /**
     * Registration order is not numeric, but keyButton1 through keyButton39 each receive the
     * handler exactly once.
     */
    private void bindClickListeners() {
        binding.keyButton1.setOnClickListenerEx(keyListener);
        binding.keyButton12.setOnClickListenerEx(keyListener);
        binding.keyButton23.setOnClickListenerEx(keyListener);
        binding.keyButton34.setOnClickListenerEx(keyListener);
        binding.keyButton35.setOnClickListenerEx(keyListener);
        binding.keyButton36.setOnClickListenerEx(keyListener);
        binding.keyButton37.setOnClickListenerEx(keyListener);
        binding.keyButton38.setOnClickListenerEx(keyListener);
        binding.keyButton39.setOnClickListenerEx(keyListener);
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
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        getArguments().getInt("style");
        // attachToParent is false because the fragment manager adds the returned root to the
        // parent.
        this.binding = DataBindingUtil.inflate(inflater, LayoutIds.view_slide_keyboard_4_black,parent,false);
        // Wired right after inflation, so keys have their handler before the view is returned.
        bindClickListeners();
        return binding.getRoot();
    }

    /**
     * Pushes the shared flag to the listed keys and requires the view to exist. The handler does
     * not call this, so repainting happens only when it is invoked. keyButton2, 11, 13, 23 and 35
     * to 39 are skipped.
     */
    public void updateShift() {
        binding.keyButton1.setShift(shift);
        binding.keyButton12.setShift(shift);
        binding.keyButton34.setShift(shift);
        binding.keyButton3.setShift(shift);
        binding.keyButton4.setShift(shift);
        binding.keyButton5.setShift(shift);
        binding.keyButton6.setShift(shift);
        binding.keyButton7.setShift(shift);
        binding.keyButton8.setShift(shift);
        binding.keyButton9.setShift(shift);
        binding.keyButton10.setShift(shift);
        binding.keyButton14.setShift(shift);
        binding.keyButton15.setShift(shift);
        binding.keyButton16.setShift(shift);
        binding.keyButton17.setShift(shift);
        binding.keyButton18.setShift(shift);
        binding.keyButton19.setShift(shift);
        binding.keyButton20.setShift(shift);
        binding.keyButton21.setShift(shift);
        binding.keyButton22.setShift(shift);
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
    }
}
