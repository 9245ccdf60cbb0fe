/*
 * Receives keypad events: key presses with their text, long presses, submitted row and column
 * values, and close requests.
 */
package com.ralrotec.uicomponent.alphapad;

import android.view.View;

import java.util.ArrayList;

public interface AlphaPadCallback {
    public boolean onKeyPressed(Object frg, Object keyObject, String key);
    public boolean onKeyLongPress(Object caller, View anchor);
    public void onSubmit(ArrayList o);
    public boolean onClose(Object o);
}
