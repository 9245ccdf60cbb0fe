package com.calbelix.keyboard.fragment;

import android.annotation.SuppressLint;
import android.support.v4.app.Fragment;

@SuppressLint("ValidFragment")
public class BaseKeyboardFragment extends Fragment {

    // Shift state shared by all keyboard fragments
    public static boolean shift = false;

    /**
     * Static, so every fragment and caller reads the same flag.
     */
    public static boolean isShift() {
        return shift;
    }

}
