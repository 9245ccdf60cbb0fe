/*
 * Hosts an alphabetic compact keyboard whose 25 buttons all share one click handler with a
 * one-shot shift toggle. onCreateView inflates the white layout and posts the key wiring to the
 * button's queue, so taps are handled only after that Runnable has run. Pressing the key2ND key
 * flips shiftOn, redraws every button through applyShift, and forwards the click with its extra.
 * Any other key clears an active shift before forwarding its click with an empty extra. Clicks
 * reach the outside only once setKeyListener has supplied keyListener.
 */
package com.calbelix.view;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calbelix.LayoutIds;
import com.calbelix.ViewIds;
import com.calbelix.binding.AlphaKeyboardBinding;
import com.calbelix.keyboard.fragment.PlaceholderFragment;
import com.calbelix.keyboard.listener.KeyClickListener;
import com.calbelix.keyboard.listener.KeyboardCallback;

public class CompactWhiteFragment extends PlaceholderFragment {

    /**
     * Set during onCreateView; bindKeys and applyShift use it without a null check, so both depend
     * on the view having been created.
     */
    AlphaKeyboardBinding binding;


    /**
     * Looked up on each click, so setting it late still works; while null, only the local shift
     * handling happens.
     */
    KeyboardCallback keyListener;
    /**
     * True only between a key2ND press and the next key press; two key2ND presses in a row bring
     * it back to false.
     */
    boolean shiftOn = false;

    /**
     * The keystyle is stored as "style" in the arguments; the listener argument is not kept, so
     * callers pass it through setKeyListener afterwards.
     */
    public static CompactWhiteFragment newInstance(int keystyle, KeyboardCallback keyListener) {
        CompactWhiteFragment fragment = new CompactWhiteFragment();

        Bundle args = new Bundle();
        args.putInt("style", keystyle);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Shared by all 25 keys, so the view id is the only thing that separates the shift key from
     * the others.
     */
    KeyClickListener clickListener = new KeyClickListener() {

        @Override
        public void onKeyClick(View v, String label, String extra) {

            // Toggling lets a second shift press turn shift off again without typing a character.
            if (v.getId() == ViewIds.key2ND) {
                // Handle shift key locally
                shiftOn = !shiftOn;
                applyShift(shiftOn);

                // The shift press is forwarded too, keeping its extra, so the receiver can see
                // when shift changes.
                if (keyListener != null) {
                    keyListener.onKeyClick(v, label, extra);
                }

            } else {

                // Turn off shift after any other key press.
                 if (shiftOn) {
                     // The flag is reset before the keys are redrawn, and the pressed key's label
                     // is forwarded afterwards unchanged.
                     shiftOn = false;
                     applyShift(false);
                 }

                if (keyListener != null) {
                    // The button's extra is dropped here; ordinary keys always forward an empty
                    // string.
                    keyListener.onKeyClick(v, label, "");
                }
            }
        }
    };

   @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Bundle args = getArguments();

        int keystyle = args.getInt("style");

        // attachToRoot is false; the fragment manager adds the returned root to the container.
        binding = DataBindingUtil.inflate(inflater,
                LayoutIds.view_compact_keyboard_white, container, false);

       // Posting delays bindKeys until the UI thread's queue runs it after attachment; until then
       // the keys have no click handler.
       binding.buttonEx18.post(new Runnable() {
           @Override
           public void run() {
               bindKeys();
           }
       });

       return binding.getRoot();
    }

    /**
     * Swapping the listener needs no rebinding, because clickListener reads this field on every
     * click.
     */
    public void setKeyListener(KeyboardCallback listener) {
        keyListener = listener;
    }

    /**
     * All keys share clickListener; any key missing from this list would receive no click
     * handling.
     */
    protected void bindKeys() {

        binding.buttonEx18.setOnClickListenerEx(clickListener);
        binding.buttonEx11.setOnClickListenerEx(clickListener);
        binding.buttonEx19.setOnClickListenerEx(clickListener);
        binding.buttonEx20.setOnClickListenerEx(clickListener);
        binding.buttonEx21.setOnClickListenerEx(clickListener);
        binding.buttonEx22.setOnClickListenerEx(clickListener);
        binding.buttonEx23.setOnClickListenerEx(clickListener);
        binding.buttonEx24.setOnClickListenerEx(clickListener);
        binding.buttonEx25.setOnClickListenerEx(clickListener);
        binding.buttonEx1.setOnClickListenerEx(clickListener);
        binding.buttonEx2.setOnClickListenerEx(clickListener);
        binding.buttonEx3.setOnClickListenerEx(clickListener);
        binding.buttonEx4.setOnClickListenerEx(clickListener);
        binding.buttonEx5.setOnClickListenerEx(clickListener);
        binding.buttonEx6.setOnClickListenerEx(clickListener);
        binding.buttonEx7.setOnClickListenerEx(clickListener);
        binding.buttonEx8.setOnClickListenerEx(clickListener);
        binding.buttonEx9.setOnClickListenerEx(clickListener);
        binding.buttonEx10.setOnClickListenerEx(clickListener);
        binding.buttonEx12.setOnClickListenerEx(clickListener);
        binding.buttonEx13.setOnClickListenerEx(clickListener);
        binding.buttonEx14.setOnClickListenerEx(clickListener);
        binding.buttonEx15.setOnClickListenerEx(clickListener);
        binding.buttonEx16.setOnClickListenerEx(clickListener);
        binding.buttonEx17.setOnClickListenerEx(clickListener);

    }

    /**
     * The shift key gets the flag as well, so every key's label changes at the same moment.
     */
    protected void applyShift(boolean enabled) {

        binding.buttonEx18.setShift(enabled);
        binding.buttonEx11.setShift(enabled);
        binding.buttonEx19.setShift(enabled);
        binding.buttonEx20.setShift(enabled);
        binding.buttonEx21.setShift(enabled);
        binding.buttonEx22.setShift(enabled);
        binding.buttonEx23.setShift(enabled);
        binding.buttonEx24.setShift(enabled);
        binding.buttonEx25.setShift(enabled);
        binding.buttonEx1.setShift(enabled);
        binding.buttonEx2.setShift(enabled);
        binding.buttonEx3.setShift(enabled);
        binding.buttonEx4.setShift(enabled);
        binding.buttonEx5.setShift(enabled);
        binding.buttonEx6.setShift(enabled);
        binding.buttonEx7.setShift(enabled);
        binding.buttonEx8.setShift(enabled);
        binding.buttonEx9.setShift(enabled);
        binding.buttonEx10.setShift(enabled);
        binding.buttonEx12.setShift(enabled);
        binding.buttonEx13.setShift(enabled);
        binding.buttonEx14.setShift(enabled);
        binding.buttonEx15.setShift(enabled);
        binding.buttonEx16.setShift(enabled);
        binding.buttonEx17.setShift(enabled);

    }
}
