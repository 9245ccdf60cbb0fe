package com.calbelix.keyboard.listener;

import android.view.View;

/**
 * Receives a key press: the pressed view, its value, and a type string.
 */
public interface KeyClickListener {
    void onKeyClick(View view, String value, String type);
}
