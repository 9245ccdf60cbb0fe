/*
 * Drives a forty-one-key black sliding keyboard. Its flow: newInstance records a style argument
 * and the callback, onCreateView inflates the layout and gives all forty-one keys one shared click
 * handler, and that handler updates the static shift flag inherited from BaseKeyboardFragment
 * before passing the press on. updateShift copies the flag onto most of the keys. Since the flag
 * is static, its value carries across every keyboard fragment, not just this one.
 */
package com.calbelix.keyboard.fragment;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calbelix.LayoutIds;
import com.calbelix.binding.ButtonSliderExBinding;
import com.calbelix.keyboard.listener.KeyClickListener;
import com.calbelix.keyboard.listener.KeyboardCallback;

public class SlideKeyboard2BlackFragment extends BaseKeyboardFragment {
    /**
     * Holds the inflated views; it is null until onCreateView runs, so every method touching keys
     * must come after it.
     */
    ButtonSliderExBinding binding;
    /**
     * Only newInstance sets this, and it is not saved in the arguments, so a fragment created
     * otherwise stays without callbacks; the checks below guard that.
     */
    KeyboardCallback listener;

    /**
     * Shared by all keys. Example: shift on, press "q": shift becomes false, onShiftChanged(false)
     * fires, then onKeyClick(v, "q", ""). Pressing "Shift" twice flips true then false, with each
     * flip reported before its click.
     */
    KeyClickListener keyListener = new KeyClickListener() {
        @Override
        public void onKeyClick(View v, String content, String kind) {

            // A substring check, so a content such as "Shift" or any longer label containing it
            // toggles; null or empty content is treated as an ordinary key.
            if (!TextUtils.isEmpty(content) && content.contains("Shift")){
                shift = !shift;
                if(listener != null) {
                    listener.onShiftChanged(shift);
                    // The shift key keeps its reported kind, unlike other keys, which lose it
                    // below.
                    listener.onKeyClick(v, content, kind);
                }
            }else{
                // Any other key ends a pending shift
                if (shift) {
                    // Clearing first means the callback learns that shift ended before it handles
                    // the character typed under shift.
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
     * The style is packed into the arguments bundle; the callback is kept only in the field.
     */
    public static SlideKeyboard2BlackFragment newInstance(int style, KeyboardCallback listener) {
        SlideKeyboard2BlackFragment frag = new SlideKeyboard2BlackFragment();
        Bundle args = new Bundle();
        args.putInt("style", style);
        frag.setArguments(args);
        frag.listener = listener;

        return frag;
    }

    /**
     * Covers key1Button through key41Button, one more key than the forty-key layouts.
     */
    private void bindClickListeners() {
        binding.key1Button.setOnClickListenerEx(keyListener);
        binding.key2Button.setOnClickListenerEx(keyListener);
        binding.key3Button.setOnClickListenerEx(keyListener);
        binding.key4Button.setOnClickListenerEx(keyListener);
        binding.key5Button.setOnClickListenerEx(keyListener);
        binding.key6Button.setOnClickListenerEx(keyListener);
        binding.key7Button.setOnClickListenerEx(keyListener);
        binding.key8Button.setOnClickListenerEx(keyListener);
        binding.key9Button.setOnClickListenerEx(keyListener);
        binding.key10Button.setOnClickListenerEx(keyListener);
        binding.key11Button.setOnClickListenerEx(keyListener);
        binding.key12Button.setOnClickListenerEx(keyListener);
        binding.key13Button.setOnClickListenerEx(keyListener);
        binding.key14Button.setOnClickListenerEx(keyListener);
        binding.key15Button.setOnClickListenerEx(keyListener);
        binding.key16Button.setOnClickListenerEx(keyListener);
        binding.key17Button.setOnClickListenerEx(keyListener);
        binding.key18Button.setOnClickListenerEx(keyListener);
        binding.key19Button.setOnClickListenerEx(keyListener);
        binding.key20Button.setOnClickListenerEx(keyListener);
        binding.key21Button.setOnClickListenerEx(keyListener);
        binding.key22Button.setOnClickListenerEx(keyListener);
        binding.key23Button.setOnClickListenerEx(keyListener);
        binding.key24Button.setOnClickListenerEx(keyListener);
        binding.key25Button.setOnClickListenerEx(keyListener);
        binding.key26Button.setOnClickListenerEx(keyListener);
        binding.key27Button.setOnClickListenerEx(keyListener);
        binding.key28Button.setOnClickListenerEx(keyListener);
        binding.key29Button.setOnClickListenerEx(keyListener);
        binding.key30Button.setOnClickListenerEx(keyListener);
        binding.key31Button.setOnClickListenerEx(keyListener);
        binding.key32Button.setOnClickListenerEx(keyListener);
        binding.key33Button.setOnClickListenerEx(keyListener);
        binding.key34Button.setOnClickListenerEx(keyListener);
        binding.key35Button.setOnClickListenerEx(keyListener);
        binding.key36Button.setOnClickListenerEx(keyListener);
        binding.key37Button.setOnClickListenerEx(keyListener);
        binding.key38Button.setOnClickListenerEx(keyListener);
        binding.key39Button.setOnClickListenerEx(keyListener);
        binding.key40Button.setOnClickListenerEx(keyListener);
        binding.key41Button.setOnClickListenerEx(keyListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        getArguments().getInt("style");
        // attachToParent stays false; the fragment manager attaches the returned root to the
        // container.
        this.binding = DataBindingUtil.inflate(inflater, LayoutIds.view_slide_keyboard_2_black,parent,false);
        // Binding happens immediately after inflation, so all keys respond from the moment the
        // view is shown.
        bindClickListeners();
        return binding.getRoot();
    }

    /**
     * Writes the current shared flag into each listed key's shift state. It is not called from the
     * handler, so the display follows the flag only when something invokes this. key3Button and
     * key5Button to key10Button are not updated.
     */
    public void updateShift() {
        binding.key1Button.setShift(shift);
        binding.key2Button.setShift(shift);
        binding.key4Button.setShift(shift);
        binding.key11Button.setShift(shift);
        binding.key12Button.setShift(shift);
        binding.key13Button.setShift(shift);
        binding.key14Button.setShift(shift);
        binding.key15Button.setShift(shift);
        binding.key16Button.setShift(shift);
        binding.key17Button.setShift(shift);
        binding.key18Button.setShift(shift);
        binding.key19Button.setShift(shift);
        binding.key20Button.setShift(shift);
        binding.key21Button.setShift(shift);
        binding.key22Button.setShift(shift);
        binding.key23Button.setShift(shift);
        binding.key24Button.setShift(shift);
        binding.key25Button.setShift(shift);
        binding.key26Button.setShift(shift);
        binding.key27Button.setShift(shift);
        binding.key28Button.setShift(shift);
        binding.key29Button.setShift(shift);
        binding.key30Button.setShift(shift);
        binding.key31Button.setShift(shift);
        binding.key32Button.setShift(shift);
        binding.key33Button.setShift(shift);
        binding.key34Button.setShift(shift);
        binding.key35Button.setShift(shift);
        binding.key36Button.setShift(shift);
        binding.key37Button.setShift(shift);
        binding.key38Button.setShift(shift);
        binding.key39Button.setShift(shift);
        binding.key40Button.setShift(shift);
        binding.key41Button.setShift(shift);
    }
}
