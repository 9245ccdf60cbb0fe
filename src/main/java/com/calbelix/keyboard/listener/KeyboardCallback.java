package com.calbelix.keyboard.listener;

import android.view.View;

/**
 * Host-side receiver for key presses, shift-state changes and mode changes from keyboards.
 */
public interface KeyboardCallback {
    void onKeyClick(View view, String value, String type);

    void onShiftChanged(boolean shift);

    void onModeChanged(int mode);
}
