/*
 * Inflates a slide keyboard layout, attaches one shared click listener to every key view, and
 * relays presses to a KeyboardCallback while tracking the inherited shift flag. A value containing
 * "Shift" toggles the flag and reports both the new state and the press with its type; any other
 * press clears an active shift first, then reports the key with an empty type. updateShift copies
 * the flag onto six keys and relies on onCreateView having already set binding. The callback
 * arrives through newInstance rather than through the arguments bundle.
 */
package com.calbelix.keyboard.fragment;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calbelix.binding.ButtonSliderWhiteExBinding;
import com.calbelix.LayoutIds;
import com.calbelix.keyboard.listener.KeyClickListener;
import com.calbelix.keyboard.listener.KeyboardCallback;

public class SlideKeyboard2Fragment extends BaseKeyboardFragment {
    /**
     * Receiver of presses and shift changes; assigned only by newInstance, and every use is
     * null-checked, so a fragment without one simply drops presses.
     */
    KeyboardCallback callback;

    ButtonSliderWhiteExBinding binding;

    /**
     * Shared by every key. Trace: with shift off, pressing "Shift" turns it on and sends
     * onShiftChanged(true) then onKeyClick(view, "Shift", type); pressing "a" next turns it off,
     * sends onShiftChanged(false), then onKeyClick(view, "a", "").
     */
    KeyClickListener clickListener = new KeyClickListener() {
        @Override
        public void onKeyClick(View view, String value, String type) {
            // contains is case-sensitive and matches anywhere in the value, so "Shift" or
            // "LeftShift" would both toggle, while a null or empty value counts as an ordinary
            // key.
            if (TextUtils.isEmpty(value) || !value.contains("Shift")) {
                if (shift) {
                    shift = false;
                    if (callback != null) {
                        callback.onShiftChanged(false);
                    }
                }
                if (callback != null) {
                    // The key's own type is dropped here; only the shift branch passes it through.
                    callback.onKeyClick(view, value, "");
                }
            } else {
                //shift
                shift = !shift;

                // The state change is reported before the press itself, so the receiver already
                // knows the new shift state when it handles the key.
                if (callback != null) {
                    callback.onShiftChanged(shift);
                    callback.onKeyClick(view, value, type);
                }
            }
        }
    };

    /**
     * Stores style in the arguments bundle and the callback directly on the instance.
     */
    public static SlideKeyboard2Fragment newInstance(int style, KeyboardCallback callback) {
        SlideKeyboard2Fragment fragment = new SlideKeyboard2Fragment();
        Bundle bundle = new Bundle();
        bundle.putInt("style", style);
        fragment.setArguments(bundle);
        fragment.callback = callback;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getArguments().getInt("style");
        // binding must be assigned before bindClickListeners and any later updateShift call, since
        // both dereference it.
        binding = DataBindingUtil.inflate(inflater, LayoutIds.view_slide_keyboard_2_white, container, false);
        bindClickListeners();

        return binding.getRoot();
    }

    /**
     * Gives each of the 41 key views the same listener, so all presses share one shift-handling
     * path.
     */
    private void bindClickListeners() {
        binding.key1Button.setOnClickListenerEx(clickListener);
        binding.key12Button.setOnClickListenerEx(clickListener);
        binding.key23Button.setOnClickListenerEx(clickListener);
        binding.key34Button.setOnClickListenerEx(clickListener);
        binding.key37Button.setOnClickListenerEx(clickListener);
        binding.key38Button.setOnClickListenerEx(clickListener);
        binding.key39Button.setOnClickListenerEx(clickListener);
        binding.key40Button.setOnClickListenerEx(clickListener);
        binding.key41Button.setOnClickListenerEx(clickListener);
        binding.key2Button.setOnClickListenerEx(clickListener);
        binding.key3Button.setOnClickListenerEx(clickListener);
        binding.key4Button.setOnClickListenerEx(clickListener);
        binding.key5Button.setOnClickListenerEx(clickListener);
        binding.key6Button.setOnClickListenerEx(clickListener);
        binding.key7Button.setOnClickListenerEx(clickListener);
        binding.key8Button.setOnClickListenerEx(clickListener);
        binding.key9Button.setOnClickListenerEx(clickListener);
        binding.key10Button.setOnClickListenerEx(clickListener);
        binding.key11Button.setOnClickListenerEx(clickListener);
        binding.key13Button.setOnClickListenerEx(clickListener);
        binding.key14Button.setOnClickListenerEx(clickListener);
        binding.key15Button.setOnClickListenerEx(clickListener);
        binding.key16Button.setOnClickListenerEx(clickListener);
        binding.key17Button.setOnClickListenerEx(clickListener);
        binding.key18Button.setOnClickListenerEx(clickListener);
        binding.key19Button.setOnClickListenerEx(clickListener);
        binding.key20Button.setOnClickListenerEx(clickListener);
        binding.key21Button.setOnClickListenerEx(clickListener);
        binding.key22Button.setOnClickListenerEx(clickListener);
        binding.key24Button.setOnClickListenerEx(clickListener);
        binding.key25Button.setOnClickListenerEx(clickListener);
        binding.key26Button.setOnClickListenerEx(clickListener);
        binding.key27Button.setOnClickListenerEx(clickListener);
        binding.key28Button.setOnClickListenerEx(clickListener);
        binding.key29Button.setOnClickListenerEx(clickListener);
        binding.key30Button.setOnClickListenerEx(clickListener);
        binding.key31Button.setOnClickListenerEx(clickListener);
        binding.key32Button.setOnClickListenerEx(clickListener);
        binding.key33Button.setOnClickListenerEx(clickListener);
        binding.key35Button.setOnClickListenerEx(clickListener);
        binding.key36Button.setOnClickListenerEx(clickListener);
    }


    /**
     * Only these six keys are told the shift state; the rest keep their current look.
     */
    public void updateShift() {
        binding.key5Button.setShift(shift);
        binding.key6Button.setShift(shift);
        binding.key7Button.setShift(shift);
        binding.key10Button.setShift(shift);
        binding.key11Button.setShift(shift);
        binding.key13Button.setShift(shift);
    }
}
