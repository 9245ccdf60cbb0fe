/*
 * The white variant of the forty-key sliding keyboard. It has the same flow: newInstance passes in
 * a style and a callback, onCreateView inflates the white layout and gives every key one shared
 * handler, and the handler flips or clears the static shift flag before forwarding the press.
 * updateShift pushes that flag, which all keyboard fragments share, onto most keys.
 */
package com.calbelix.keyboard.fragment;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calbelix.LayoutIds;
import com.calbelix.binding.SlideKeyboard1WhiteBinding;
import com.calbelix.keyboard.listener.KeyClickListener;
import com.calbelix.keyboard.listener.KeyboardCallback;

public class SlideKeyboard1WhiteFragment extends BaseKeyboardFragment {
    /**
     * Null until onCreateView inflates the layout, so the key accessors below fail before then.
     */
    SlideKeyboard1WhiteBinding binding;
    /**
     * Set only by newInstance and kept outside the arguments bundle, hence the null checks
     * wherever it is used.
     */
    KeyboardCallback listener;

    /**
     * Shift presses toggle the flag and keep their kind; any other press first drops an active
     * shift, then is forwarded with an empty kind.
     */
    KeyClickListener keyListener = new KeyClickListener() {
        @Override
        public void onKeyClick(View v, String content, String kind) {

            // Matches any non-empty content containing Shift, case-sensitively; TextUtils.isEmpty
            // also treats null as empty.
            if (!TextUtils.isEmpty(content) && content.contains("Shift")){
                // The toggle happens even when no callback is attached.
                shift = !shift;
                if(listener != null) {
                    listener.onShiftChanged(shift);
                    listener.onKeyClick(v, content, kind);
                }
            }else{
                // Any other key ends a pending shift
                if (shift) {
                    // Reset before forwarding, so after Shift then "b" the callback sees
                    // onShiftChanged(true), the Shift press, onShiftChanged(false), and then "b"
                    // with kind "".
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
     * Static factory; callers should use it instead of the constructor, because it is the only
     * place the callback is attached.
     */
    public static SlideKeyboard1WhiteFragment newInstance(int style, KeyboardCallback listener) {
        SlideKeyboard1WhiteFragment frag = new SlideKeyboard1WhiteFragment();
        Bundle args = new Bundle();
        args.putInt("style", style);
        frag.setArguments(args);
        frag.listener = listener;

        return frag;
    }

    /**
     * Keys key1 to key40 each get the same handler instance.
     */
    private void bindClickListeners() {
        binding.key1.setOnClickListenerEx(keyListener);
        binding.key2.setOnClickListenerEx(keyListener);
        binding.key3.setOnClickListenerEx(keyListener);
        binding.key4.setOnClickListenerEx(keyListener);
        binding.key5.setOnClickListenerEx(keyListener);
        binding.key6.setOnClickListenerEx(keyListener);
        binding.key7.setOnClickListenerEx(keyListener);
        binding.key8.setOnClickListenerEx(keyListener);
        binding.key9.setOnClickListenerEx(keyListener);
        binding.key10.setOnClickListenerEx(keyListener);
        binding.key11.setOnClickListenerEx(keyListener);
        binding.key12.setOnClickListenerEx(keyListener);
        binding.key13.setOnClickListenerEx(keyListener);
        binding.key14.setOnClickListenerEx(keyListener);
        binding.key15.setOnClickListenerEx(keyListener);
        binding.key16.setOnClickListenerEx(keyListener);
        binding.key17.setOnClickListenerEx(keyListener);
        binding.key18.setOnClickListenerEx(keyListener);
        binding.key19.setOnClickListenerEx(keyListener);
        binding.key20.setOnClickListenerEx(keyListener);
        binding.key21.setOnClickListenerEx(keyListener);
        binding.key22.setOnClickListenerEx(keyListener);
        binding.key23.setOnClickListenerEx(keyListener);
        binding.key24.setOnClickListenerEx(keyListener);
        binding.key25.setOnClickListenerEx(keyListener);
        binding.key26.setOnClickListenerEx(keyListener);
        binding.key27.setOnClickListenerEx(keyListener);
        binding.key28.setOnClickListenerEx(keyListener);
        binding.key29.setOnClickListenerEx(keyListener);
        binding.key30.setOnClickListenerEx(keyListener);
        binding.key31.setOnClickListenerEx(keyListener);
        binding.key32.setOnClickListenerEx(keyListener);
        binding.key33.setOnClickListenerEx(keyListener);
        binding.key34.setOnClickListenerEx(keyListener);
        binding.key35.setOnClickListenerEx(keyListener);
        binding.key36.setOnClickListenerEx(keyListener);
        binding.key37.setOnClickListenerEx(keyListener);
        binding.key38.setOnClickListenerEx(keyListener);
        binding.key39.setOnClickListenerEx(keyListener);
        binding.key40.setOnClickListenerEx(keyListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        getArguments().getInt("style");
        // Not attached here, because the fragment manager places the returned root into the
        // parent.
        this.binding = DataBindingUtil.inflate(inflater, LayoutIds.view_slide_keyboard_1_white,parent,false);
        bindClickListeners();
        return binding.getRoot();
    }

    /**
     * Only valid after onCreateView. The handler never calls this itself, so repainting depends on
     * it being invoked after a shift change. key3, key5 to key10, key19 and key20 are left
     * untouched.
     */
    public void updateShift() {
        binding.key1.setShift(shift);
        binding.key2.setShift(shift);
        binding.key4.setShift(shift);
        binding.key11.setShift(shift);
        binding.key12.setShift(shift);
        binding.key13.setShift(shift);
        binding.key14.setShift(shift);
        binding.key15.setShift(shift);
        binding.key16.setShift(shift);
        binding.key17.setShift(shift);
        binding.key18.setShift(shift);
        binding.key21.setShift(shift);
        binding.key22.setShift(shift);
        binding.key23.setShift(shift);
        binding.key24.setShift(shift);
        binding.key25.setShift(shift);
        binding.key26.setShift(shift);
        binding.key27.setShift(shift);
        binding.key28.setShift(shift);
        binding.key29.setShift(shift);
        binding.key30.setShift(shift);
        binding.key31.setShift(shift);
        binding.key32.setShift(shift);
        binding.key33.setShift(shift);
        binding.key34.setShift(shift);
        binding.key35.setShift(shift);
        binding.key36.setShift(shift);
        binding.key37.setShift(shift);
        binding.key38.setShift(shift);
        binding.key39.setShift(shift);
        binding.key40.setShift(shift);
    }
}
