/*
 * Shows the white calculator keypad and relays its key presses to a KeyboardCallback, using its
 * own layout and binding. newInstance stores only the style in the arguments, so the callback
 * reaches this fragment through setListener. onCreateView inflates the layout and posts
 * bindKeyListeners, which hooks every key and the six arrow buttons. A single shift flag is
 * flipped by the 2ND key and cleared by any other key, and each change is pushed to the keys
 * through setShift.
 */
package com.calbelix.view;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calbelix.LayoutIds;
import com.calbelix.ViewIds;
import com.calbelix.binding.WhiteKeyboardBinding;
import com.calbelix.keyboard.fragment.PlaceholderFragment;
import com.calbelix.keyboard.listener.KeyClickListener;
import com.calbelix.keyboard.listener.KeyboardCallback;

public class WhiteKeyboardFragment extends PlaceholderFragment  {
    /**
     * Null until onCreateView runs. Both the posted bindKeyListeners and later key clicks depend
     * on it being set.
     */
    WhiteKeyboardBinding binding;
    /**
     * Only assigned by setListener. Until then, key presses still toggle or clear shift but
     * nothing is forwarded.
     */
    KeyboardCallback listener;
    /**
     * Shift layer state. It is false on each new instance and is not stored in the arguments.
     */
    boolean shift = false;

    /**
     * Returns the plain Fragment type, so a caller that needs setListener or isShift has to cast
     * to WhiteKeyboardFragment.
     */
    public static Fragment newInstance(int style, KeyboardCallback listener) {
        Fragment fragment = new WhiteKeyboardFragment();
        Bundle args = new Bundle();
        args.putInt("style", style);
        fragment.setArguments(args);
        return fragment;
    }

    KeyClickListener keyClickListener = new KeyClickListener() {
        @Override
        public void onKeyClick(View view, String name, String value) {
            // The 2ND key toggles the shifted layer; any other key clears it
            if (view.getId() == ViewIds.key2ND) {
                // Flips the flag, so two 2ND presses in a row go from false to true and back to
                // false.
                shift ^= true;
                setShift(shift);
                // The 2ND press is forwarded with an empty value here too, so every key reaches
                // the callback with an empty value.
                if(listener != null)
                listener.onKeyClick(view, name, "");

            } else {
                // Cleared and pushed to every key on each non-2ND press, even when it is already
                // false. Because this happens before the callback runs, the callback sees isShift
                // as false for this press.
                shift = false;
                setShift(false);
                if(listener != null)
                listener.onKeyClick(view, name, "");
            }
        }
    };

    /**
     * Hooks the 2ND key, keys 1 to 5 and 7 to 46, and the six arrow buttons. It runs once, from
     * the posted runnable.
     */
    private void bindKeyListeners() {
        binding.key1.setOnClickListenerEx(keyClickListener);
        binding.key2.setOnClickListenerEx(keyClickListener);
        binding.key3.setOnClickListenerEx(keyClickListener);
        binding.key4.setOnClickListenerEx(keyClickListener);
        binding.key5.setOnClickListenerEx(keyClickListener);
        binding.key2nd.setOnClickListenerEx(keyClickListener);
        binding.key7.setOnClickListenerEx(keyClickListener);
        binding.key8.setOnClickListenerEx(keyClickListener);
        binding.key9.setOnClickListenerEx(keyClickListener);
        binding.key10.setOnClickListenerEx(keyClickListener);
        binding.key11.setOnClickListenerEx(keyClickListener);
        binding.key12.setOnClickListenerEx(keyClickListener);
        binding.key13.setOnClickListenerEx(keyClickListener);
        binding.key14.setOnClickListenerEx(keyClickListener);
        binding.key15.setOnClickListenerEx(keyClickListener);
        binding.key16.setOnClickListenerEx(keyClickListener);
        binding.key17.setOnClickListenerEx(keyClickListener);
        binding.key18.setOnClickListenerEx(keyClickListener);
        binding.key19.setOnClickListenerEx(keyClickListener);
        binding.key20.setOnClickListenerEx(keyClickListener);
        binding.key21.setOnClickListenerEx(keyClickListener);
        binding.key22.setOnClickListenerEx(keyClickListener);
        binding.key23.setOnClickListenerEx(keyClickListener);
        binding.key24.setOnClickListenerEx(keyClickListener);
        binding.key25.setOnClickListenerEx(keyClickListener);
        binding.key26.setOnClickListenerEx(keyClickListener);
        binding.key27.setOnClickListenerEx(keyClickListener);
        binding.key28.setOnClickListenerEx(keyClickListener);
        binding.key29.setOnClickListenerEx(keyClickListener);
        binding.key30.setOnClickListenerEx(keyClickListener);
        binding.key31.setOnClickListenerEx(keyClickListener);
        binding.key32.setOnClickListenerEx(keyClickListener);
        binding.key33.setOnClickListenerEx(keyClickListener);
        binding.key34.setOnClickListenerEx(keyClickListener);
        binding.key35.setOnClickListenerEx(keyClickListener);
        binding.key36.setOnClickListenerEx(keyClickListener);
        binding.key37.setOnClickListenerEx(keyClickListener);
        binding.key38.setOnClickListenerEx(keyClickListener);
        binding.key39.setOnClickListenerEx(keyClickListener);
        binding.key40.setOnClickListenerEx(keyClickListener);
        binding.key41.setOnClickListenerEx(keyClickListener);
        binding.key42.setOnClickListenerEx(keyClickListener);
        binding.key43.setOnClickListenerEx(keyClickListener);
        binding.key44.setOnClickListenerEx(keyClickListener);
        binding.key45.setOnClickListenerEx(keyClickListener);
        binding.key46.setOnClickListenerEx(keyClickListener);


        // In directionClickListener, both down buttons map to one direction name, and both up
        // buttons map to one direction name.
        binding.btnDown.setOnClickListener(directionClickListener);
        binding.btnDownExtra.setOnClickListener(directionClickListener);
        binding.btnLeft.setOnClickListener(directionClickListener);
        binding.btnRight.setOnClickListener(directionClickListener);
        binding.btnUp.setOnClickListener(directionClickListener);
        binding.btnUpExtra.setOnClickListener(directionClickListener);
    }

    View.OnClickListener directionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Arrow presses are dropped when no callback is set.
            if(listener==null)return;
            // Ids are compared one check at a time, and a view matching none of them sends
            // nothing.
            if (v.getId() == ViewIds.btnLeft) {
                listener.onKeyClick(v, "LEFT", "");
            }
            if (v.getId() == ViewIds.btnUp || v.getId() == ViewIds.btnUp_Extra) {
                listener.onKeyClick(v, "UP", "");
            }
            if (v.getId() == ViewIds.btnRight) {
                listener.onKeyClick(v, "RIGHT", "");
            }
            if (v.getId() == ViewIds.btnDown || v.getId() == ViewIds.btnDown_Extra) {
                listener.onKeyClick(v, "DOWN", "");
            }
        }
    };

    /**
     * Sets each key's shifted state to the given value but leaves out the 2ND key. The parameter
     * shadows the field.
     */
    private void setShift(boolean shift) {

        binding.key1.setShift(shift);
        binding.key2.setShift(shift);
        binding.key3.setShift(shift);
        binding.key4.setShift(shift);
        binding.key5.setShift(shift);

        binding.key7.setShift(shift);
        binding.key8.setShift(shift);
        binding.key9.setShift(shift);
        binding.key10.setShift(shift);
        binding.key11.setShift(shift);
        binding.key12.setShift(shift);
        binding.key13.setShift(shift);
        binding.key14.setShift(shift);
        binding.key15.setShift(shift);
        binding.key16.setShift(shift);
        binding.key17.setShift(shift);
        binding.key18.setShift(shift);
        binding.key19.setShift(shift);
        binding.key20.setShift(shift);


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


        binding.key41.setShift(shift);
        binding.key42.setShift(shift);
        binding.key43.setShift(shift);
        binding.key44.setShift(shift);
        binding.key45.setShift(shift);
        binding.key46.setShift(shift);

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getArguments().getInt("style");


        // The layout is not attached to the container here; the framework adds the returned root.
        binding = DataBindingUtil.inflate(inflater, LayoutIds.view_static_keyboard_white, container, false);
        // Listeners are attached once the keys have been laid out
        binding.key1.post(new Runnable() {
            @Override
            public void run() {
                // Until this runs on the UI thread, the keys carry no click listener.
                bindKeyListeners();

            }
        });


        return binding.getRoot();
    }

    /**
     * True only from a 2ND press that set the flag until the next key press.
     */
    public boolean isShift() {
        return shift;
    }

    /**
     * Replaces any earlier callback. Passing null stops all forwarding.
     */
    public void setListener(KeyboardCallback listener) {
        this.listener = listener;
    }

}
