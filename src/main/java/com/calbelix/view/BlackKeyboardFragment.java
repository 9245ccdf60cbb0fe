/*
 * Shows the black calculator keypad and relays its key presses to a KeyboardCallback. newInstance
 * stores a style in the arguments and the callback in a field. onCreateView inflates the layout
 * and posts bindKeyListeners, which attaches keyClickListener to every key and
 * directionClickListener to the six arrow icons. keyClickListener keeps one shift flag: the 2ND
 * key flips it, any other key clears it, and each change is pushed to the keys through setShift.
 * Clicks reach the callback only when one has been set, and arrow presses are reported under the
 * names LEFT, UP, RIGHT and DOWN.
 */
package com.calbelix.view;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calbelix.LayoutIds;
import com.calbelix.ViewIds;
import com.calbelix.binding.KeypadBinding3;
import com.calbelix.keyboard.fragment.PlaceholderFragment;
import com.calbelix.keyboard.listener.KeyClickListener;
import com.calbelix.keyboard.listener.KeyboardCallback;

public class BlackKeyboardFragment extends PlaceholderFragment {
    /**
     * Null until onCreateView inflates the layout. bindKeyListeners and setShift both read it, and
     * they are only reached through the posted runnable or a key click, which come after that
     * point.
     */
    KeypadBinding3 binding;
    /**
     * Read at click time, so a callback set later with setListener receives the clicks that
     * follow. While it is null, key presses still change shift but nothing is forwarded.
     */
    KeyboardCallback listener;
    /**
     * Current shift layer. It starts false on every new instance and is kept only in this field,
     * not in the arguments Bundle.
     */
    boolean shift = false;

    /**
     * The style goes into the arguments Bundle, while the callback is stored directly on the
     * instance through setListener.
     */
    public static BlackKeyboardFragment newInstance(int style, KeyboardCallback listener) {
        BlackKeyboardFragment fragment = new BlackKeyboardFragment();
        Bundle args = new Bundle();
        args.putInt("style", style);
        fragment.setArguments(args);
        fragment.setListener(listener);
        return fragment;
    }

    KeyClickListener keyClickListener = new KeyClickListener() {
        @Override
        public void onKeyClick(View view, String name, String value) {
            // The 2ND key toggles the shifted layer; any other key clears it
            if (view.getId() == ViewIds.key2ND) {
                // XOR with true flips the flag: the first 2ND press turns false into true, and the
                // second turns true back into false.
                shift ^= true;
                setShift(shift);
                // The 2ND press is passed on with its own value, unlike the other keys below,
                // which send an empty value.
                if(listener != null)
                    listener.onKeyClick(view, name, value);
            } else {
                // Clearing only when the flag is set skips a full pass over the keys in setShift
                // on an ordinary unshifted press. The flag is cleared before the callback runs, so
                // a callback that checks isShift sees false for this press.
                if (shift) {
                    shift = false;
                    setShift(false);
                }
                if(listener != null)
                    listener.onKeyClick(view, name, "");
            }
        }
    };

    /**
     * Attaches the shared key listener to the 2ND key and to keys 1 to 5 and 7 to 46, then the
     * shared arrow listener to the six icons. It is called once, from the runnable posted in
     * onCreateView.
     */
    private void bindKeyListeners() {
        binding.keyButton1.setOnClickListenerEx(keyClickListener);
        binding.keyButton2.setOnClickListenerEx(keyClickListener);
        binding.keyButton3.setOnClickListenerEx(keyClickListener);
        binding.keyButton4.setOnClickListenerEx(keyClickListener);
        binding.keyButton5.setOnClickListenerEx(keyClickListener);
        binding.keyButton2nd.setOnClickListenerEx(keyClickListener);
        binding.keyButton7.setOnClickListenerEx(keyClickListener);
        binding.keyButton8.setOnClickListenerEx(keyClickListener);
        binding.keyButton9.setOnClickListenerEx(keyClickListener);
        binding.keyButton10.setOnClickListenerEx(keyClickListener);
        binding.keyButton11.setOnClickListenerEx(keyClickListener);
        binding.keyButton12.setOnClickListenerEx(keyClickListener);
        binding.keyButton13.setOnClickListenerEx(keyClickListener);
        binding.keyButton14.setOnClickListenerEx(keyClickListener);
        binding.keyButton15.setOnClickListenerEx(keyClickListener);
        binding.keyButton16.setOnClickListenerEx(keyClickListener);
        binding.keyButton17.setOnClickListenerEx(keyClickListener);
        binding.keyButton18.setOnClickListenerEx(keyClickListener);
        binding.keyButton19.setOnClickListenerEx(keyClickListener);
        binding.keyButton20.setOnClickListenerEx(keyClickListener);
        binding.keyButton21.setOnClickListenerEx(keyClickListener);
        binding.keyButton22.setOnClickListenerEx(keyClickListener);
        binding.keyButton23.setOnClickListenerEx(keyClickListener);
        binding.keyButton24.setOnClickListenerEx(keyClickListener);
        binding.keyButton25.setOnClickListenerEx(keyClickListener);
        binding.keyButton26.setOnClickListenerEx(keyClickListener);
        binding.keyButton27.setOnClickListenerEx(keyClickListener);
        binding.keyButton28.setOnClickListenerEx(keyClickListener);
        binding.keyButton29.setOnClickListenerEx(keyClickListener);
        binding.keyButton30.setOnClickListenerEx(keyClickListener);
        binding.keyButton31.setOnClickListenerEx(keyClickListener);
        binding.keyButton32.setOnClickListenerEx(keyClickListener);
        binding.keyButton33.setOnClickListenerEx(keyClickListener);
        binding.keyButton34.setOnClickListenerEx(keyClickListener);
        binding.keyButton35.setOnClickListenerEx(keyClickListener);
        binding.keyButton36.setOnClickListenerEx(keyClickListener);
        binding.keyButton37.setOnClickListenerEx(keyClickListener);
        binding.keyButton38.setOnClickListenerEx(keyClickListener);
        binding.keyButton39.setOnClickListenerEx(keyClickListener);
        binding.keyButton40.setOnClickListenerEx(keyClickListener);
        binding.keyButton41.setOnClickListenerEx(keyClickListener);
        binding.keyButton42.setOnClickListenerEx(keyClickListener);
        binding.keyButton43.setOnClickListenerEx(keyClickListener);
        binding.keyButton44.setOnClickListenerEx(keyClickListener);
        binding.keyButton45.setOnClickListenerEx(keyClickListener);
        binding.keyButton46.setOnClickListenerEx(keyClickListener);


        // The six arrow icons share one listener, which tells them apart only by view id.
        binding.downIcon.setOnClickListener(directionClickListener);
        binding.downExtraIcon.setOnClickListener(directionClickListener);
        binding.leftIcon.setOnClickListener(directionClickListener);
        binding.rightIcon.setOnClickListener(directionClickListener);
        binding.upIcon.setOnClickListener(directionClickListener);
        binding.upExtraIcon.setOnClickListener(directionClickListener);
    }

    View.OnClickListener directionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without a callback there is nothing to report, so arrow presses are ignored.
            if(listener==null)return;
            if (v.getId() == ViewIds.btnLeft) {
                listener.onKeyClick(v, "LEFT", "");
            }
            // The extra up view reports the same name as the main one, and the same holds for down
            // below. A view whose id matches none of these checks sends nothing.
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
     * Pushes the flag to every bound key except the 2ND key itself. The parameter shadows the
     * field, so callers pass the value to be shown.
     */
    private void setShift(boolean shift) {

        binding.keyButton1.setShift(shift);
        binding.keyButton2.setShift(shift);
        binding.keyButton3.setShift(shift);
        binding.keyButton4.setShift(shift);
        binding.keyButton5.setShift(shift);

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
        binding.keyButton40.setShift(shift);


        binding.keyButton41.setShift(shift);
        binding.keyButton42.setShift(shift);
        binding.keyButton43.setShift(shift);
        binding.keyButton44.setShift(shift);
        binding.keyButton45.setShift(shift);
        binding.keyButton46.setShift(shift);

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getArguments().getInt("style");
        // attachToRoot is false, so the inflated root is returned here and the framework adds it
        // to the container.
        binding = DataBindingUtil.inflate(inflater,
                LayoutIds.view_static_keyboard_black,
                container,
                false);


        // Listeners are attached once the keys have been laid out
        binding.keyButton1.post(new Runnable() {
            @Override
            public void run() {
                // Keys have no click listener until this runs on the UI thread, after onCreateView
                // has returned.
                bindKeyListeners();

            }
        });
        return binding.getRoot();
    }

    /**
     * Returns true only between a 2ND press that turned the flag on and the next key press, since
     * that press either toggles the flag or clears it.
     */
    public boolean isShift() {
        return shift;
    }

    /**
     * Replaces any earlier callback. Passing null stops forwarding of both key and arrow presses.
     */
    public void setListener(KeyboardCallback listener) {
        this.listener = listener;
    }
}
