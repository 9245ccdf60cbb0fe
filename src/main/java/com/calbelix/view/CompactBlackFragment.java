/*
 * Hosts a compact keyboard whose 25 buttons share one click handler, and keeps a one-shot shift
 * toggle. The view is inflated in onCreateView, and the buttons are wired only after a post to the
 * button's message queue runs. The key with id key2ND flips shiftOn, pushes that state to every
 * button through applyShift, and forwards the click with its extra. Any other key first clears an
 * active shift and then forwards the click with an empty extra. Clicks reach the outside only once
 * setKeyListener has supplied keyListener.
 */
package com.calbelix.view;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calbelix.LayoutIds;
import com.calbelix.ViewIds;
import com.calbelix.binding.NumericKeyboardBinding;
import com.calbelix.keyboard.fragment.PlaceholderFragment;
import com.calbelix.keyboard.listener.KeyClickListener;
import com.calbelix.keyboard.listener.KeyboardCallback;

public class CompactBlackFragment extends PlaceholderFragment {

    /**
     * Assigned in onCreateView; bindKeys and applyShift both dereference it, so neither may run
     * before the view has been created.
     */
    NumericKeyboardBinding binding;


    /**
     * Read at click time, so it can be set before or after the view exists; while null, clicks
     * only update the local shift state.
     */
    KeyboardCallback keyListener;
    /**
     * One-shot shift: pressing key2ND twice leaves it false, and pressing key2ND then any digit
     * key also ends at false.
     */
    boolean shiftOn = false;

    /**
     * Only the style goes into the arguments, under "style"; the listener parameter is not kept,
     * so it has to arrive through setKeyListener (CompactKeyboardView does this right after
     * showing the fragment).
     */
    public static CompactBlackFragment newInstance(int style, KeyboardCallback keyListener) {
        CompactBlackFragment fragment = new CompactBlackFragment();

        Bundle args = new Bundle();
        args.putInt("style", style);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * A single instance is shared by all 25 keys, so the id check below is the only thing that
     * tells the shift key apart.
     */
    KeyClickListener clickListener = new KeyClickListener() {

        @Override
        public void onKeyClick(View v, String label, String extra) {

            // The shift key toggles instead of setting, so a second press cancels shift without
            // any other key being pressed.
            if (v.getId() == ViewIds.key2ND) {
                // Handle shift key locally
                shiftOn = !shiftOn;
                applyShift(shiftOn);

                // The shift click is still forwarded, with its own extra, so the receiver can
                // follow shift changes.
                if (keyListener != null) {
                    keyListener.onKeyClick(v, label, extra);
                }

            } else {

                // Turn off shift after any other key press.
                 if (shiftOn) {
                     // The flag is cleared before the buttons are redrawn, so a re-entrant click
                     // sees the off state; the key's own label is still forwarded below.
                     shiftOn = false;
                     applyShift(false);
                 }

                if (keyListener != null) {
                    // Non-shift keys always send an empty extra, whatever extra the button
                    // supplied.
                    keyListener.onKeyClick(v, label, "");
                }
            }
        }
    };

   @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Bundle args = getArguments();

        int style = args.getInt("style");

        // attachToRoot is false because the fragment manager attaches the returned root itself.
        binding = DataBindingUtil.inflate(inflater,
                LayoutIds.view_compact_keyboard_black, container, false);

       // View.post defers bindKeys to the UI thread's queue, which runs after the view is
       // attached; taps arriving before that have no listener.
       binding.buttonEx18.post(new Runnable() {
           @Override
           public void run() {
               bindKeys();
           }
       });

       return binding.getRoot();
    }

    /**
     * Only replaces the reference; the clickListener reads it on each click, so no rebinding is
     * needed.
     */
    public void setKeyListener(KeyboardCallback listener) {
        keyListener = listener;
    }

    /**
     * Each key gets the same clickListener; a button left out of this list would ignore taps
     * entirely.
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
     * Every button, including the shift key itself, receives the same flag, so all labels switch
     * together.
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
